package cn.garmevio.blog.util;

import android.content.Context;
import android.util.Log;

/**
 * Debug log of the blog screens, under the tag "QLog".
 */
public class QLog {
	private static final String TAG = "QLog";

	public static void log(Object msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void log(Context ctx, String msg) {
		Log.d(TAG, ctx.getClass().getSimpleName() + ": " + msg);
	}

	/**
	 * One value of an owner: "Owner.method key=value".
	 */
	public static void kv(Object owner, String method, String key, Object value) {
		Log.d(TAG, owner.getClass().getSimpleName() + (method == null ? "" : "." + method) + " " + key + "=" + value);
	}
}
