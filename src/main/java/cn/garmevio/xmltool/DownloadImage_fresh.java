/*
 * Downloads a URL to a file in a cache directory, fetching it again on every call. The file name
 * is the MD5 of the URL, so repeated downloads of one URL overwrite the same file, and the
 * returned string is that file's path. The directory is fixed at construction: the one-argument
 * constructor prefers a folder on mounted external storage, while the two-argument form always
 * uses the app's cache directory.
 */
package cn.garmevio.xmltool;

import android.content.Context;

import cn.garmevio.wblog.user.net.MD5Utils;
import cn.garmevio.wblog.user.blogutil.UrlConnectionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;

public class DownloadImage_fresh {
	public static HashSet<String> uriSet = new HashSet<String>();
	private File cacheDir;

	/**
	 * The int argument is not read; it only selects this constructor.
	 */
	public DownloadImage_fresh(Context mContext, int i) {

		cacheDir = mContext.getCacheDir();

	}

	public DownloadImage_fresh(Context mContext) {

		// 首选sdcard
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(android.os.Environment
					.getExternalStorageDirectory(), "pocoPhoto/");
			if (!cacheDir.exists()) {
				// mkdir creates only this last directory level; its result is printed and not
				// otherwise checked.
				System.out.println("mkdir in sdcard result:" + cacheDir.mkdir());
			}
		} else {
			// 使用cache目录
			cacheDir = mContext.getCacheDir();
		}

	}

	public String download(String path) throws Exception {
		File dFile = new File(cacheDir, MD5Utils.toMD5(path));
		if (dFile.exists()) {
			// The old file is removed because the stream below opens in append mode; without the
			// delete, new bytes would be added after the previous download.
			dFile.delete();

		}
		InputStream inStream = UrlConnectionUtil.getRequest(path);
		try {
		FileOutputStream out = new FileOutputStream(dFile, true);
		try {
		byte[] b = new byte[1024];
		while (true) {
			int n = inStream.read(b);
			// read returns -1 at end of stream; a 0 result also ends the copy.
			if (n <= 0) {
				break;
			}
			out.write(b, 0, n);
		}
		} finally {
			out.close();
		}
		} finally {
			inStream.close();
		}
		return dFile.toString();
	}

}
