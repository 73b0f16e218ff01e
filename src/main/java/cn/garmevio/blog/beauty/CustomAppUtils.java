/*
 * Hands a local image to another app. open checks the file, gets a shareable address from toUri,
 * then tries an edit request and falls back to a send chooser; each failure ends in a toast
 * instead of an exception.
 */
package cn.garmevio.blog.beauty;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

/**
 * 把图片交给外部的美化/相机应用:先以 ACTION_EDIT 打开, 没有能编辑的应用就 ACTION_SEND 分享出去。
 */
public class CustomAppUtils {

	public static void open(Activity act, String imagePath) {
		File file = new File(imagePath);
		if (!file.exists()) {
			Toast.makeText(act, "图片不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		Uri uri = toUri(act, file);
		Intent edit = new Intent(Intent.ACTION_EDIT);
		edit.setDataAndType(uri, "image/*");
		edit.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			act.startActivity(edit);
			return;
		} catch (ActivityNotFoundException e) {
			// 没有能编辑图片的应用, 下面改用分享
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		// Sent as JPEG whatever the file's format.
		send.setType("image/jpeg");
		send.putExtra(Intent.EXTRA_STREAM, uri);
		try {
			act.startActivity(Intent.createChooser(send, "用其他应用美化"));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(act, "没有可以打开图片的应用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Android 7 起不许把 file:// 交给别的应用, 所以先登记到媒体库取 content:// 地址; 登记不成才用 file://。
	 */
	private static Uri toUri(Activity act, File file) {
		if (Build.VERSION.SDK_INT >= 24) {
			try {
				String url = MediaStore.Images.Media.insertImage(act.getContentResolver(), file.getPath(), file.getName(), null);
				if (url != null) {
					return Uri.parse(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Uri.fromFile(file);
	}
}
