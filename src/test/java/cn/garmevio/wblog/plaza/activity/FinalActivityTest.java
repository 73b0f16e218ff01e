/*
 * Tests the photo detail screen and holds helpers other plaza tests reuse. plaza reaches the home
 * grid logged in or out, and newest switches it to the newest-first view. open taps a grid cell
 * and waits until the post's content shows, and comment publishes through a comment screen. The
 * tests cover like, unlike, the voters list, and a comment whose result returns to the detail.
 * They also cover fling paging between neighbouring posts, the login dialog that replaces every
 * action when logged out, and the comment path for type-3 posts.
 */
package cn.garmevio.wblog.plaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.HomeLoginA;
import cn.garmevio.wblog.HomeUnloginA;
import cn.garmevio.wblog.HomeUnloginATest;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.StateKept;
import cn.garmevio.wblog.plaza.util.Constant;
import cn.garmevio.wblog.user.LoginActivity;

/** The photo detail: its post, paging by fling, likes, the voters and the comments. */
@RunWith(AppRunner.class)
public class FinalActivityTest {
	@Rule
	public StateKept kept = new StateKept();

	/** The plaza from the app's start, logged in as id (null: logged out): logged in, the home's bottom bar switches to it. */
	static HomeUnloginA plaza(String id) throws Exception {
		// The login is set before the app starts because the start activity depends on it: a
		// HomeLoginA when logged in, a HomeUnloginA otherwise.
		App.login(id);
		Activity a = App.start();
		if (a instanceof HomeLoginA) {
			// The bottom bar's button may not exist yet right after start.
			App.until(() -> a.findViewById(R.id.index_rbtn_sub) != null);
			a.findViewById(R.id.index_rbtn_sub).performClick();
			return App.loaded(App.next());
		}
		return App.loaded((HomeUnloginA) a);
	}

	/** The plaza's 新图 from the start: the newest post is its first cell. */
	static HomeUnloginA newest(String id) throws Exception {
		HomeUnloginA home = plaza(id);
		HomeUnloginATest.choose(home, 1, 0);
		State.Post last = State.posts.get(State.posts.size() - 1);
		// Ready only when the adapter's first item is the last post in State.posts, so cell 0 is
		// that post.
		App.until(() -> !home.mHotImageAdapter.mHotImageDatas.isEmpty()
				&& last.id.equals(home.mHotImageAdapter.mHotImageDatas.get(0).getId()));
		return App.loaded(home);
	}

	/** Taps cell pos of the plaza's grid: the photo's detail. */
	static FinalActivity open(HomeUnloginA home, int pos) {
		GridView grid = home.findViewById(R.id.gridView1);
		// The tapped position and the row id are both pos.
		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		return shown(App.next(), post(home, pos));
	}

	static State.Post post(HomeUnloginA home, int pos) {
		// Maps a grid position back to its State post through the adapter item's id.
		return State.post(home.mHotImageAdapter.mHotImageDatas.get(pos).getId());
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
		// Requiring both the emptied input and the text in the list means the publish finished and
		// the list reloaded.
		App.until(() -> input.length() == 0 && App.texts(reply).contains(text));
	}

