/*
 * Tests sending private mail. One test answers a seeded mail from the inbox row's dialog, then
 * logs in as the sender and finds the answer in their inbox. The other test opens the send action
 * from a profile and checks the editor's length rule at 0, 141 and 140 characters. Each accepted
 * send is confirmed by the 发送成功 toast, and the stored mail is counted in State under its class
 * lock.
 */
package cn.garmevio.wblog.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.StateKept;
import cn.garmevio.wblog.user.UserInfoActivity;

@RunWith(AppRunner.class)
public class SendMessageActivityTest {

	@Rule
	public StateKept kept = new StateKept();

	/** a answers b's mail from the inbox row's dialog; the answer is a row in b's inbox. */
	@Test
	public void answerFromTheInboxShowsInTheOthersInbox() throws Exception {
		Msg t = new Msg();
		t.mail(t.b, t.a, "在吗");
		MessageActivity m = Msg.start();
		// Switches to the inbox tab before reading its list; row 0 is the mail seeded above.
		Msg.tab(m, R.id.inbox_button, R.id.inbox_load_view);
		Msg.list(m, R.id.inbox_listView).getChildAt(0).findViewById(R.id.inbox_item_right).performClick();
		Msg.choose(0);
		SendMessageActivity s = App.next();
		((EditText) s.findViewById(R.id.content_text)).setText("在的，周六见");
		s.findViewById(R.id.send_button).performClick();
		App.until(() -> "发送成功".equals(Msg.toast()));
		assertTrue(s.isFinishing());

		App.login(t.b.id);
		MessageActivity mb = Msg.open();
		Msg.tab(mb, R.id.inbox_button, R.id.inbox_load_view);
		// The row header is the sender's nick, four spaces, then the label, asserted exactly as
		// the app writes it.
		assertTrue(Msg.texts(mb).contains(t.a.nick + "    给你的私信"));
		assertTrue(Msg.texts(mb).contains("在的，周六见"));
	}

	/** From b's profile: 1 to 140 characters go, others stay with a word. */
	@Test
	public void fromAProfileOnlyOneTo140Characters() throws Exception {
		Msg t = new Msg();
		// These static fields choose whose profile UserInfoActivity shows, so they must be set
		// before the launch.
		UserInfoActivity.ismyinfo = false;
		UserInfoActivity.UserID = t.b.id;
		Activity profile = App.launch(UserInfoActivity.class);
		App.until(() -> profile.findViewById(R.id.sendsslay) != null);
		profile.findViewById(R.id.sendsslay).performClick();
		SendMessageActivity s = App.next();
		EditText text = (EditText) s.findViewById(R.id.content_text);
		s.findViewById(R.id.send_button).performClick();
		assertEquals("您还没输入任何内容", Msg.toast());
		// new char[141] holds 141 NUL characters and replace turns each into 字, giving a string
		// one past the limit.
		text.setText(new String(new char[141]).replace('\0', '字'));
		s.findViewById(R.id.send_button).performClick();
		assertEquals("您输入的内容字数大于140字", Msg.toast());
		// Exactly 140 characters is the longest input that must be accepted.
		text.setText(new String(new char[140]).replace('\0', '字'));
		s.findViewById(R.id.send_button).performClick();
		App.until(() -> "发送成功".equals(Msg.toast()));
		synchronized (State.class) {
			// Counts only mails from a to b that are 140 long, so the two rejected attempts must
			// have stored nothing and the last exactly one.
			assertEquals(1, State.mails.stream().filter(x -> x.from.equals(t.a.id) && x.to.equals(t.b.id) && x.content.length() == 140).count());
		}
	}
}
