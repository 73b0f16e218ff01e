package cn.garmevio.wblog.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.stub.Images;
import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.message.util.MessageConstant;

/**
 * The two accounts of the message tests (new users each time, as the stand-in's state lives as
 * long as the JVM), the actions of one that make notices for the other, and the taps on the
 * message centre.
 */
class Msg {

	final State.User a, b;
	final State.Post photo;

	/** a (logged in) with one photo post, and b. */
	Msg() throws Exception {
		App.server();
		String n = State.newId();
		a = App.newUser("小A" + n);
		b = App.newUser("小B" + n);
		synchronized (State.class) {
			photo = State.addPost(a.id, "我的照片" + n, Images.solid("mp" + n, "#FB8C00", 160, 160), -1, State.now() - 60000);
		}
		App.login(a.id);
		MessageConstant.REPLY_UNREAD_NUM = MessageConstant.VOTE_UNREAD_NUM = MessageConstant.INBOX_UNREAD_NUM = 0;
		MessageConstant.SYSTEM_UNREAD_NUM = MessageConstant.ATTENTION_UNREAD_NUM = 0;
	}

	State.Comment comment(State.User by, String text) {
		synchronized (State.class) {
			State.Comment c = new State.Comment();
			c.id = State.newId();
			c.userId = by.id;
			c.content = text;
			c.time = State.now();
			photo.comments.add(c);
			return c;
		}
	}

	void vote(State.User by) {
		synchronized (State.class) {
			State.Vote v = new State.Vote();
			v.userId = by.id;
			v.time = State.now();
			photo.votes.add(v);
		}
	}

	State.Post post(State.User by, String text) {
		synchronized (State.class) {
			return State.addPost(by.id, text, "", -1, State.now());
		}
	}

	State.Mail mail(State.User from, State.User to, String text) {
		synchronized (State.class) {
			State.Mail m = new State.Mail();
			m.id = State.newId();
			m.from = from.id;
			m.to = to.id;
			m.title = "给你的私信";
			m.content = text;
			m.time = State.now();
			State.mails.add(m);
			return m;
		}
	}

	void follow(State.User from, State.User to) {
		synchronized (State.class) {
			State.setFollow(from.id, to.id, true);
		}
	}

	/** The message centre from the start: the logged-in home (once it has the unread counts), its drawer's messages item. */
	static MessageActivity start() throws Exception {
		MessageConstant.UNREAD_NUM_DATA = null;
		Activity home = App.start();
		App.until(() -> MessageConstant.UNREAD_NUM_DATA != null);
		home.findViewById(cn.garmevio.wblog.R.id.left02).performClick();
		MessageActivity m = App.next();
		App.until(() -> m.findViewById(cn.garmevio.wblog.R.id.reply_message_load_view).getVisibility() == View.GONE);
		return m;
	}

	/** The message centre, with the Intent the drawer's messages item starts it with. */
	static MessageActivity open() {
		MessageActivity m = (MessageActivity) App.launch(MessageActivity.class);
		App.until(() -> m.findViewById(cn.garmevio.wblog.R.id.reply_message_load_view).getVisibility() == View.GONE);
		return m;
	}

	/** Taps a tab and waits for its first load. */
	static void tab(MessageActivity m, int button, int loadView) {
		m.findViewById(button).performClick();
		App.until(() -> m.findViewById(loadView).getVisibility() == View.GONE);
	}

	/** The list inside a tab's BlogRefreshListView. */
	static ListView list(Activity a, int id) {
		return ((cn.garmevio.blog.util.BlogRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Taps the item of the dialog that a row opened. */
	static void choose(int item) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(d).clickOnItem(item);
	}

	/** What the screen shows once it has drawn (a frame of the paused looper's clock). */
	static java.util.List<String> texts(Activity a) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		return App.texts(a);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
