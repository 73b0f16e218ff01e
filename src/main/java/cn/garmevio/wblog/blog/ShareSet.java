/*
 * Shows a settings screen with one row per sharing account (POCO, Sina, QQ, Renren and Qzone),
 * each marked bound or not bound according to a stored id or token. onCreate looks up the views
 * and attaches one shared click listener. onStart runs the five init*Tip methods, so the rows are
 * redrawn each time the screen becomes visible again, for example after a login or authorization
 * screen closes. Tapping a bound row asks for confirmation, removes the stored credential and
 * calls onStart to redraw. Tapping an unbound row starts the matching login or authorization
 * activity. For each row, the OAuth2Auth type code used to read, remove and request a token must
 * be the same number.
 */
package cn.garmevio.wblog.blog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.blog.util.QLog;
import cn.garmevio.blog.util.QUtil;
import cn.garmevio.tongji_poco.Tongji;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.user.LoginActivity;

public class ShareSet extends Activity{
	
	private Button backBtn;
	private ImageView pocoIcon, sinaIcon, qqIcon, renrenIcon, qzoneIcon;
	private LinearLayout pocoLayout, sinaLayout, qqLayout, renrenLayout, qzoneLayout;
	private TextView pocoTips, sinaTips, qqTips, renrenTips, qzoneTips;
	
