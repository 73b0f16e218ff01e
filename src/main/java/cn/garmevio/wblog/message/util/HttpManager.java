package cn.garmevio.wblog.message.util;

import android.content.Context;
import android.os.Environment;

import cn.garmevio.wblog.user.net.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * GETs of the message centre.
 * executeGet keeps each reply as a file in pocoPhoto/<tag> (external storage when it is mounted,
 * otherwise the app cache dir), named by the MD5 of the URL, and serves it from there while the
 * file exists. MessageActivity.setCacheName picks the same folders and empties them on refresh,
 * daily and on new unread counts. executeGetOther is a plain GET without cache.
 */
public class HttpManager {

	private File cacheDir;

	/**
	 * tag is the cache folder: reply, vote, inbox, system or attention.
	 */
	public HttpManager(Context context, String tag) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), "pocoPhoto/" + tag);
		} else {
			cacheDir = new File(context.getCacheDir(), "pocoPhoto/" + tag);
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * The reply of url, from the cache file if there is one, else downloaded into it first. A
	 * failed download leaves no file behind. The caller closes the stream.
	 */
	public InputStream executeGet(String url) throws Exception {
		File file = new File(cacheDir, MD5.getMd5s(url));
		if (!file.exists()) {
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			File temp = File.createTempFile(file.getName(), ".tmp", cacheDir);
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = executeGetOther(url);
				fos = new FileOutputStream(temp);
				cn.garmevio.blog.util.HttpManager.copy(is, fos);
				fos.close();
				fos = null;
				if (!temp.renameTo(file)) {
					throw new Exception("cache file " + file + " not written");
				}
			} finally {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (temp.exists()) {
					temp.delete();
				}
			}
		}
		return new FileInputStream(file);
	}

	/**
	 * Plain GET of an absolute URL; any status other than 200 throws. The caller closes the stream.
	 */
	public static InputStream executeGetOther(String url) throws Exception {
		return cn.garmevio.blog.util.HttpManager.executeGet(url);
	}
}
