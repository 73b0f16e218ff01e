package cn.garmevio.wblog.plaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.plaza.bean.HotImageData;
import cn.garmevio.wblog.plaza.util.Constant;
import cn.garmevio.wblog.user.LoginActivity;

/** The photo detail: its post, paging by fling, likes, the voters and the comments. */
@RunWith(AppRunner.class)
public class FinalActivityTest {

	/** Logs in as LoginActivity does (null: logged out, as the plaza leaves it). */
	static void login(String id) {
		RuntimeEnvironment.getApplication().getSharedPreferences("POCOer", 0).edit().putString("POCOID", id).commit();
		Constant.POCO_ID_SAVE = id == null ? "0" : id;
	}

	/** The detail of cell pos of a grid of these posts, opened with the Intent that HomeUnloginA builds. */
	static FinalActivity open(int pos, State.Post... posts) throws Exception {
		App.server();
		ArrayList<HotImageData> grid = new ArrayList<HotImageData>();
		for (State.Post p : posts) {
			HotImageData d = new HotImageData();
			d.setId(p.id);
			d.setUserId(p.userId);
			d.setImageId(p.id);
			d.setImageUrl(p.imageUrl);
			d.setBlogType(p.blogType);
			grid.add(d);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalActivity.class);
		intent.putExtra("hotImageData", grid);
		intent.putExtra("itemDatas", new Parcelable[grid.size()]);
		intent.putExtra("POSITION", pos);
		intent.putExtra("isFirst", true);
		return shown((FinalActivity) App.launch(intent), posts[pos]);
	}

	static FinalActivity shown(FinalActivity a, State.Post p) {
		App.until(() -> App.texts(a).contains(p.content));
		return a;
	}

	/** Writes and publishes a comment; the list reloads with it and the input empties. */
	static void comment(Activity reply, String text) {
		EditText input = reply.findViewById(R.id.editText1);
		input.setText(text);
		reply.findViewById(R.id.blog_publish).performClick();
		App.until(() -> input.length() == 0 && App.texts(reply).contains(text));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Before
	public void server() throws Exception {
		App.server();
	}

	private static State.Post post(int i) {
		return State.posts.get(i);
	}

	@Test
	public void likeUnlikeVotersAndComment() throws Exception {
		State.User me = State.addUser(null, "guang", "光光", "guang@example.com", "123456", "#795548");
		login(me.id);
		State.Post p = post(5);
		int votes = p.votes.size(), replies = p.comments.size();
		FinalActivity a = open(0, p, post(6));
		assertTrue(App.texts(a).contains(State.user(p.userId).nick));
		assertEquals("(" + replies + ")", text(a, R.id.blog_item_reply_text));

		a.findViewById(R.id.blog_item_vote).performClick();
		App.until(() -> text(a, R.id.blog_item_vote_text).equals("(" + (votes + 1) + ")"));
		assertTrue(p.votes.stream().anyMatch(v -> v.userId.equals(me.id)));
		a.findViewById(R.id.blog_item_vote).performClick();
		App.until(() -> text(a, R.id.blog_item_vote_text).equals("(" + votes + ")"));
		assertEquals(votes, p.votes.size());
		a.findViewById(R.id.blog_item_vote).performClick();
		App.until(() -> p.votes.size() == votes + 1);

		a.findViewById(R.id.blog_item_vote_text).performClick();
		Activity voters = App.next();
		App.until(() -> App.texts(voters).contains("光光"));

		a.findViewById(R.id.blog_item_reply).performClick();
		Intent toReply = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		Activity reply = App.next();
		comment(reply, "光线真不错");
		assertEquals("光线真不错", p.comments.get(p.comments.size() - 1).content);
		assertEquals(2, shadowOf(reply).getResultCode());
		shadowOf(a).receiveResult(toReply, 2, shadowOf(reply).getResultIntent());
		assertEquals("(" + (replies + 1) + ")", text(a, R.id.blog_item_reply_text));
	}

	private static void fling(Activity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		android.view.View v = a.findViewById(R.id.myScrollView);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	@Test
	public void flingTurnsToNextAndPrevious() throws Exception {
		login(null);
		FinalActivity first = open(0, post(1), post(2));
		fling(first, 280, 40);
		assertTrue(first.isFinishing());
		FinalActivity second = shown(App.next(), post(2));
		assertEquals("2/2", text(second, R.id.titleText));
		fling(second, 280, 40);
		assertTrue(!second.isFinishing());
		fling(second, 40, 280);
		assertEquals("1/2", text(shown(App.next(), post(1)), R.id.titleText));
	}

	@Test
	public void loggedOutGetsTheLoginPromptInsteadOfLikeOrComment() throws Exception {
		login(null);
		State.Post p = post(3);
		int votes = p.votes.size();
		FinalActivity a = open(0, p);
		for (int id : new int[] { R.id.blog_item_vote, R.id.blog_item_reply, R.id.blog_item_vote_text, R.id.blog_item_icon }) {
			a.findViewById(id).performClick();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("登录", dialog.getListView().getAdapter().getItem(0));
			dialog.dismiss();
		}
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(votes, p.votes.size());
		a.findViewById(R.id.blog_item_vote).performClick();
		shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(0);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** A hot/activity image (type 3) has its own detail, comment list and comment path. */
	@Test
	public void hotImageCommentsGoThroughTheHotImagePaths() throws Exception {
		login("10003");
		State.Post p = post(7);
		p.blogType = "3";
		FinalActivity a = open(0, p);
		a.findViewById(R.id.blog_item_reply).performClick();
		Activity reply = App.next();
		comment(reply, "活动照片");
		assertEquals("10003", p.comments.get(p.comments.size() - 1).userId);
	}
}
