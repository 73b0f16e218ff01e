/*
 * Shared constants and static flags between screens: notification id, extra key, refresh flags.
 */
package cn.garmevio.blog.util;

public class QExtra {
	public static final int NOTIF_ID_SEND = 1;

	public static final String EXTRA_REPLY_COUNT = "replyCount";

	public static boolean isSendNewBlog = false;
	public static boolean isRefreshMyBlogs = false;
}
