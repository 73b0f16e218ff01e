/*
 * Holds app-wide constants and a few mutable static fields: the preference file name and keys,
 * share-target key names and tokens, the default camera JPEG quality and the external-storage
 * media root.
 */
package cn.garmevio.blog.util;

import android.os.Environment;

/**
 * 常量
 * 
 */
public class Constant {

	public static final String CALL_BACK_URL = "myapp://ShareActivity";

	public static final String PREFENCES_NAME = "poco";

	public static final String POCO_ID = "pocoid";

	public static final String POCO_ID_SAVE = "";

	// 是否使用wifi连接
	public static boolean WIFI_CONNECT = false;

	/**
	 * JPEG quality on the 0 to 100 scale of Bitmap.compress.
	 */
	public static final int CAMERA_DEFAULT_IMAGE_QUALITY = 85;

	public static final String SINA_VERIFIER = "sinaVerifier";

	public static final String QQ_VERIFIER = "qqVerifier";

	public static final String SINA_AUTH_URL = "sinaAuthUrl";

	public static final String QQ_AUTH_URL = "qqAuthUrl";

	/**
	 * These token fields are not final, so they act as process-wide state: they stay empty until
	 * other code assigns them, and are lost when the process ends.
	 */
	public static String QQ_TOKEN = "";

	public static String QQ_SECRET = "";

	public static String SINA_TOKEN = "";

	public static String SINA_SECRET = "";
	
	public static String SINA_ID = "";

	public static final String SHARE_TO_QQ = "shareToQQ";

	public static final String SHARE_TO_SINA = "shareToSina";

	public static final String QQ_CONSUMER_KEY = "YOUR_QQ_CONSUMER_KEY";

	public static final String QQ_CONSUMER_SECRET = "YOUR_QQ_CONSUMER_SECRET";

	/** 媒体库根目录 */
	public static final String SD_ROOT = Environment.getExternalStorageDirectory() + "/cn.garmevio.foodcamera";
}
