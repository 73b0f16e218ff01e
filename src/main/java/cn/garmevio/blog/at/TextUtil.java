/*
 * Holds one string helper that tests for null or zero length.
 */
package cn.garmevio.blog.at;

public class TextUtil {

	/** null or "" */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
