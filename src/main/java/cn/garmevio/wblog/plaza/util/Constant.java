/*
 * Holds values shared across the app as static fields. Most are fixed key strings used when
 * passing data between screens and storing preferences. The rest are mutable runtime state such as
 * screen size and density, login tokens, totals and flags, plus one helper that scales a value by
 * the stored density. The mutable fields start at their defaults and hold whatever code assigns at
 * runtime, and every caller shares them with no synchronization. SD_ROOT is computed once, when
 * the class is first loaded.
 */
package cn.garmevio.wblog.plaza.util;

import android.graphics.Bitmap;
import android.os.Environment;

import cn.garmevio.wblog.plaza.bean.BlogData;

import java.util.HashMap;

/**
 * @Description 全局数据存放类
 */
public class Constant {
	/**
	 * A shared static Bitmap: whatever is assigned stays referenced, and so stays in memory, until
	 * it is replaced or set to null.
	 */
	public static Bitmap ICON_IMAGE;
	/**
	 * SD卡的地址
	 */
	public static final String SD_ROOT = Environment.getExternalStorageDirectory() + "/cn.garmevio.foodcamera";
	/**
	 * uri的http过滤字符
	 */
	public static final String URI_SCHEME_HTTP = "http";
	/**
	 * uri的topic过滤字符
	 */
	public static final String URI_SCHEME_TOPIC = "topic";
	/**
	 * uri的user过滤字符
	 */
	public static final String URI_SCHEME_USER = "user";
	/**
	 * 网络连接标示
	 */
	public static boolean WIFI_CONNECT = false;
	/**
	 * 新浪登录回调地址
	 */
	public static final String CALL_BACK_URL = "myapp://ShareActivity";
	/**
	 * 类似话题的数据展示标示
	 */
	public static final Integer DATA_LENGTH = 10;
	/**
	 * POCO的操作标识字符串
	 */
	public static final String POCO_OPERATION_KEY = "YOUR_POCO_OPERATION_KEY";
	/**
	 * 传递的数据集合标示字符串
	 */
	public static final String ITEM_DATAS = "itemDatas";
	/**
	 * 用户ID标示字符串
	 */
	public static final String USER_ID = "userid";
	/**
	 * 用户昵称标示字符串
	 */
	public static final String USER_NAME = "userName";
	/**
	 * 用户头像标示字符串
	 */
	public static final String USER_ICON = "userIcon";
	/**
	 * 版主POCO用户ID标示字符串
	 */
	public static final String POCO_ID = "pocoid";
	/**
	 * 需要刷新的数据索引标示字符串
	 */
	public static final String POSITION = "POSITION";
	/**
	 * 被颠覆了的数据标示字符串
	 */
	public static final String STATE_ID = "id";
	/**
	 * 评论列表传递过来的位置信息标示字符串
	 */
	public static final String LOCATION = "location";
	/**
	 * 评论listview下方的评论列表数据标示字符串
	 */
	public static final String BLOG_REPLY_ITEMS = "blogReplyItems";
	/**
	 * 共通的分享到QQ空间的标示字符串
	 */
	public static final String SHARE_TO_QQ = "shareToQQ";
	/**
	 * 共通的分享到新浪微博的标示字符串
	 */
	public static final String SHARE_TO_SINA = "shareToSina";
	/**
	 * 话题ID的标示字符串
	 */
	public static final String TOPIC_ID = "topicId";
	/**
	 * 话题的标示字符串
	 */
	public static final String TOPIC = "topic";
	/**
	 * 回复次数的标示字符串
	 */
	public static final String REPLY_COUNT = "replyCount";
	/**
	 * 发布上传的活动ID的标示字符串
	 */
	public static final String ACT_ID = "actId";
	/**
	 * 发布上传的图片ID的标示字符串
	 */
	public static final String IMAGE_ID = "imageId";
	/**
	 * 分享博客类型的标示字符串
	 */
	public static final String BLOG_TYPE = "blogType";
	/**
	 * 来自推送分享的标示字符串
	 */
	public static final String FROM_NOTIFY_ATME = "from_notify_atme";
	/**
	 * QQ的授权url的标示字符串
	 */
	public static final String QQ_AUTH_URL = "qqAuthUrl";
	/**
	 * Key string for the verifier value that goes with the auth URL key above.
	 */
	public static final String QQ_VERIFIER = "qqVerifier";
	/**
	 * QQ的CONSUMER_KEY标示字符串
	 */
	public static final String QQ_CONSUMER_KEY = "YOUR_QQ_CONSUMER_KEY";
	/**
	 * QQ的CONSUMER_SECRET标示字符串
	 */
	public static final String QQ_CONSUMER_SECRET ="YOUR_QQ_CONSUMER_SECRET";
	/**
	 * QQ的TOKEN标示字符串
	 */
	public static String QQ_TOKEN = "";
	/**
	 * The token and secret are mutable statics set at runtime and read by any code that needs
	 * them; this class does not persist them.
	 */
	public static String QQ_SECRET = "";
	/**
	 * 新浪微博的授权url的标示字符串
	 */
	public static final String SINA_AUTH_URL = "sinaAuthUrl";
	/**
	 * Key string for the verifier that goes with SINA_AUTH_URL.
	 */
	public static final String SINA_VERIFIER = "sinaVerifier";
	/**
	 * Like the token and secret fields above, this holds a value assigned at runtime and shared by
	 * all readers.
	 */
	public static String SINA_TOKEN = "";
	public static String SINA_SECRET = "";
	/**
	 * Holds an id string set at runtime together with the token and secret just above.
	 */
	public static String SINA_ID = "";
	/***
	 * 共通的SharedPreferences的名称
	 */
	public static final String PREFENCES_NAME = "poco";
	/**
	 * 用触文特活动传过来的数据
	 */
	public static HashMap<String, BlogData> blogdatas = new HashMap<String, BlogData>();
	/**
	 * 屏幕宽度像素
	 */
	public static int WIN_WIDTH;
	/**
	 * 屏幕高度像素
	 */
	public static int WIN_HEIGHT;
	/**
	 * 列表项宽度像素
	 */
	public static int WIN_ITEM_WIDTH;
	/**
	 * 逻辑尺寸密度
	 */
	public static float DENSITY;
	/**
	 * 物理尺寸密度
	 */
	public static int WIN_DENSITY;
	public static final int CAMERA_DEFAULT_IMAGE_QUALITY = 70;
	/**
	 * 按屏幕dpi将dip换算为像素
	 */
	public static int changeToPx(int densityDpi) {
		// Scales the argument by WIN_DENSITY / 160: with WIN_DENSITY 240 an input of 10 gives 15,
		// and with 320 it gives 20. Math.round on a double returns a long, hence the int cast.
		// Until WIN_DENSITY is assigned it stays 0, and so does the result.
		int newDensity = (int) Math.round(WIN_DENSITY * 1.0 / 160.0 * densityDpi);
		return newDensity;
	}
	/**
	 * 最新话题的总数
	 */
	public static int TOPICS_TOTAL = 0;
	/**
	 * 最新博客的总数
	 */
	public static int FINAL_BLOGS_TOTAL = 0;
	/**
	 * imagelist的总数
	 */
	public static int hotImage_total = 0;
	/**
	 * 需要传递的对象的标识字符串
	 */
	public static final String HOT_IMAGE_DATA = "hotImageData";
	/**
	 * 已保存的用户信息
	 */
	public static String USER_NAME_SAVE;
	/**
	 * Set at runtime together with USER_NAME_SAVE; null until assigned.
	 */
	public static String USER_ICON_SAVE;
	/**
	 * Also null until assigned, like the other saved user fields.
	 */
	public static String POCO_ID_SAVE;
	/**
	 * 保存最近更新时间的图片的地址
	 */
	public static String UPDATE_TIME;
	/**
	 * 推荐展示时间间隔
	 */
	public static String POCO_TAG_TIME;
	/**
	 * 是否处于直接登录阶段
	 */
	public static boolean isInDirectly = false;
	/**
	 * 编辑text是否有焦点的标识，第一次打开为true，否则为false，保存键盘隐藏
	 */
	public static boolean IS_EDITTEXT_FOCUS = true;
	/**
	 * 判断baseAcrivity是否再显示状态
	 */
	public static boolean IS_ACTIVITY_SHOW = false;
	/**
	 * Finale to Me通知
	 */
	public final static String FINALE_TO_USER_MESSAGE = "finalFlag";
	/**
	 * Mycomment to Me通知
	 */
	public final static String MYCOMMENT_TO_USER_MESSAGE = "mycommentFlag";
	/**
	 * Follow to Me通知
	 */
	public final static String FOLLOW_TO_USER_MESSAGE = "followFlag";
	/**
	 * MainView to Me通知
	 */
	public final static String MAINVIEW_TO_USER_MESSAGE = "mainViewFlag";

	/**
	 * This is a String rather than a number, so compare it with equals.
	 */
	public final static String UserMessageADID = "2191";// 消息启动activity标识
}
