/*
 * Takes an image shared from another app, scales it through QUtil.deInSize, and saves it as a JPEG
 * in a new timestamped file under pocoPhoto/PocoPhoto on external storage. It then opens
 * ImageRotateActivity with that path in the "file" extra. On an IOException it finishes without
 * opening anything.
 */
package cn.garmevio.wblog.blog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import cn.garmevio.blog.util.QLog;
import cn.garmevio.blog.util.QUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ShareFilter extends Activity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The name is the current time in milliseconds, so each share gets its own file.
		File target = new File(Environment.getExternalStorageDirectory(), "pocoPhoto/PocoPhoto/" + new Date().getTime() + ".jpg");
		target.getParentFile().mkdirs();
		if (!target.exists()) {
			try {
				target.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				finish();
				return;
			}
		}
		
		Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);		
		try {
			QLog.log(uri.toString());
			Bitmap bm = QUtil.deInSize(this, uri, 640, 0);
			FileOutputStream out = new FileOutputStream(target);
			try {
				// Quality 100 is the highest JPEG setting; the finally block closes the stream
				// even if compress throws.
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
			QUtil.recycle(bm);
		} catch (IOException e) {
			e.printStackTrace();
			finish();
			return;
		}
		startActivity(new Intent(ShareFilter.this, ImageRotateActivity.class)
			.putExtra("file", target.getAbsolutePath()));
		finish();
	}
}
