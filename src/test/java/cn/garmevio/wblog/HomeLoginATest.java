package cn.garmevio.wblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.garmevio.blog.bean.Blog;
import cn.garmevio.blog.bean.Db;
import cn.garmevio.blog.bean.Send;
import cn.garmevio.blog.util.BlogRefreshListView;
import cn.garmevio.stub.State;
import cn.garmevio.wblog.blog.SendProcessA;
import cn.garmevio.wblog.plaza.activity.RecommendActivity;
import cn.garmevio.wblog.user.UserInfoActivity;

/** The logged-in home's followed-posts list, its refresh and load more, the empty list, the unsent tip. */
@RunWith(AppRunner.class)
public class HomeLoginATest {
	@Rule
	public StateKept kept = new StateKept();

	public static HomeLoginA home(String pocoId) throws Exception {
		App.login(pocoId);
		Activity a = App.start();
		assertTrue(a instanceof HomeLoginA);
		return (HomeLoginA) a;
	}

	/**
	 * The first refresh list found depth first under v.
	 */
	static BlogRefreshListView list(View v) {
		return App.find(v, BlogRefreshListView.class);
	}

	static List<String> shown(Activity home) {
		List<String> ids = new ArrayList<String>();
		ListView lv = list(home.getWindow().getDecorView()).getRefreshableView();
		// With no adapter yet, shown() is empty and App.until keeps waiting; items that are not
		// Blog are skipped.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) instanceof Blog) {
				ids.add(((Blog) lv.getAdapter().getItem(i)).getId());
			}
		}
		return ids;
	}

	/** The posts of me and of those I follow, newest first. */
	static List<String> feed(String me) {
		// Own posts count as well as followed users' posts.
		return HomeUnloginATest.newestFirst(p -> p.userId.equals(me) || State.follows(me, p.userId));
	}

	@Test
	public void followedPostsNewestFirstThenPullAndLoadMore() throws Exception {
		HomeLoginA home = home("10001");
		App.until(() -> shown(home).equals(feed("10001").subList(0, 10)));
		// More than ten posts exist, so the end of the list has older posts to load.
		assertTrue(feed("10001").size() > 10);
		ListView lv = list(home.getWindow().getDecorView()).getRefreshableView();
		View row = lv.getChildAt(0);
		Blog first = (Blog) lv.getAdapter().getItem(0);
		assertEquals(State.user(first.getUserId()).nick, ((TextView) row.findViewById(R.id.blog_item_name)).getText().toString());
		assertEquals(first.getContent(), ((TextView) row.findViewById(R.id.blog_list_content)).getText().toString());

		State.Post other, followed;
		synchronized (State.class) {
			other = State.addPost("10003", "没关注的人", "", -1, State.now());
			followed = State.addPost("10002", "刚发的 @大伟 http://example.com/x", "", -1, State.now());
		}
		BlogRefreshListView pulled = list(home.getWindow().getDecorView());
		App.pull(pulled);
		// The page stays at ten after the refresh, with the new followed post first.
		App.until(() -> !pulled.isRefreshing() && shown(home).size() == 10 && shown(home).get(0).equals(followed.id));
		assertTrue(!shown(home).contains(other.id));
		// the @name opens the user's profile, the link the browser
		TextView text = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.blog_list_content);
		assertEquals("刚发的 @大伟 点此查看", text.getText().toString());
		// The spans come in text order: the @name first, then the link shown as the replacement
		// text.
		ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
		links[0].onClick(text);
		assertEquals(UserInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The mention resolves to user 10003.
		assertEquals("10003", UserInfoActivity.UserID);
		links[1].onClick(text);
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.com/x", browser.getDataString());
		// scrolled to the end, the older posts follow
		lv.setSelection(shown(home).size() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		App.until(() -> shown(home).equals(feed("10001")));
	}

	@Test
	public void emptyListLeadsToRecommendedUsersAndShowsWhomOneFollowsThen() throws Exception {
		// A new user with no posts and no follows, so the list starts empty and shows the button.
		State.User fresh = App.newUser("新人");
		HomeLoginA home = home(fresh.id);
		View none = home.findViewById(R.id.blog_follow_none_btn);
		App.until(() -> none.isShown());
		none.performClick();
		ShadowActivity.IntentForResult recommend = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(RecommendActivity.class.getName(), recommend.intent.getComponent().getClassName());
		synchronized (State.class) {
			// The follow is set in State directly; the cancelled result that follows still has to
			// make the home reload and hide the button.
			State.setFollow(fresh.id, "10003", true);
		}
		shadowOf(home).receiveResult(recommend.intent, Activity.RESULT_CANCELED, null);
		App.until(() -> shown(home).equals(feed(fresh.id)) && !none.isShown());
	}

	@Test
	public void unsentPostsTipResendsOrDeletesThem() throws Exception {
		// Two unsent posts are stored before the home starts, so the tip counts 2.
		Db.SendDb db = new Db.SendDb(RuntimeEnvironment.getApplication());
		db.open(true);
		for (String text : new String[] { "第一条", "第二条" }) {
			Send s = new Send();
			s.setText(text);
			s.setTypePoco(true);
			db.insert(s);
		}
		db.close();
		HomeLoginA home = home("10001");
		TextView tip = (TextView) home.findViewById(R.id.senderror_show);
		assertEquals("您有2条记录未发送成功", tip.getText().toString());
		home.findViewById(R.id.senderror_send).performClick();
		assertTrue(!tip.isShown());
		List<String> resent = new ArrayList<String>();
		// Drains every started activity; each must be SendProcessA carrying its Send under "data".
		for (Intent send; (send = shadowOf(home).getNextStartedActivity()) != null;) {
			assertEquals(SendProcessA.class.getName(), send.getComponent().getClassName());
			resent.add(((Send) send.getSerializableExtra("data")).getText());
		}
		// Sorted, as the order of sending is not checked.
		resent.sort(null);
		assertEquals(java.util.Arrays.asList("第一条", "第二条"), resent);
		db.open(false);
		// After resending, queryAll finds no rows and returns null.
		assertEquals(null, db.queryAll());
		db.close();
	}
}
