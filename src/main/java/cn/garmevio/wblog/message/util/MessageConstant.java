package cn.garmevio.wblog.message.util;

import cn.garmevio.wblog.unreadnum.UnReadNumData;

/**
 * Shared state of the message centre. The unread counts of the five tabs show their tips in
 * MessageActivity and are set back to 0 when the tab is opened.
 */
public class MessageConstant {

	public static int REPLY_UNREAD_NUM = 0;//新回复数
	public static int VOTE_UNREAD_NUM = 0;//新投票数
	public static int INBOX_UNREAD_NUM = 0;//新私信数
	public static int SYSTEM_UNREAD_NUM = 0;//新@数
	public static int ATTENTION_UNREAD_NUM = 0;//新关注数

	/** The logged-in id, fallback of MessageActivity's first-entry rebuild. */
	public static String POCO_ID_SAVE;

	/** Unread counts waiting to be shown once by MessageActivity's first-entry rebuild. */
	public static UnReadNumData UNREAD_NUM_DATA;

	/** Intent extra key of BlogInfoActivity: "1" = aid/bid, "2" = item_id/item_type. */
	public static final String BLOG_INFO_SIGN = "blog_info_sign";
}