	/**
	 * Tip text color for rows with no stored credential; textColorBind is used when one is
	 * present. Both are full-alpha ARGB ints, as setTextColor expects.
	 */
	private final int textColorUnBind = 0xff9b9b9b;
	private final int textColorBind = 0xff8b9ead;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_set);
		
		backBtn = (Button)findViewById(R.id.share_set_back);
		pocoLayout = (LinearLayout)findViewById(R.id.share_set_poco_layout);
		sinaLayout = (LinearLayout)findViewById(R.id.share_set_sina_layout);
		qqLayout = (LinearLayout)findViewById(R.id.share_set_qq_layout);
		renrenLayout = (LinearLayout)findViewById(R.id.share_set_renren_layout);
		qzoneLayout = (LinearLayout)findViewById(R.id.share_set_qzone_layout);
	
		pocoTips = (TextView)findViewById(R.id.share_set_poco_tips);
		sinaTips = (TextView)findViewById(R.id.share_set_sina_tips);
		qqTips = (TextView)findViewById(R.id.share_set_qq_tips);
		renrenTips = (TextView)findViewById(R.id.share_set_renren_tips);
		qzoneTips = (TextView)findViewById(R.id.share_set_qzone_tips);
		
		sinaIcon = (ImageView)findViewById(R.id.share_set_icon_sina);
		qqIcon = (ImageView)findViewById(R.id.share_set_icon_qq);
		pocoIcon = (ImageView)findViewById(R.id.share_set_icon_poco);
		renrenIcon = (ImageView)findViewById(R.id.share_set_icon_renren);
		qzoneIcon = (ImageView)findViewById(R.id.share_set_icon_qzone);
		
		// All six clickable views share one listener that dispatches on the view id, so a new row
		// needs both a registration here and a case in that switch.
		backBtn.setOnClickListener(listener);
		pocoLayout.setOnClickListener(listener);
		sinaLayout.setOnClickListener(listener);
		qqLayout.setOnClickListener(listener);
		renrenLayout.setOnClickListener(listener);
		qzoneLayout.setOnClickListener(listener);
		
		// Records a statistics event stamped with the current time in whole seconds (milliseconds
		// divided by 1000).
		Tongji.writeStrToFile(this, "event_id=102081&event_time="+System.currentTimeMillis()/1000);
	}
	
	/**
	 * Status is refreshed here rather than in onCreate so that it is redone whenever the screen
	 * comes back from LoginActivity, OAuth2Auth or BindQQ; the dialog handlers also call this
	 * directly after removing a credential.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initPocoTip();
		initSinaTip();
		initQQTip();
		initRenrenTip();
		initQzoneTip();
	}
	
	/**
	 * A POCO account counts as bound when the stored id is neither null nor empty. Each branch
	 * sets the tip text ("已绑定" bound, "未绑定" not bound), its color and the icon together, so the
	 * three never disagree.
	 */
	private void initPocoTip(){
		String pocoId = QUtil.getPocoId(this);
 
		if(pocoId!=null&&!pocoId.equals("")){//绑定状态
			pocoTips.setText("已绑定");
			pocoTips.setTextColor(textColorBind);
			pocoIcon.setImageResource(R.drawable.share_set_poco_bind);
		}else{//未绑定
			pocoTips.setText("未绑定");
			pocoTips.setTextColor(textColorUnBind);
			pocoIcon.setImageResource(R.drawable.share_set_poco_unbind);
		}
	}
	/**
	 * Reads OAuth2Auth token type 4, the same type the Sina click case removes and requests; a
	 * null or empty token means not bound.
	 */
	private void initSinaTip(){
		String sinaKey = OAuth2Auth.getAccessToken(this, 4);
		if(sinaKey != null&&!sinaKey.equals("")){
			QLog.log("sina bind");
			sinaTips.setText("已绑定");
			sinaTips.setTextColor(textColorBind);
			sinaIcon.setImageResource(R.drawable.share_set_sina_bind);
		}else{
			QLog.log("sina no bind");
			sinaTips.setText("未绑定");
			sinaTips.setTextColor(textColorUnBind);
			sinaIcon.setImageResource(R.drawable.share_set_sina_unbind);
		}
	}
	/**
	 * Only the first element of the array from QUtil.getQQToken is checked, so that array must be
	 * non-null and hold at least one element, or this throws.
	 */
	private void initQQTip(){
		String qqKey = QUtil.getQQToken(this)[0];
		if(qqKey != null&&!qqKey.equals("")){
			qqTips.setText("已绑定");
			qqTips.setTextColor(textColorBind);
			qqIcon.setImageResource(R.drawable.share_set_tencent_bind);
		}else{
			qqTips.setText("未绑定");
			qqTips.setTextColor(textColorUnBind);
			qqIcon.setImageResource(R.drawable.share_set_tencent_unbind);
		}
	}
	/**
	 * Same bound test as the other rows, using token type 3, which the Renren click case also
	 * uses.
	 */
	private void initRenrenTip(){		
		String token = OAuth2Auth.getAccessToken(this, 3);

		if(token!=null&&!token.equals("")){
			renrenTips.setText("已绑定");
			renrenTips.setTextColor(textColorBind);
			renrenIcon.setImageResource(R.drawable.share_set_renren_bind);
		}else{
			renrenTips.setText("未绑定");
			renrenTips.setTextColor(textColorUnBind);
			renrenIcon.setImageResource(R.drawable.share_set_renren_unbind);
		}
	}
	/**
	 * Uses token type 2, matching the Qzone click case.
	 */
	private void initQzoneTip(){
		String token = OAuth2Auth.getAccessToken(this, 2);
		if(token!=null&&!token.equals("")){
			qzoneTips.setText("已绑定");
			qzoneTips.setTextColor(textColorBind);
			qzoneIcon.setImageResource(R.drawable.share_set_qzone_bind);
		}else{
			qzoneTips.setText("未绑定");
			qzoneTips.setTextColor(textColorUnBind);
			qzoneIcon.setImageResource(R.drawable.share_set_qzone_unbind);
		}
	}
	
	
	/**
	 * Each account case repeats its init method's check at click time, so the action follows the
	 * stored credential, not the text currently shown.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.share_set_back:
				finish();
				break;
			case R.id.share_set_poco_layout://poco 开放平台
				// Bound: confirm, then remove the id and refresh. Unbound: set
				// LoginActivity.ismiss and open LoginActivity.
				String pocoId = QUtil.getPocoId(ShareSet.this);
				if(pocoId != null&&!pocoId.equals("")){//解除昵称
					new AlertDialog.Builder(ShareSet.this)
					.setTitle("提醒")
					.setMessage("确定取消分享到POCO微博").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							QUtil.removePocoId(ShareSet.this);
							// Calling onStart directly re-reads all five credentials, so the row
							// just cleared switches to the not-bound look without leaving the
							// screen.
							ShareSet.this.onStart();
						}
					}).setNegativeButton("取消", null).show();
				}else{//绑定昵称
					// ismiss is a static field, so it is set before startActivity; this listener
					// never clears it.
					LoginActivity.ismiss = true;
					startActivity(new Intent(ShareSet.this, LoginActivity.class));
				}
				break;
			case R.id.share_set_sina_layout://新浪微博
			{
				String sinaKey = OAuth2Auth.getAccessToken(ShareSet.this, 4);
				if(sinaKey != null&&!sinaKey.equals("")){
					QLog.log((sinaKey != null+sinaKey )?false:true);
					QLog.log("sinake");
					new AlertDialog.Builder(ShareSet.this)
					.setTitle("提醒")
					.setMessage("确定取消分享到新浪微博").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							OAuth2Auth.removeAccessToken(ShareSet.this, 4);
							ShareSet.this.onStart();
						}
					}).setNegativeButton("取消", null).show();
				}else{
					// The type extra tells OAuth2Auth which account to authorize; 4 matches the
					// code initSinaTip reads. onStart redraws the row when the user returns.
					startActivity(new Intent(ShareSet.this, OAuth2Auth.class).putExtra("type", 4));
					Tongji.writeStrToFile(ShareSet.this, "event_id=102099&event_time="+System.currentTimeMillis()/1000);
				}
				break;
			}
			case R.id.share_set_qq_layout://腾讯
			{
				// Unlike the OAuth2Auth rows, the QQ row clears its credential through
				// QUtil.removeQQToken and binds through BindQQ.
				String qqkey = (QUtil.getQQToken(ShareSet.this))[0];
				if(qqkey != null&&!qqkey.equals("")){
					new AlertDialog.Builder(ShareSet.this)
					.setTitle("提醒")
					.setMessage("确定取消分享到腾讯微博").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							QUtil.removeQQToken(ShareSet.this);
							ShareSet.this.onStart();
						}
					}).setNegativeButton("取消", null).show();
				}else{
					startActivity(new Intent(ShareSet.this, BindQQ.class));
					Tongji.writeStrToFile(ShareSet.this, "event_id=102098&event_time="+System.currentTimeMillis()/1000);
				}
				break;
			}
			case R.id.share_set_renren_layout://人人
			{
				String token = OAuth2Auth.getAccessToken(ShareSet.this, 3);

				if(token!=null&&!token.equals("")){
					new AlertDialog.Builder(ShareSet.this)
					.setTitle("提醒")
					.setMessage("确定取消分享到人人网").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							OAuth2Auth.removeAccessToken(ShareSet.this, 3);
							ShareSet.this.onStart();
						}
					}).setNegativeButton("取消", null).show();
				}else{
					// Starting Renren or Qzone authorization writes no statistics event, unlike
					// the Sina and QQ rows.
					startActivity(new Intent(ShareSet.this, OAuth2Auth.class).putExtra("type", 3));
				}
				break;
			}
			case R.id.share_set_qzone_layout://qq空间
			{
				String qzone = OAuth2Auth.getAccessToken(ShareSet.this, 2);
				if(qzone!=null&&!qzone.equals("")){//解除昵称
					new AlertDialog.Builder(ShareSet.this)
					.setTitle("提醒")
					.setMessage("确定取消分享到QQ空间").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							OAuth2Auth.removeAccessToken(ShareSet.this, 2);
							ShareSet.this.onStart();
						}
					}).setNegativeButton("取消", null).show();
				}else{//绑定昵称
					startActivity(new Intent(ShareSet.this, OAuth2Auth.class).putExtra("type", 2));
				}
				break;
			}
			// Any other view id is ignored.
			default:
				break;
				
			}
		}
	};
}
