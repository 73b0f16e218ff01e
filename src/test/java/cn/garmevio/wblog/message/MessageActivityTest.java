package cn.garmevio.wblog.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.HomeLoginA;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.StateKept;
import cn.garmevio.wblog.message.data.ReplyMessageData;
import cn.garmevio.wblog.message.util.MessageConstant;

@RunWith(AppRunner.class)
public class MessageActivityTest {

	@Rule
	public StateKept kept = new StateKept();

	/**
	 * From the start: the home asks for a's unread counts and shows their sum on the drawer; the
	 * drawer's messages item opens the message centre with a count on each tab; reading a tab clears
	 * it, and the next poll counts only what is still unread.
	 */
	@Test
	public void unreadCountsFromTheStart() throws Exception {
		Msg t = new Msg();
		t.vote(t.b);
		t.comment(t.b, "拍得不错");
		t.mail(t.b, t.a, "在吗");
		t.post(t.b, "@" + t.a.nick + " 你看");
		t.follow(t.b, t.a);
		HomeLoginA home = (HomeLoginA) App.start();
		TextView drawer = (TextView) home.findViewById(R.id.index_message_unread_text);
		App.until(() -> "5".equals(drawer.getText().toString()) && drawer.getVisibility() == View.VISIBLE);

		home.findViewById(R.id.left02).performClick();
		MessageActivity m = App.next();
		assertEquals(0, HomeLoginA.statusNum);
		for (int tip : new int[] { R.id.notify_vote_tip, R.id.notify_inbox_tip, R.id.notify_at_tip, R.id.notify_attention_tip }) {
			assertEquals("1", ((TextView) m.findViewById(tip)).getText().toString());
			assertEquals(View.VISIBLE, m.findViewById(tip).getVisibility());
		}
		Msg.tab(m, R.id.inbox_button, R.id.inbox_load_view);
		assertEquals(View.INVISIBLE, m.findViewById(R.id.notify_inbox_tip).getVisibility());

		// a minute later the home asks again: the replies (shown on opening) and the mail are read
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		App.until(() -> "3".equals(drawer.getText().toString()));
		assertEquals(0, MessageConstant.REPLY_UNREAD_NUM + MessageConstant.INBOX_UNREAD_NUM);
	}

	/** A like, a comment, a mail (with a mood tag), a mention and a follow from b are rows in a's five tabs. */
	@Test
	public void eachTabListsTheNoticesOfTheOtherAccount() throws Exception {
		Msg t = new Msg();
		t.vote(t.b);
		t.comment(t.b, "拍得不错");
		t.mail(t.b, t.a, "周末一起去拍照吗 #开心#");
		t.post(t.b, "今天的街景 @" + t.a.nick);
		t.follow(t.b, t.a);
		MessageActivity m = Msg.start();
		List<String> texts = Msg.texts(m);
		assertTrue(texts.toString(), texts.contains(t.b.nick + "    拍得不错"));
		assertTrue(texts.contains(t.photo.content));

		Msg.tab(m, R.id.invote_button, R.id.invote_load_view);
		assertTrue(Msg.texts(m).contains(t.b.nick + "    称赞了您的照片"));
		Msg.tab(m, R.id.inbox_button, R.id.inbox_load_view);
		texts = Msg.texts(m);
		// the mood tag gives way to its face, put in front
		assertTrue(texts.toString(), texts.contains(t.b.nick + "    给你的私信") && texts.contains("\uFFFC  周末一起去拍照吗 "));
		Msg.tab(m, R.id.at_button, R.id.at_load_view);
		texts = Msg.texts(m);
		assertTrue(texts.toString(), texts.contains(t.b.nick + "    发布了微博") && texts.contains("今天的街景 @" + t.a.nick));
		Msg.tab(m, R.id.attention_button, R.id.attention_load_view);
		texts = Msg.texts(m);
		assertTrue(texts.toString(), texts.contains(t.b.nick) && texts.contains("关注了您"));
	}

