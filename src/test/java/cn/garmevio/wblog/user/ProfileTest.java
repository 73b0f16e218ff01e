/*
 * Tests UserInfoActivity and the screens it opens: follow lists, the works tabs, one work, and the
 * avatar change. user(n) seeds a fresh account with n posts, and loggedIn makes it the current
 * user. profile sets the activity's statics, builds it, and waits until loading ends, so it must
 * run after the data it shows exists. posts, postId and started read back what a test needs. Each
 * of these helpers reads or writes the shared State that the stub server answers from.
 */
package cn.garmevio.wblog.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.garmevio.blog.util.BlogRefreshListView;
import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.SplashActivity;
import cn.garmevio.wblog.StateKept;
import cn.garmevio.wblog.camera.CameraTest;
import cn.garmevio.wblog.message.BlogInfoActivity;
import cn.garmevio.wblog.user.other.FollowActivity;
import cn.garmevio.wblog.user.totalblog.ProductionActivity;
import cn.garmevio.wblog.user.totalblog.ProductionInfoActivity;

/** The profile, its follow button, follow lists, works and avatar. */
@RunWith(AppRunner.class)
public class ProfileTest {
	@Rule
	public StateKept kept = new StateKept();

	/** 2013-05-20 12:00 local time: every post of a test user falls on one day. */
	static final long DAY = java.sql.Timestamp.valueOf("2013-05-20 12:00:00").getTime();

	/** A new account with n posts (one a minute, newest first "帖子0"). */
	static State.User user(int n) {
		// Holds the State class lock while adding, so code that also locks State sees the user and
		// all its posts together.
		synchronized (State.class) {
			State.User u = App.newUser("用户" + State.newId());
			// Posts are added oldest first, post i dated i minutes before DAY. For n=3, 帖子2 is at
			// DAY−2 min, 帖子1 at DAY−1 min and 帖子0 at DAY. Even i carry the user's icon as their
			// image and odd i have none, so user(13) gives 7 photo posts and 6 text posts.
			for (int i = n - 1; i >= 0; i--) {
				State.addPost(u.id, "帖子" + i, i % 2 == 0 ? u.icon : "", i == 0 ? 10 : 1, DAY - i * 60000L);
			}
			return u;
		}
	}

	static void loggedIn(String id) {
		App.login(id);
		// The splash flag is set alongside the login, as the app expects for a logged-in user.
		SplashActivity.hasuser = 1;
	}

