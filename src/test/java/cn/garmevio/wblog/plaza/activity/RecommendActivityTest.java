/*
 * Tests the recommended users list reached from the plaza drawer. It pages by scrolling until
 * every user except the viewer is listed, then checks the reason text. It toggles follow on row 0,
 * reading the result both in State and in the row's data, and opens row 1's profile. When logged
 * out, the follow button shows the login dialog and leaves State.follows unchanged.
 */
package cn.garmevio.wblog.plaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.HomeUnloginA;
import cn.garmevio.wblog.HomeUnloginATest;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.StateKept;
import cn.garmevio.wblog.plaza.bean.RecommendData;
import cn.garmevio.wblog.user.UserInfoActivity;

/** Recommended users: pages of them, follow and unfollow, and a user's profile. */
@RunWith(AppRunner.class)
public class RecommendActivityTest {

	/** The plaza's drawer, 推荐. */
	private static Activity open(String id) throws Exception {
		HomeUnloginA home = FinalActivityTest.plaza(id);
		HomeUnloginATest.choose(home, 3, -1);
		return App.next();
	}

	@Rule
	public StateKept kept = new StateKept();

	@Test
	public void pagesFollowsUnfollowsAndOpensAProfile() throws Exception {
		State.User me = App.newUser("阿芳");
		// Tops State up to 13 users; if there are already that many, the loop adds none.
		for (int i = 0; State.users.size() < 13; i++) {
			State.addUser(null, "new" + i, "新人" + i, "new" + i + "@example.com", "123456", "#8D6E63");
		}
		Activity a = open(me.id);
		ListView list = a.findViewById(R.id.hot_listView);
		App.until(() -> list.getAdapter() != null);
		// Scrolling to the last row asks for the next page; the loop stops once the footer is
		// removed after the last page.
		while (list.getFooterViewsCount() > 0) {
			int shown = list.getAdapter().getCount();
			list.setSelection(shown - 1);
			App.until(() -> list.getAdapter().getCount() > shown || list.getFooterViewsCount() == 0);
		}
		// Every user except the logged-in viewer is listed.
		assertEquals(State.users.size() - 1, list.getAdapter().getCount());
		// Users with no posts and no likes show zero counts in their reason text.
		assertTrue(App.texts(a).contains("推荐理由：作品0张，获赞0次"));

		// the follow button of the first row carries the row's position as its tag
		RecommendData first = (RecommendData) list.getAdapter().getItem(0);
		list.findViewWithTag(Integer.valueOf(0)).performClick();
		// Waits for both the server's follow and the row's isFollowed flag; the second tap must
		// reverse both.
		App.until(() -> State.follows(me.id, first.getUserId()) && "1".equals(first.getIsFollowed()));
		list.findViewWithTag(Integer.valueOf(0)).performClick();
		App.until(() -> !State.follows(me.id, first.getUserId()) && "0".equals(first.getIsFollowed()));

		RecommendData second = (RecommendData) list.getAdapter().getItem(1);
		// Row 1 opens that user's profile, whose name must load.
		shadowOf(list).performItemClick(1);
		Activity profile = App.next();
		assertTrue(profile instanceof UserInfoActivity);
		App.until(() -> App.texts(profile).contains(second.getUserName()));
	}

	@Test
	public void loggedOutFollowAsksToLogIn() throws Exception {
		Activity a = open(null);
		ListView list = a.findViewById(R.id.hot_listView);
		App.until(() -> list.getAdapter() != null && list.findViewWithTag(Integer.valueOf(0)) != null);
		// Counted before the tap, so the check proves the logged-out tap wrote nothing.
		int follows = State.follows.size();
		list.findViewWithTag(Integer.valueOf(0)).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("登录", dialog.getListView().getAdapter().getItem(0));
		assertEquals(follows, State.follows.size());
	}
}