	/** Nothing happened to a yet: a tab shows its empty text; pulling it down brings what came since. */
	@Test
	public void anEmptyTabSaysSoUntilPulled() throws Exception {
		Msg t = new Msg();
		MessageActivity m = Msg.start();
		Msg.tab(m, R.id.inbox_button, R.id.inbox_load_view);
		assertTrue(Msg.texts(m).contains("暂无私信"));
		t.mail(t.b, t.a, "你好");
		App.pull(m.findViewById(R.id.no_inbox_listView));
		App.until(() -> m.inboxAdapter != null);
		assertTrue(Msg.texts(m).contains("你好"));
		assertFalse(Msg.texts(m).contains("暂无私信"));
	}

	/** The inbox row's dialog deletes the mail on the server (its token accepted); the last one leaves the empty text. */
	@Test
	public void deleteAPrivateMessage() throws Exception {
		Msg t = new Msg();
		State.Mail first = t.mail(t.b, t.a, "第一封");
		t.mail(t.b, t.a, "第二封");
		MessageActivity m = Msg.start();
		Msg.tab(m, R.id.inbox_button, R.id.inbox_load_view);
		assertEquals(2, m.inboxAdapter.getCount());

		// the first row is the newest mail
		Msg.list(m, R.id.inbox_listView).getChildAt(0).findViewById(R.id.inbox_item_right).performClick();
		Msg.choose(1);
		App.until(() -> "删除成功".equals(Msg.toast()));
		assertFalse(Msg.texts(m).contains("第二封"));
		synchronized (State.class) {
			assertFalse(State.mails.stream().anyMatch(x -> x.content.equals("第二封")));
			// deleted meanwhile elsewhere: the server refuses, the row stays
			State.mails.remove(first);
		}
		Msg.list(m, R.id.inbox_listView).getChildAt(0).findViewById(R.id.inbox_item_right).performClick();
		Msg.choose(1);
		App.until(() -> "删除私信失败".equals(Msg.toast()));
		assertTrue(Msg.texts(m).contains("第一封"));

		synchronized (State.class) {
			State.mails.add(first);
		}
		Msg.list(m, R.id.inbox_listView).getChildAt(0).findViewById(R.id.inbox_item_right).performClick();
		Msg.choose(1);
		App.until(() -> "私信列表为空".equals(Msg.toast()));
		assertTrue(Msg.texts(m).contains("暂无私信"));
	}

	/**
	 * A list loads two pages of 6 at first and 12 more at the end of the list; the footer goes when
	 * all are shown. The pages are kept for the day: a new reply shows only after a pull (which drops
	 * them) or on the next day (the first opening of a day drops them).
	 */
	@Test
	public void pagesAndTheDaysCache() throws Exception {
		Msg t = new Msg();
		for (int i = 1; i <= 14; i++) {
			t.comment(t.b, "评论" + i);
		}
		MessageActivity m = Msg.open();
		App.until(() -> m.replyMessageAdapter.getCount() == 12);
		ListView lv = Msg.list(m, R.id.reply_message_listView);
		assertEquals(1, lv.getFooterViewsCount());
		App.scrollToEnd(lv);
		App.until(() -> m.replyMessageAdapter.getCount() == 14);
		assertEquals(0, lv.getFooterViewsCount());
		assertEquals("评论1", ((ReplyMessageData) m.replyMessageAdapter.getItem(13)).getReplyContent());

		t.comment(t.b, "评论15");
		MessageActivity again = Msg.open();
		assertEquals("评论14", first(again));
		App.pull(again.findViewById(R.id.reply_message_listView));
		App.until(() -> "评论15".equals(first(again)));

		t.comment(t.b, "评论16");
		assertEquals("评论15", first(Msg.open()));
		File days = new File(m.getCacheDir(), "pocoPhoto/cacheTime");
		for (File day : days.listFiles()) {
			day.delete();
		}
		assertEquals("评论16", first(Msg.open()));
		assertEquals(1, days.list().length);
	}

	private static String first(MessageActivity m) {
		App.until(() -> m.replyMessageAdapter != null);
		return ((ReplyMessageData) m.replyMessageAdapter.getItem(0)).getReplyContent();
	}
}