	/** The profile of uid as the callers open it (the static UserID, then a plain Intent). */
	static ActivityController<UserInfoActivity> profile(String uid) {
		// The activity reads these statics rather than Intent extras, so they must be set before
		// it is built.
		UserInfoActivity.ismyinfo = false;
		UserInfoActivity.UserID = uid;
		ActivityController<UserInfoActivity> c = Robolectric.buildActivity(UserInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)).setup();
		UserInfoActivity a = c.get();
		// The wait also needs a non-empty list, so the profiled user must have at least one post.
		App.until(() -> a.findViewById(R.id.progressbar).getVisibility() == View.GONE && !a.listAdapter.isEmpty());
		return c;
	}

	/**
	 * Each adapter row is one day (BlogTimeBean); summing its blogs counts the posts shown. For
	 * example, 1 row holding 12 blogs gives 12.
	 */
	static int posts(UserInfoListAdapter adapter) {
		int n = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			n += ((BlogTimeBean) adapter.getItem(i)).getBlogs().size();
		}
		return n;
	}

	/**
	 * Returns the first post by uid with that exact text, or null if none.
	 */
	static String postId(String uid, String content) {
		for (State.Post p : State.posts) {
			if (p.userId.equals(uid) && p.content.equals(content)) {
				return p.id;
			}
		}
		return null;
	}

	/**
	 * Takes the next started activity off the application's queue, so each call consumes one.
	 */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void ownProfileShowsDataAndPostsPageByPageToTheEnd() {
		State.User me = user(14);
		// Post 帖子1 gets text with an @mention and a link, to check that the grid shows it as
		// written.
		String words = "看 @" + me.nick + " 拍的 http://example.com/p";
		synchronized (State.class) {
			State.post(postId(me.id, "帖子1")).content = words;
		}
		loggedIn(me.id);
		UserInfoActivity a = profile(me.id).get();
		assertEquals(me.nick, App.text(a, R.id.userinfotitle));
		assertEquals(View.VISIBLE, a.findViewById(R.id.updateuserinfo).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.mmlay).getVisibility());
		assertEquals("14", App.text(a, R.id.userblog));
		assertEquals("1", App.text(a, R.id.userfoodblog));
		// All 14 posts fall on one day, so there is one row; the first page holds 12 of them.
		assertEquals(1, a.listAdapter.getCount()); // one day
		assertEquals(12, posts(a.listAdapter));
		assertEquals("帖子0", ((BlogTimeBean) a.listAdapter.getItem(0)).getBlogs().get(0).getContent());
		GridView day = (GridView) a.listAdapter.getView(0, null, null).findViewById(R.id.gv);
		// Grid position 1 is 帖子1, the second newest.
		assertEquals(words, ((TextView) day.getAdapter().getView(1, null, day).findViewById(R.id.facetext)).getText().toString());
		assertEquals(me.icon, a.getSharedPreferences("POCOer", 0).getString("POCOUserIcon", null));

		ListView list = ((BlogRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
		// Two scrolls to the end load the remaining 2 posts into the same day row and set
		// lastDATA.
		for (int page = 0; page < 2; page++) {
			App.scrollToEnd(list);
			App.until(() -> !a.loading);
		}
		assertEquals("the last page joins the same day", 1, a.listAdapter.getCount());
		assertEquals(14, posts(a.listAdapter));
		assertTrue(a.lastDATA);
	}

	@Test
	public void anotherProfileFollowAndUnfollowAndTheFollowLists() {
		// me has no posts; other has 3 so that profile() can finish loading.
		State.User me = user(0), other = user(3);
		List<State.User> fans = new ArrayList<State.User>();
		synchronized (State.class) {
			for (int i = 0; i < 11; i++) {
				State.User f = user(0);
				State.setFollow(f.id, other.id, true);
				// Each fan is inserted at the front, so fans.get(0) is the last one made and is
				// expected as the first row, newest first.
				fans.add(0, f);
			}
			// This follow makes other's following list hold exactly one user, me.
			State.setFollow(other.id, me.id, true);
		}
		loggedIn(me.id);
		UserInfoActivity a = profile(other.id).get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.mmlay).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.updateuserinfo).getVisibility());
		assertEquals("粉丝    11", App.text(a, R.id.lay02));
		// The trailing spaces are part of the label the activity sets.
		assertEquals("关注      ", App.text(a, R.id.add_ff));
		a.findViewById(R.id.gzlay).performClick();
		App.until(() -> State.follows(me.id, other.id));
		assertEquals("已关注", App.text(a, R.id.add_ff));
		a.findViewById(R.id.gzlay).performClick();
		App.until(() -> !State.follows(me.id, other.id));
		assertEquals("关注      ", App.text(a, R.id.add_ff));

		// fans: 10 a page, then the last one; the footer goes when all are shown
		a.findViewById(R.id.lay02).performClick();
		FollowActivity f = App.next();
		ListView list = (ListView) f.findViewById(R.id.follow_listView);
		App.until(() -> list.getAdapter() != null);
		assertEquals("共有11名粉丝", App.text(f, R.id.follow_count_text) + App.text(f, R.id.follow_last_text));
		assertEquals(12, list.getCount()); // header, 10 fans, footer
		assertEquals(fans.get(0).nick, ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.follow_userName)).getText());
		// Simulates a scroll with 10 of 12 rows visible from row 2, which reaches the end and asks
		// for the next page.
		shadowOf(list).getOnScrollListener().onScroll(list, 2, 10, 12);
		App.until(() -> list.getFooterViewsCount() == 0);
		// Still 12 rows: the footer has gone and the 11th fan has been added.
		assertEquals(12, list.getCount());
		// a row's button follows that fan; a tap on the row opens the fan's profile
		View row = list.getAdapter().getView(11, null, list);
		row.findViewById(R.id.set_follow_button).performClick();
		App.until(() -> State.follows(me.id, fans.get(10).id));
		// A row tap starts the profile through the static UserID, which is then checked.
		list.performItemClick(row, 11, 11);
		assertEquals(UserInfoActivity.class.getName(), started().getComponent().getClassName());
		assertEquals(fans.get(10).id, UserInfoActivity.UserID);

		a.findViewById(R.id.lay01).performClick();
		FollowActivity following = App.next();
		App.until(() -> ((ListView) following.findViewById(R.id.follow_listView)).getAdapter() != null);
		assertEquals("共关注了1名美食达人", App.text(following, R.id.follow_count_text) + App.text(following, R.id.follow_last_text));
	}

	@Test
	public void worksInTabsAndOneWork() {
		State.User other = user(13);
		// Logs in as some other account, so the works are seen as another user's.
		loggedIn("10001");
		UserInfoActivity a = profile(other.id).get();
		a.findViewById(R.id.lay03).performClick();
		ProductionActivity p = App.next();
		assertEquals(other.nick + "的作品", App.text(p, R.id.title_text));
		ListView all = (ListView) p.findViewById(R.id.all_production_listView);
		App.until(() -> all.getAdapter() != null);
		// The first page holds 10 works plus a footer; after scrolling, all 13 are shown and the
		// footer is removed.
		assertEquals(11, all.getCount()); // 10 and the footer
		App.scrollToEnd(all);
		App.until(() -> all.getFooterViewsCount() == 0);
		assertEquals(13, all.getCount());

		// 6 text posts (blog), 7 photo posts of which the newest is in the food category
		int[][] tabs = { { R.id.production_blog, R.id.blog_production_listView, 6 },
				{ R.id.production_photo, R.id.photo_production_listView, 6 },
				{ R.id.production_food, R.id.food_production_listView, 1 } };
		for (int[] tab : tabs) {
			p.findViewById(tab[0]).performClick();
			ListView list = (ListView) p.findViewById(tab[1]);
			App.until(() -> list.getAdapter() != null);
			// Footer rows are subtracted so that only works are counted.
			assertEquals(tab[2], list.getAdapter().getCount() - list.getFooterViewsCount());
		}
		ListView food = (ListView) p.findViewById(R.id.food_production_listView);
		assertEquals("帖子0", ((TextView) food.getAdapter().getView(0, null, food).findViewById(R.id.production_title)).getText());
		// A tap on position 0 needs no view; it starts BlogInfoActivity with the post id in "id".
		food.performItemClick(null, 0, 0);
		Intent info = started();
		assertEquals(BlogInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(postId(other.id, "帖子0"), info.getStringExtra("id"));

		// ProductionInfoActivity is launched directly with the extras it reads, using the id taken
		// from the previous intent.
		Activity work = App.launch(new Intent(p, ProductionInfoActivity.class).putExtra("USER_ID", other.id)
				.putExtra("TITLE_TEXT", "帖子0").putExtra("PRODUCTION_ID", info.getStringExtra("id")));
		assertEquals("帖子0", App.text(work, R.id.title_text));
		assertEquals("http://img-m.blogapi.example/mypoco/mtmpfile/MobileAPI/Blog/blog_info.php?bid=" + info.getStringExtra("id") + "&aid=" + other.id,
				shadowOf((android.webkit.WebView) work.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the media store decodes the camera's shot
	public void newAvatarFromGalleryOrCameraIsUploaded() throws Exception {
		// Native graphics are prepared before any bitmap is decoded in this test.
		App.warmUpNativeGraphics();
		State.User me = user(1);
		loggedIn(me.id);
		UserInfoActivity a = profile(me.id).get();
		Robolectric.setupContentProvider(CameraTest.Gallery.class, MediaStore.AUTHORITY);
		String old = me.icon;
		// Source 1 (gallery) runs first, then 0 (camera); each round must change the stored icon.
		for (int source = 1; source >= 0; source--) {
			a.findViewById(R.id.usericon).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source); // 0 拍照, 1 用户相册
			IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(source == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT, pick.intent.getAction());
			if (source == 0) { // the camera writes its shot where it was asked to
				// The activity's private pictureFile is read by reflection, and a 300×300 JPEG is
				// written there as the camera would.
				try (FileOutputStream shot = new FileOutputStream((File) ReflectionHelpers.getField(a, "pictureFile"))) {
					Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, shot);
				}
			}
			// The returned media URI is answered by the gallery provider registered above.
			shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
			IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
			// The crop request arrives wrapped in a chooser, so its action is read from
			// EXTRA_INTENT.
			assertEquals("com.android.camera.action.CROP", ((Intent) crop.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
			Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
			shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
			// The icon before the upload is kept so the wait can tell when the upload has replaced
			// it.
			String before = me.icon;
			App.until(() -> !before.equals(me.icon) && a.findViewById(R.id.change_user_icon_progressBar).getVisibility() != View.VISIBLE);
		}
		assertNotEquals(old, me.icon);
		// Uploaded icons are served under the image host with names starting "icon" plus the user
		// id.
		assertTrue(me.icon.startsWith("http://img-m.imagehost.example/img/icon" + me.id));
		// a shot that never reached its file: no crop, and the failure is shown
		a.findViewById(R.id.usericon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertEquals("修改头像失败", ShadowToast.getTextOfLatestToast());
		// After the failure, no crop activity has been started.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}
}
