/*
 * Downloads a URL over a direct HttpURLConnection into a hashed file name under a cache directory,
 * reusing the file if it already exists. The String constructor picks a test subdirectory on
 * external storage when it is mounted and the internal cache directory otherwise. The int
 * constructor always uses the internal cache. download releases the file stream, the response
 * stream and the connection in reverse order of opening through nested finally blocks.
 */
package cn.garmevio.wblog.user.img;

import android.content.Context;
import android.os.Environment;

import cn.garmevio.wblog.user.net.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

public class DownloadImageOther {
	private static final String HttpURLConnection = null;
	public static HashSet<String> uriSet = new HashSet<String>();
	private File cacheDir;

	/**
	 * The int argument is not read.
	 */
	public DownloadImageOther(Context mContext, int i) {
		cacheDir = mContext.getCacheDir();
	}

	public DownloadImageOther(Context mContext, String dPath) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(
					Environment.getExternalStorageDirectory(),
					"pocoPhoto/test");
			if (!cacheDir.exists()) {
				System.out.println("mkdir in sdcard result:" + cacheDir.mkdirs());
			}
		} else {
			cacheDir = mContext.getCacheDir();
		}
	}

	/**
	 * 单个url的下载
	 * 
	 * @param path
	 */
	public String download(String path) throws Exception {
		System.out.println("=====down path=========" + path);
		String myPath = "";
		// The hash of the URL names the file, so repeated calls for the same URL return the same
		// path.
		File dFile = new File(cacheDir, MD5Utils.toMD5(path));
		if (!dFile.exists()) {
			System.out.println("==not exists==");
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			try {
				// setDoInput enables reading the response body through getInputStream.
				conn.setDoInput(true);
				conn.connect();
				InputStream inStream = conn.getInputStream();
				try {
					System.out.println("=======inputstream======"+inStream);
					FileOutputStream outStream = new FileOutputStream(dFile, true);
					boolean complete = false;
					try {
						int len = -1;
						byte[] buffer = new byte[1024];
						while ((len = inStream.read(buffer)) > 0) {
							outStream.write(buffer, 0, len);
						}
						outStream.close();
						complete = true;
					} finally {
						outStream.close();
						// An interrupted copy deletes the file so it is not later treated as a
						// complete cached image.
						if (!complete) {
							dFile.delete();
						}
					}
				} finally {
					inStream.close();
				}
			} finally {
				// Runs even when opening or reading the stream throws, releasing the connection in
				// every case.
				conn.disconnect();
			}
			myPath = dFile.toString();
		} else {

			System.out.println("==exists===");
			myPath = dFile.toString();

		}
		return myPath;
	}

}
