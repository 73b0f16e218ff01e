/*
 * Downloads a URL to a cache file whose name hashes the URL together with a coarse time bucket. A
 * file is therefore reused while the bucket stays the same and fetched again once it changes. An
 * interrupted download deletes its partial file. As in the other downloader, the one-argument
 * constructor prefers a folder on mounted external storage and the two-argument form uses the app
 * cache directory.
 */
package cn.garmevio.xmltool;

import android.content.Context;

import cn.garmevio.wblog.user.net.MD5Utils;
import cn.garmevio.wblog.user.blogutil.UrlConnectionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashSet;

public class DownloadImage_time {
	public static HashSet<String> uriSet = new HashSet<String>();
	private File cacheDir;
    public boolean isFre=false;
	public DownloadImage_time(Context mContext) {

		// 首选sdcard
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(android.os.Environment
					.getExternalStorageDirectory(), "pocoPhoto/");
			if (!cacheDir.exists()) {
				System.out.println("mkdir in sdcard result:" + cacheDir.mkdir());
			}
		} else {
			// 使用cache目录
			cacheDir = mContext.getCacheDir();
		}

	}

	public DownloadImage_time(Context mContext, int i) {

		cacheDir = mContext.getCacheDir();

	}

	public String download(String path) throws Exception {
		
		File dFile;
		// Integer division by 1,000,000 ms gives buckets of about 16.7 minutes, for example
		// 1,700,000,500,000 ms gives "1700000". Buckets align to multiples of that span since the
		// epoch, so a file made near a boundary is replaced soon after. Files from earlier buckets
		// are not removed here.
		String time = System.currentTimeMillis()/1000000+"";
		System.out.println(">>>>time1  "+System.currentTimeMillis());
		System.out.println(">>>>time2  "+time);
		// the cache file name changes with the coarse time bucket, so entries expire
		dFile = new File(cacheDir, MD5Utils.toMD5(path+time));
		
		// An existing file for the current bucket is returned without any network request.
		if (!dFile.exists()) {
			InputStream inStream = UrlConnectionUtil.getRequest(path);
			FileOutputStream out = new FileOutputStream(dFile, true);
			// The flag becomes true only after the whole stream has been copied, so an exception
			// from read or write deletes the partial file and the next call fetches again.
			boolean complete = false;
			try {
				byte[] b = new byte[1024];
				while (true) {
					int n = inStream.read(b);
					if (n <= 0) {
						break;
					}
					out.write(b, 0, n);
				}
				complete = true;
			} finally {
				if (!complete) {
					dFile.delete();
				}
				inStream.close();
				out.close();
			}
		}
		return dFile.toString();
	}

}
