package cn.garmevio.wblog.user.net;

import java.security.MessageDigest;

/**
 * MD5 as 32 lower-case hex digits: file names of the caches and the password sent at login.
 */
public class MD5 {

	public static String getMd5s(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
