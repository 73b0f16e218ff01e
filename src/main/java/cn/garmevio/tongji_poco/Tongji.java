package cn.garmevio.tongji_poco;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Entry point of the statistics. Screens record events with writeStrToFile, one line
 * "event_id=<id>&event_time=<epoch s>" appended to files/events_tongji.txt (TongjiPost).
 * SplashActivity calls start at each launch: on a worker thread it reports the launch with a GET
 * of TongjiUtils.getPath() (http://stats.example/mtmpfile/phone_tj.php?tj_ver=&client_id=&
 * client_ver=&uid=&os=&os_ver=&run_num=&run_interval=&sub_type=&phone_type=&screen=&memory=, the
 * reply body is ignored), then uploads the recorded events with TongjiPost.post (multipart POST of
 * the file to http://stats.example/mtmpfile/phone_tj_post.php, part "tongji"). A failed upload
 * leaves the events in the file for the next launch.
 */
public class Tongji {

	private static final String TAG = "Tongji";

	public static void writeStrToFile(Context context, String str) {
		new TongjiPost(context).writeStrToFile(context, str);
	}

	public static void start(Activity act) {
		final Context context = act.getApplicationContext();
		String path = null;
		try {
			// TongjiUtils reads the screen and memory through the Activity, so it is built here.
			path = new TongjiUtils(act).getPath();
		} catch (Exception e) {
			Log.e(TAG, "start report", e);
		}
		final String startUrl = path;
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (startUrl != null) {
					reportStart(startUrl);
				}
				TongjiPost post = new TongjiPost(context);
				File events = new File(post.getFilePath(context));
				if (events.exists() && events.length() > 0) {
					post.post(context);
				}
			}
		}).start();
	}

	private static boolean reportStart(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("GET");
			int res = conn.getResponseCode();
			if (res == 200) {
				InputStream in = conn.getInputStream();
				byte[] buf = new byte[1024];
				while (in.read(buf) != -1) {
				}
				in.close();
				return true;
			}
			Log.i(TAG, "start report: " + res);
		} catch (Exception e) {
			Log.e(TAG, "start report", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return false;
	}
}
