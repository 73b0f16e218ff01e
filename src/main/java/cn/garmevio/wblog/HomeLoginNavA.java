/*
 * Builds the side drawer of the logged-in home screen: it sets the drawer panel's width from the
 * screen width and gives nine row views click handlers that close the drawer or open other
 * screens. Every view lookup goes through findViewById on the given Activity, so that Activity's
 * content must already hold these ids. The user id stored under "POCOID" in the "POCOer"
 * preferences goes to the profile and invite screens. Logout clears those preferences, stored
 * tokens and the send database, resets static flags in other classes and restarts at TopActivity.
 */
package cn.garmevio.wblog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.blog.bean.Db;
import cn.garmevio.blog.util.DrawerGarment;
import cn.garmevio.blog.util.QUtil;
import cn.garmevio.tongji_poco.Tongji;
import cn.garmevio.wblog.about.AboutActivity;
import cn.garmevio.wblog.apply.ProductApplyActivity;
import cn.garmevio.wblog.blog.OAuth2Auth;
import cn.garmevio.wblog.blog.ShareSet;
import cn.garmevio.wblog.find_pocoer.InviteSearchActivity;
import cn.garmevio.wblog.message.MessageActivity;
import cn.garmevio.wblog.systemSet.SetPrefActivity;
import cn.garmevio.wblog.user.UserInfoActivity;

public class HomeLoginNavA {
	public static final int LAYOUT = R.layout.index_logined_layout_1015;
	private Activity act;
    private DrawerGarment dg2;
    
    
    private RelativeLayout left00;
	private RelativeLayout left01;
	private RelativeLayout left02;
	private RelativeLayout left03;
	private RelativeLayout left04;
	private RelativeLayout left05;
	private RelativeLayout left06;
	private RelativeLayout left07;
	private RelativeLayout left08;
	
	private SharedPreferences spuser;

	public HomeLoginNavA(Context ctx,DrawerGarment dg) {

        // The context must really be an Activity, or this cast throws ClassCastException.
        act = (Activity) ctx;
        spuser = act.getSharedPreferences("POCOer", Context.MODE_PRIVATE);
        dg2 = dg;
		
		LinearLayout leftview = (LinearLayout)act.findViewById(R.id.leftview);
		ViewGroup.LayoutParams params = leftview.getLayoutParams();
		// The panel gets 81% of SplashActivity.sc_w, truncated to int; for example 720 * 0.81 =
		// 583.2 gives 583 px, so sc_w must be set before this runs.
		params.width = (int) (SplashActivity.sc_w * 0.81);
		leftview.setLayoutParams(params);

		// A missing id yields null here, and the setOnClickListener call below would then throw
		// NullPointerException.
		left00 = (RelativeLayout)act.findViewById(R.id.left00);
		left01 = (RelativeLayout)act.findViewById(R.id.left01);
		left02 = (RelativeLayout)act.findViewById(R.id.left02);
		left03 = (RelativeLayout)act.findViewById(R.id.left03);
		left04 = (RelativeLayout)act.findViewById(R.id.left04);
		left05 = (RelativeLayout)act.findViewById(R.id.left05);
		left06 = (RelativeLayout)act.findViewById(R.id.left06);
		left07 = (RelativeLayout)act.findViewById(R.id.left07);
		left08 = (RelativeLayout)act.findViewById(R.id.left08);
		
		left00.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				dg2.closeDrawer();
			}
			
		});
		
		//用户信息
		left01.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				// If no id is stored, "0" is used; the static field is set before the activity
				// starts.
				UserInfoActivity.UserID = spuser.getString("POCOID", "0");
				act.startActivity(new Intent(act,UserInfoActivity.class));
			}
			
		});

		left02.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				// The unread counter is reset, and the time is saved in seconds, only when it is
				// nonzero; HomeLoginA.unReadPref must already be initialised.
				if(HomeLoginA.statusNum != 0){
					HomeLoginA.statusNum = 0;
					HomeLoginA.editor = HomeLoginA.unReadPref.edit();
					HomeLoginA.editor.putLong("unReadNumTime", System.currentTimeMillis()/1000);
					HomeLoginA.editor.commit();
				}
				act.startActivity(new Intent(act,MessageActivity.class));
			}
			
		});
		
		//关于
		left06.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				act.startActivity(new Intent(act,AboutActivity.class));
			}
			
		});
		
		left07.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				act.startActivity(new Intent(act, ProductApplyActivity.class));
			}
			
		});
		
		//分享设置
		left03.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				act.startActivity(new Intent(act,ShareSet.class));
			}
			
		});
		
		//系统设置
		left04.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				act.startActivity(new Intent(act, SetPrefActivity.class));
			}

		});

		// 邀请好友
		left05.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				act.startActivity(new Intent(act,
						InviteSearchActivity.class).putExtra("pocoid",
						spuser.getString("POCOID", "0")));
				// The event is recorded after the invite screen is launched, with a timestamp in
				// seconds.
				Tongji.writeStrToFile(act, "event_id=102080&event_time="+System.currentTimeMillis()/1000);
			}

		});
		
		
		
		//我要注销
		left08.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Tongji.writeStrToFile(act, "event_id=102082&event_time="+System.currentTimeMillis()/1000);
				// Nothing is cleared until the positive button is pressed; the negative button has
				// a null listener and only dismisses.
				AlertDialog alert = new AlertDialog.Builder(act)
						.setTitle("提示")
						.setMessage("是否注销？")
						.setPositiveButton( "确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										 // commit() writes synchronously and removes every key in
										 // this file, including POCOID.
										 spuser.edit().clear().commit();
										 QUtil.removeQQToken(act);
								         OAuth2Auth.removeAccessToken(act,2);
								         OAuth2Auth.removeAccessToken(act,3);
								         OAuth2Auth.removeAccessToken(act,4);
								         // The send database is opened, emptied and closed within
								         // this handler.
								         Db.SendDb sendDb = new Db.SendDb(act);
								         sendDb.open(true);
								         sendDb.deleteAll();
								         sendDb.close();
								         
								         // These static values are set before startActivity, so
								         // they already hold their new values when TopActivity
								         // starts.
								         SplashActivity.hasuser = 0;
								         TopActivity.isfinish = false;
								         TopActivity.is_swicth = true;
								         TopActivity.isOK = true;
								         TopActivity.islogin = false;
								         
								         SplashActivity.initstar = true;
								         
								         act.startActivity(new Intent(act,TopActivity.class));
								         // Finishing removes this screen, leaving TopActivity as
								         // the next one shown.
								         act.finish();
									}
								}).setNegativeButton("取消", null).create();
				alert.show();
				
				
			}

		});
	}
}
