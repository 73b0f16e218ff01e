/*
 * Base activity implementing double-press-Back-to-exit: the first press shows a toast and opens a
 * two-second window. A second press inside that window exits through TopActivity with its isfinish
 * flag set. On the very first exit it instead shows a confirmation dialog that can add a launcher
 * shortcut. The first-exit and shortcut-offered markers persist in the "isshowuser" preferences.
 */
package cn.garmevio.wblog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

public class FinishAct extends Activity {
	boolean finishCount = false;
	SharedPreferences mysp;
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bool = true;
		// Only the first down event of Back is consumed here; auto-repeats and all other keys go
		// to the default dispatch.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			if(finishCount) {
				mysp = getSharedPreferences("isshowuser", Context.MODE_PRIVATE);
				// ISF defaults to "yes" and is cleared before the dialog shows, so the dialog
				// appears at most once even if cancelled.
				if(mysp.getString("ISF", "yes").equals("yes")) {
					mysp.edit().putString("ISF", "no").commit();
					dialog();
				}else {
					TopActivity.isfinish = true;
					startActivity(new Intent(this, TopActivity.class));
					finish();
				}
				
			}else{
				finishCount = true;
				Toast.makeText(this, "再按一次返回键将退出Pixa照片", 2000).show();
				// Disarms the second-press window after 2000 ms on this thread's looper.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finishCount = false;
					}
				}, 2000);
			}
		}else {
			bool = super.dispatchKeyEvent(event);
		}
		return bool;
	}
	/**
	 * Precondition: mysp is set by dispatchKeyEvent before this is called.
	 */
	protected void dialog() {
		LinearLayout appout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.app_out, null);
		final CheckBox mycheck = (CheckBox)appout.findViewById(R.id.appoutcheckbox);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_quit_confirm);
		builder.setTitle(R.string.dialog_title);
		// Once a confirm has stored "outOK", the checkbox view is no longer attached and stays
		// unchecked, so no shortcut is offered again.
		if(mysp.getString("appout", "").equals("outOK")) {
			mycheck.setChecked(false);
		}else {
			builder.setView(appout);
		}
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(mycheck.isChecked()) {
						addShortcut();
					}
					// Stored on every confirm, whether or not the box was ticked.
					mysp.edit().putString("appout", "outOK").commit();
					TopActivity.isfinish = true;
					startActivity(new Intent(FinishAct.this, TopActivity.class));
					FinishAct.this.finish();
				}
			});
		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		builder.create().show();
	}
	/**
	 * Asks the launcher, through the INSTALL_SHORTCUT broadcast, for a "Pixa照片" shortcut opening
	 * SplashActivity; "duplicate" false requests no second copy.
	 */
	private void addShortcut() {  
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
        //获取当前应用的图标  
        Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);  
        //设置关联程序  
        Intent intent = new Intent(this,SplashActivity.class);  
        
        //设置快捷方式的标题  
        shortcutintent.putExtra("duplicate", false);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Pixa照片");  
        //设置快捷方式的图标  
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);  
        //设置快捷方式的对应Intent  
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);  
        //发送广播  
        sendBroadcast(shortcutintent);  
	}  
}
