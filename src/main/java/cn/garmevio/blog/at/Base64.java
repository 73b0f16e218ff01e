package cn.garmevio.blog.at;

/**
 * Base64 of a byte array as one line without line breaks (for the OAuth 1.0 signature).
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
