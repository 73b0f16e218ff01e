/*
 * Drives the profile editor and the food-blog list through Robolectric against the stub State. The
 * first test opens a one-post user's profile and edits nick, sign, sex and a province and city. It
 * checks the saved State.User fields, the refreshed profile, and a reopened editor that must map
 * the saved location back to both spinners. The second test sets FoodblogActivity's static uid and
 * bnum before launch and follows a list row into WebViewActivity. Users and profiles come from
 * ProfileTest's helpers, and the StateKept rule wraps each test.
 */
package cn.garmevio.wblog.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.StateKept;
import cn.garmevio.wblog.user.foodblog.FoodblogActivity;
import cn.garmevio.wblog.user.foodblog.WebViewActivity;

/** Edit profile and the food blog. */
@RunWith(AppRunner.class)
public class EditProfileTest {
	@Rule
	public StateKept kept = new StateKept();

	/**
	 * Runs the tasks queued on the main looper; the test calls it after each spinner selection so
	 * the posted selection callbacks run before anything is read.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editedProfileIsSavedAndShownBackOnTheProfile() {
		State.User me = ProfileTest.user(1);
		ProfileTest.loggedIn(me.id);
		ActivityController<UserInfoActivity> c = ProfileTest.profile(me.id);
		c.get().findViewById(R.id.updateuserinfo).performClick();
		ChangeUserMessageActivity edit = App.next();
		assertEquals(me.nick, ((EditText) edit.findViewById(R.id.user_name)).getText().toString());
		assertEquals(me.name, App.text(edit, R.id.userLoginName));
		Spinner province = (Spinner) edit.findViewById(R.id.user_province);
		Spinner city = (Spinner) edit.findViewById(R.id.user_city);
		// Drains what the editor posted on start before the first selection is made.
		idle();
		province.setSelection(1); // 广东
		idle();
		// Selecting province 1 refills the city spinner from assets/mycity once the looper has
		// run; index 2 of that list is 深圳.
		assertEquals("深圳", city.getAdapter().getItem(2).toString()); // the cities of assets/mycity
		city.setSelection(2);
		idle();
		((EditText) edit.findViewById(R.id.user_name)).setText("新名字");
		((EditText) edit.findViewById(R.id.user_sign)).setText("你好");
		edit.findViewById(R.id.girl_button).performClick();
		// The save finishes asynchronously, so the test waits for the success toast rather than
		// checking at once.
		edit.findViewById(R.id.conmit_button).performClick();
		App.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(edit.isFinishing());
		// 99 is the result code the editor sets for the profile that started it.
		assertEquals(99, shadowOf(edit).getResultCode());
		assertEquals("新名字", me.nick);
		assertEquals("女", me.sex);
		// The location is stored as this code, and the profile later shows it as 深圳.
		assertEquals("101029002", me.location);
		assertEquals("你好", me.sign);

		// Pausing and resuming makes the profile load again, and the wait lasts until the new
		// address is drawn.
		c.pause().resume();
		App.until(() -> "深圳".equals(App.text(c.get(), R.id.userinfotitle_adress)));
		assertEquals("新名字", App.text(c.get(), R.id.userinfotitle));
		// opened again, the editor shows the saved city and its province
		c.get().findViewById(R.id.updateuserinfo).performClick();
		// The reopened editor is only read after idle(), when its spinners have been restored from
		// the stored code.
		Activity again = App.next();
		idle();
		assertEquals("广东", ((Spinner) again.findViewById(R.id.user_province)).getSelectedItem());
		assertEquals("深圳", ((Spinner) again.findViewById(R.id.user_city)).getSelectedItem().toString());
	}

	@Test
	public void foodBlogListOpensAWorkInTheWebView() {
		State.User u = ProfileTest.user(3);
		// These statics must be set before launch because the activity reads them while it is
		// created.
		FoodblogActivity.uid = u.id;
		FoodblogActivity.bnum = "1";
		FoodblogActivity f = (FoodblogActivity) App.launch(FoodblogActivity.class);
		android.widget.ListView list = (android.widget.ListView) f.findViewById(R.id.foodblog_listView);
		// user(3) has three posts, but the list shows only one of them, under a header row.
		App.until(() -> list.getCount() == 2); // the header and the one food work
		assertEquals("共有1组美食作品", App.text(f, R.id.follow_last_text));
		// Position 1 skips the header; the view is built directly from the adapter so its text can
		// be read.
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertEquals("帖子0", ((android.widget.TextView) row.findViewById(R.id.follow_userName)).getText().toString());
		row.performClick();
		WebViewActivity w = App.next();
		assertEquals("帖子0", App.text(w, R.id.show_blog_title));
		// The web view's URL is built from the post's id as bid and its author's id as aid.
		assertEquals("http://img-m.blogapi.example/mypoco/mtmpfile/MobileAPI/Blog/blog_info.php?bid="
				+ ProfileTest.postId(u.id, "帖子0") + "&aid=" + u.id,
				shadowOf((android.webkit.WebView) w.findViewById(R.id.photoblog_webview)).getLastLoadedUrl());
	}
}
