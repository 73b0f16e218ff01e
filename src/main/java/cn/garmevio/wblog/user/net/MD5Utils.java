package cn.garmevio.wblog.user.net;

/**
 * File names of the download caches.
 */
public class MD5Utils {

	public static String toMD5(String s) {
		return MD5.getMd5s(s);
	}
}
