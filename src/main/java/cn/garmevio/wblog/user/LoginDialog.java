/*
 * Shows a three-item dialog on buildActivity. "登录" opens LoginActivity and "注册" opens
 * RegisterActivity, both started from activity; "取消" only dismisses.
 */
package cn.garmevio.wblog.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

public class LoginDialog {

	public static void dialog(final Activity activity, Activity buildActivity) {

		final String[] items = { "登录", "注册", "取消" };

		// The dialog is built on buildActivity, but the screens are launched from activity, so
		// callers may pass two different activities.
		new AlertDialog.Builder(buildActivity)
				.setTitle("请选择操作")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							Intent intent = new Intent(activity,
									LoginActivity.class);
							activity.startActivity(intent);
						} else if (item == 1) {
							Intent intent = new Intent(activity,
									RegisterActivity.class);
							activity.startActivity(intent);
						} else {
							dialog.dismiss();
						}
					}
				}).show();
	}
}
