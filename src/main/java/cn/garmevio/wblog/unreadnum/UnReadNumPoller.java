package cn.garmevio.wblog.unreadnum;

import android.app.Activity;
import android.os.Handler;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;

import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.blog.util.QUtil;
import cn.garmevio.wblog.HomeLoginA;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.message.util.MessageConstant;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 未读消息数: asks the server for the logged-in user's (POCOer/POCOID) unread counts at once and then
 * every minute, while the activity that started it (the logged-in home) is not finishing.
 * GET mypoco/mtmpfile/MobileAPI/Message/unread_num.php?uid=
 * <root><result>0000</result><status>replies</status><vote>likes</vote><inbox>private messages</inbox>
 * <atme>@-mentions</atme><fans>new followers</fans></root>
 * A count is what came after the tab was last read (the message lists are read with reset=1). The
 * counts go to MessageConstant (the tab tips of MessageActivity) and UNREAD_NUM_DATA, and their sum to
 * HomeLoginA.statusNum, shown on the drawer's index_message_unread_text.
 */
public class UnReadNumPoller {

	private static final long PERIOD = 60 * 1000;

	public static void start(final Activity act) {
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				if (act.isFinishing()) {
					return;
				}
				final String uid = QUtil.getPocoId(act);
				if (uid != null) {
					new Thread() {
						public void run() {
							try {
								final UnReadNumData data = getUnReadNum(uid);
								if (data != null) {
									handler.post(new Runnable() {
										public void run() {
											show(act, data);
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
				handler.postDelayed(this, PERIOD);
			}
		});
	}

	/** The counts, or null when the server refuses (result other than 0000). */
	public static UnReadNumData getUnReadNum(String uid) throws Exception {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", uid);
		InputStream is = HttpManager.executeGet(UrlMatchUtil.matchUrl("mypoco/mtmpfile/MobileAPI/Message/unread_num.php?", param));
		UnReadNumData data = new UnReadNumData();
		String result = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
		parser.setInput(is, "UTF-8");
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
			if (eventType != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("result".equals(name)) {
				result = parser.nextText();
			} else if ("status".equals(name)) {
				data.setStatus(parser.nextText());
			} else if ("vote".equals(name)) {
				data.setVote(parser.nextText());
			} else if ("inbox".equals(name)) {
				data.setInbox(parser.nextText());
			} else if ("atme".equals(name)) {
				data.setAtme(parser.nextText());
			} else if ("fans".equals(name)) {
				data.setFans(parser.nextText());
			}
		}
		} finally {
			is.close();
		}
		return "0000".equals(result) ? data : null;
	}

	private static void show(Activity act, UnReadNumData data) {
		MessageConstant.REPLY_UNREAD_NUM = toInt(data.getStatus());
		MessageConstant.VOTE_UNREAD_NUM = toInt(data.getVote());
		MessageConstant.INBOX_UNREAD_NUM = toInt(data.getInbox());
		MessageConstant.SYSTEM_UNREAD_NUM = toInt(data.getAtme());
		MessageConstant.ATTENTION_UNREAD_NUM = toInt(data.getFans());
		MessageConstant.UNREAD_NUM_DATA = data;
		HomeLoginA.statusNum = MessageConstant.REPLY_UNREAD_NUM + MessageConstant.VOTE_UNREAD_NUM + MessageConstant.INBOX_UNREAD_NUM
				+ MessageConstant.SYSTEM_UNREAD_NUM + MessageConstant.ATTENTION_UNREAD_NUM;
		View unread = act.findViewById(R.id.index_message_unread_text);
		if (unread instanceof TextView) {
			((TextView) unread).setText(String.valueOf(HomeLoginA.statusNum));
			unread.setVisibility(HomeLoginA.statusNum > 0 ? View.VISIBLE : View.GONE);
		}
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