	@Test
	public void likeUnlikeVotersAndComment() throws Exception {
		State.User me = App.newUser("光光");
		HomeUnloginA home = plaza(me.id);
		State.Post p = post(home, 0);
		// Counts taken before any action, so the later assertions are relative to the seeded data.
		int votes = p.votes.size(), replies = p.comments.size();
		// the detail reads the login from POCOer itself, not only from the copy the plaza made
		// (gone when the process was restarted under the detail)
		Constant.POCO_ID_SAVE = null;
		FinalActivity a = open(home, 0);
		// The title is position plus one over the grid's item count, so cell 0 reads 1/N.
		assertEquals("1/" + home.mHotImageAdapter.getCount(), App.text(a, R.id.titleText));
		assertTrue(App.texts(a).contains(State.user(p.userId).nick));
		assertEquals("(" + replies + ")", App.text(a, R.id.blog_item_reply_text));

		// Like, unlike, then like again: the count text and the server's vote list must follow
		// each tap.
		a.findViewById(R.id.blog_item_vote).performClick();
		App.until(() -> App.text(a, R.id.blog_item_vote_text).equals("(" + (votes + 1) + ")"));
		assertTrue(p.votes.stream().anyMatch(v -> v.userId.equals(me.id)));
		a.findViewById(R.id.blog_item_vote).performClick();
		App.until(() -> App.text(a, R.id.blog_item_vote_text).equals("(" + votes + ")"));
		assertEquals(votes, p.votes.size());
		a.findViewById(R.id.blog_item_vote).performClick();
		App.until(() -> p.votes.size() == votes + 1);

		// The vote count text opens the voters list, where the new like's user must appear.
		a.findViewById(R.id.blog_item_vote_text).performClick();
		Activity voters = App.next();
		App.until(() -> App.texts(voters).contains("光光"));

		a.findViewById(R.id.blog_item_reply).performClick();
		// Peeked, not taken, so App.next can still open it while the intent is kept as the request
		// for receiveResult.
		Intent toReply = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		Activity reply = App.next();
		comment(reply, "光线真不错");
		assertEquals("光线真不错", p.comments.get(p.comments.size() - 1).content);
		// Code 2 is what the comment screen sets after publishing; delivering it with its intent
		// updates the detail's count.
		assertEquals(2, shadowOf(reply).getResultCode());
		shadowOf(a).receiveResult(toReply, 2, shadowOf(reply).getResultIntent());
		assertEquals("(" + (replies + 1) + ")", App.text(a, R.id.blog_item_reply_text));
	}

	private static void fling(Activity a, float fromX, float toX) {
		// One time base with 20 ms steps makes a quick down-move-up gesture along y = 200, which
		// the scroll view turns into a page change.
		long t = SystemClock.uptimeMillis();
		android.view.View v = a.findViewById(R.id.myScrollView);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	@Test
	public void flingTurnsToNextAndPrevious() throws Exception {
		HomeUnloginA home = plaza(null);
		FinalActivity first = open(home, 0);
		// Left to right on the first cell does not close the detail.
		fling(first, 40, 280);
		assertTrue(!first.isFinishing());
		// Right to left closes this detail and opens the next post, cell 1.
		fling(first, 280, 40);
		assertTrue(first.isFinishing());
		FinalActivity second = shown(App.next(), post(home, 1));
		assertEquals("2/" + home.mHotImageAdapter.getCount(), App.text(second, R.id.titleText));
		fling(second, 40, 280);
		// Flinging back from the second post opens cell 0 again, titled 1/N.
		assertEquals("1/" + home.mHotImageAdapter.getCount(), App.text(shown(App.next(), post(home, 0)), R.id.titleText));
	}

	@Test
	public void loggedOutGetsTheLoginPromptInsteadOfLikeOrComment() throws Exception {
		HomeUnloginA home = plaza(null);
		State.Post p = post(home, 0);
		int votes = p.votes.size();
		FinalActivity a = open(home, 0);
		// Each of the four controls must show the dialog whose first item is 登录; none may start an
		// activity or add a vote.
		for (int id : new int[] { R.id.blog_item_vote, R.id.blog_item_reply, R.id.blog_item_vote_text, R.id.blog_item_icon }) {
			a.findViewById(id).performClick();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("登录", dialog.getListView().getAdapter().getItem(0));
			dialog.dismiss();
		}
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(votes, p.votes.size());
		a.findViewById(R.id.blog_item_vote).performClick();
		// Choosing 登录 starts LoginActivity and finishes the detail.
		shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(0);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** A hot/activity image (type 3) has its own detail, comment list and comment path. */
	@Test
	public void hotImageCommentsGoThroughTheHotImagePaths() throws Exception {
		// blogType 3 sends this post through the hot-image detail and comment path, and as the
		// last post added it lands in cell 0.
		State.Post p = State.addPost("10001", "活动的一张", State.posts.get(2).imageUrl, 6, State.now());
		p.blogType = "3";
		FinalActivity a = open(newest("10003"), 0);
		a.findViewById(R.id.blog_item_reply).performClick();
		Activity reply = App.next();
		comment(reply, "活动照片");
		// The comment is credited to the logged-in user 10003.
		assertEquals("10003", p.comments.get(p.comments.size() - 1).userId);
	}
}
