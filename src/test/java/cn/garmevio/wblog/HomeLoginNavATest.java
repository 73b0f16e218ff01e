/*
 * These Robolectric tests drive the logged-in home's side drawer for user 10001, built by
 * HomeLoginATest.home. Each drawer row is clicked by its view id, and the intent that the click
 * started is read back through the activity's shadow. The first test checks the unread count, the
 * drawer's open flag and width, and the screen behind every row. The second launches the about,
 * settings and apps screens directly and checks what they show and store. The third confirms
 * logout and follows the activities started after it.
 */
package cn.garmevio.wblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import cn.garmevio.stub.State;
import cn.garmevio.wblog.about.AboutActivity;
import cn.garmevio.wblog.apply.ProductApplyActivity;
import cn.garmevio.wblog.blog.ShareSet;
import cn.garmevio.wblog.find_pocoer.InviteSearchActivity;
import cn.garmevio.wblog.message.MessageActivity;
import cn.garmevio.wblog.message.util.MessageConstant;
import cn.garmevio.wblog.systemSet.SetPrefActivity;
import cn.garmevio.wblog.user.UserInfoActivity;

/** The logged-in drawer's items, its own screens (about, settings, apps), and logging out. */
@RunWith(AppRunner.class)
public class HomeLoginNavATest {

	/**
	 * Each call takes one intent off the shadow's started-activity queue, so the calls must run in
	 * the same order as the clicks. The result is null when the click started nothing, and the
	 * caller's getComponent then fails the test.
	 */
	static Intent open(Activity home, int item) {
		home.findViewById(item).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void drawerItemsOpenTheirScreens() throws Exception {
		// UNREAD_NUM_DATA is static and lives across tests in the run, so it is cleared here; the
		// wait below then ends only on counts fetched by this home.
		MessageConstant.UNREAD_NUM_DATA = null;
		HomeLoginA home = HomeLoginATest.home("10001");
		// the home asks the server for the unread counts (UnReadNumPoller); the drawer shows their sum
		App.until(() -> MessageConstant.UNREAD_NUM_DATA != null);
		// statusNum is the static sum of the unread counts, and the badge text must be exactly
		// that number.
		assertTrue(HomeLoginA.statusNum > 0);
		assertEquals(String.valueOf(HomeLoginA.statusNum), ((TextView) home.findViewById(R.id.index_message_unread_text)).getText().toString());
		home.findViewById(R.id.more).performClick();
		// The drawer opens by animation, so the looper is run a second ahead before isopen and
		// visibility are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(Index_logined_View.isopen);
		assertTrue(home.findViewById(R.id.left01).isShown());
		// The drawer is 81% of the screen width and the int cast truncates it; for example, sc_w
		// 720 gives 583.2 and so 583.
		assertEquals((int) (SplashActivity.sc_w * 0.81), home.findViewById(R.id.leftview).getWidth());

		assertEquals(UserInfoActivity.class.getName(), open(home, R.id.left01).getComponent().getClassName());
		assertEquals("10001", UserInfoActivity.UserID);
		assertEquals(MessageActivity.class.getName(), open(home, R.id.left02).getComponent().getClassName());
		// Opening the messages screen clears the unread sum and stamps unReadNumTime in the "poco"
		// preferences, which the next assertion checks.
		assertEquals(0, HomeLoginA.statusNum);
		assertTrue(home.getSharedPreferences("poco", Context.MODE_PRIVATE).getLong("unReadNumTime", 0) > 0);
		assertEquals(ShareSet.class.getName(), open(home, R.id.left03).getComponent().getClassName());
		assertEquals(SetPrefActivity.class.getName(), open(home, R.id.left04).getComponent().getClassName());
		Intent invite = open(home, R.id.left05);
		assertEquals(InviteSearchActivity.class.getName(), invite.getComponent().getClassName());
		assertEquals("10001", invite.getStringExtra("pocoid"));
		assertEquals(AboutActivity.class.getName(), open(home, R.id.left06).getComponent().getClassName());
		assertEquals(ProductApplyActivity.class.getName(), open(home, R.id.left07).getComponent().getClassName());

		// left00 closes the drawer; the extra second again lets the animation end before isopen is
		// read.
		home.findViewById(R.id.left00).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(Index_logined_View.isopen);
	}

	@Test
	public void aboutSettingsAndAppsShowWhatTheyKeep() throws Exception {
		// No home is built in this test, so the server is started here before the screens ask it
		// for data.
		App.server();
		Activity about = App.launch(AboutActivity.class);
		assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
		about.findViewById(R.id.about_back).performClick();
		assertTrue(about.isFinishing());

		Activity set = App.launch(SetPrefActivity.class);
		assertTrue(set.findViewById(R.id.medium_image).isShown());
		set.findViewById(R.id.low_layout).performClick();
		assertTrue(set.findViewById(R.id.low_image).isShown());
		assertFalse(set.findViewById(R.id.medium_image).isShown());
		// Choosing the low row stores quality 60 under imageQuality and moves the check mark off
		// the medium row.
		assertEquals(60, set.getSharedPreferences("poco", Context.MODE_PRIVATE).getInt("imageQuality", 0));
		TextView size = (TextView) set.findViewById(R.id.file_length_text);
		// The cache size is computed off the main thread, so the test waits for a size-like text
		// such as "12 KB" or "0B".
		App.until(() -> size.getText().toString().matches("[\\d.,]+ ?[kKMG]?B"));

		Activity apps = App.launch(ProductApplyActivity.class);
		ListView list = (ListView) apps.findViewById(R.id.apply_listview);
		List<String> expected = new ArrayList<String>();
		// Only the android entries are expected, in State order, so the list must keep the
		// server's order and drop the other systems.
		for (State.AppItem a : State.apps) {
			if (a.os.equals("android")) {
				expected.add(a.name);
			}
		}
		App.until(() -> list.getAdapter().getCount() == expected.size());
		// getChildCount counts only the rows that are laid out, so the looper runs a little longer
		// before the rows are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.apply_name)).getText().toString());
		}
		assertEquals(expected, names);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(State.apps.get(0).url, shadowOf(apps).getNextStartedActivity().getDataString());
	}

	@Test
	public void logoutClearsTheAccountAndTheAppGoesBackToThePlaza() throws Exception {
		HomeLoginA home = HomeLoginATest.home("10001");
		// left08 is logout; it first shows a confirm dialog, and the positive button is what
		// clears the account.
		home.findViewById(R.id.left08).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		// The account id key is gone from the "POCOer" preferences once the user is logged out.
		assertFalse(home.getSharedPreferences("POCOer", Context.MODE_PRIVATE).contains("POCOID"));
		// The logout starts TopActivity and then the logged-out HomeUnloginA, in that order, and
		// the second of these shows the login bar.
		assertTrue(App.next() instanceof TopActivity);
		Activity plaza = App.next();
		assertTrue(plaza instanceof HomeUnloginA);
		assertEquals(View.VISIBLE, plaza.findViewById(R.id.loginLayout).getVisibility());
	}
}
