package cn.garmevio.wblog.systemSet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.wblog.R;

import java.io.File;

/**
 * 系统设置, layout setpref, started from the logged-in drawer (left04).
 * Picture quality: low_layout / medium_layout / height_layout store the JPEG quality (60 / 85 /
 * 100) under "imageQuality" in prefs "poco", which ImageRotateActivity uses when it saves a photo
 * (default 85); low_image / medium_image / height_image mark the chosen one.
 * Cache: file_length_text shows the size of the caches (pocoPhoto on the SD card or in the cache
 * dir, and the app's cache dir, where the downloaded images are kept); remove_lay / remove_button
 * deletes the files in them. The user's own photos in pocoPhoto/PocoPhoto stay.
 */
public class SetPrefActivity extends Activity {
	public static final String KEY_IMAGE_QUALITY = "imageQuality";
	private static final int QUALITY_LOW = 60;
	private static final int QUALITY_MEDIUM = 85;
	private static final int QUALITY_HIGH = 100;
	private static final String KEEP_DIR = "PocoPhoto";

	private static final int MESSAGE_SIZE = 0;
	private static final int MESSAGE_REMOVED = 1;

	private SharedPreferences prefs;
	private View lowImage, mediumImage, highImage;
	private TextView fileLengthText;
	private boolean removing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setpref);
		prefs = getSharedPreferences("poco", Context.MODE_PRIVATE);

		lowImage = findViewById(R.id.low_image);
		mediumImage = findViewById(R.id.medium_image);
		highImage = findViewById(R.id.height_image);
		fileLengthText = (TextView) findViewById(R.id.file_length_text);

		findViewById(R.id.low_layout).setOnClickListener(new QualityListener(QUALITY_LOW));
		findViewById(R.id.medium_layout).setOnClickListener(new QualityListener(QUALITY_MEDIUM));
		findViewById(R.id.height_layout).setOnClickListener(new QualityListener(QUALITY_HIGH));

		View.OnClickListener remove = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeCache();
			}
		};
		findViewById(R.id.remove_button).setOnClickListener(remove);
		findViewById(R.id.remove_lay).setOnClickListener(remove);

		// The layout may carry the common back button.
		View back = findViewById(R.id.back_button);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		showQuality(prefs.getInt(KEY_IMAGE_QUALITY, QUALITY_MEDIUM));
		fileLengthText.setText("计算中...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.obtainMessage(MESSAGE_SIZE, Long.valueOf(cacheSize())).sendToTarget();
			}
		}).start();
	}

	private class QualityListener implements View.OnClickListener {
		private final int quality;

		QualityListener(int quality) {
			this.quality = quality;
		}

		@Override
		public void onClick(View v) {
			prefs.edit().putInt(KEY_IMAGE_QUALITY, quality).commit();
			showQuality(quality);
		}
	}

	private void showQuality(int quality) {
		lowImage.setVisibility(quality <= QUALITY_LOW ? View.VISIBLE : View.INVISIBLE);
		mediumImage.setVisibility(quality > QUALITY_LOW && quality < QUALITY_HIGH ? View.VISIBLE : View.INVISIBLE);
		highImage.setVisibility(quality >= QUALITY_HIGH ? View.VISIBLE : View.INVISIBLE);
	}

	private void removeCache() {
		if (removing) {
			return;
		}
		removing = true;
		fileLengthText.setText("清除中...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (File dir : cacheDirs()) {
					delete(dir);
				}
				handler.obtainMessage(MESSAGE_REMOVED, Long.valueOf(cacheSize())).sendToTarget();
			}
		}).start();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			long size = ((Long) msg.obj).longValue();
			fileLengthText.setText(Formatter.formatFileSize(SetPrefActivity.this, size));
			if (msg.what == MESSAGE_REMOVED) {
				removing = false;
				Toast.makeText(SetPrefActivity.this, "缓存已清除", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** pocoPhoto where the screens put it, then the app's cache dir (which may hold the other). */
	private File[] cacheDirs() {
		File poco;
		if (Environment.getExternalStorageState().equalsIgnoreCase("mounted")) {
			poco = new File(Environment.getExternalStorageDirectory(), "pocoPhoto");
		} else {
			poco = new File(getCacheDir(), "pocoPhoto");
		}
		return new File[] { poco, getCacheDir() };
	}

	private long cacheSize() {
		long size = 0;
		File[] dirs = cacheDirs();
		for (int i = 0; i < dirs.length; i++) {
			// pocoPhoto inside the cache dir is counted with the cache dir.
			if (i == 0 && dirs[0].getParentFile() != null && dirs[0].getParentFile().equals(dirs[1])) {
				continue;
			}
			size += size(dirs[i]);
		}
		return size;
	}

	private long size(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory() && KEEP_DIR.equals(child.getName())) {
					continue;
				}
				size += size(child);
			}
		}
		return size;
	}

	/**
	 * Deletes the files under the directory, keeping PocoPhoto. The folders stay, because open
	 * screens (the homes, topics, details) made them once and write into them later.
	 */
	private void delete(File dir) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				if (!KEEP_DIR.equals(child.getName())) {
					delete(child);
				}
			} else {
				child.delete();
			}
		}
	}
}
