/*
 * Drives the message screen's replies tab from start to finish. One user answers another's comment
 * through the row's action dialog, and the test follows that answer to the post detail and its
 * comment list. It then logs in as the other user and answers back. The shared State is read under
 * a lock on State.class. The reply helper returns only after the success toast and the editor's
 * finish, so the next step sees the saved comment.
 */
package cn.garmevio.wblog.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.StateKept;
import cn.garmevio.wblog.plaza.activity.BlogOfReplyActivity;

@RunWith(AppRunner.class)
public class ReplyCommentActivityTest {

	@Rule
	public StateKept kept = new StateKept();

	/**
	 * a answers b's comment from the replies tab: the answer is under the post and a row in b's
	 * replies tab; b's answer to it from there is written as b's.
	 */
	@Test
	public void replyToACommentShowsUnderThePostAndInTheOthersReplies() throws Exception {
		Msg t = new Msg();
		t.comment(t.b, "拍得不错");
		MessageActivity m = Msg.start();
		reply(m, "谢谢夸奖");
		// The replies tab loads asynchronously, so row 0 exists only once the adapter holds the
		// comment seeded by t.comment.
		App.until(() -> m.replyMessageAdapter.getCount() == 1);

		Msg.list(m, R.id.reply_message_listView).getChildAt(0).findViewById(R.id.reply_item_right).performClick();
		// Item 0 of the row's dialog opens the post; item 1, used by reply below, opens the
		// comment editor.
		Msg.choose(0);
		MessageBlogFinal post = App.next();
		App.until(() -> post.data != null);
		// The post's reply count must already include the answer just sent.
		assertTrue(Msg.texts(post).contains("(2)"));
		post.findViewById(R.id.blog_item_reply_text).performClick();
		BlogOfReplyActivity comments = App.next();
		ListView list = (ListView) comments.findViewById(R.id.blogofreply_listView);
		App.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		assertTrue(Msg.texts(comments).contains("谢谢夸奖"));

		App.login(t.b.id);
		MessageActivity mb = Msg.open();
		assertTrue(Msg.texts(mb).contains(t.a.nick + "    谢谢夸奖"));
		reply(mb, "不客气");
		// The comment list is read under the same State.class lock the State helpers write under.
		synchronized (State.class) {
			State.Comment last = t.photo.comments.get(t.photo.comments.size() - 1);
			assertEquals("不客气", last.content);
			assertEquals(t.b.id, last.userId);
		}
	}

	/** Taps the first reply row's 回复评论 and sends text. */
	private static void reply(MessageActivity m, String text) {
		Msg.list(m, R.id.reply_message_listView).getChildAt(0).findViewById(R.id.reply_item_right).performClick();
		Msg.choose(1);
		ReplyCommentActivity r = App.next();
		((EditText) r.findViewById(R.id.content_text)).setText(text);
		r.findViewById(R.id.send_button).performClick();
		// Waiting for the editor to finish as well as the toast keeps a following reply from
		// tapping the list while the editor is still on top.
		App.until(() -> "发送成功".equals(Msg.toast()) && r.isFinishing());
	}
}
