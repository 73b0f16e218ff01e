/*
 * Tests the logged-out start: plaza() launches the app, asserts that it lands on HomeUnloginA and
 * waits until it has loaded. grid and title, which other test classes also import, read the
 * adapter's post ids and the header text. The tests cover the hot grid and its ten-minute cache,
 * the custom entry activity, the two-press exit with its confirm dialog and shortcut broadcast,
 * and cancelling that dialog.
 */
package cn.garmevio.wblog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.stub.State;
import cn.garmevio.wblog.plaza.bean.HotImageData;
import cn.garmevio.wblog.user.net.MD5;

/** The start to the plaza grid (from the server, then from its cache), the second entry, the exit. */
@RunWith(AppRunner.class)
public class StartTest {
	/**
	 * State is shared by the whole run, so what a test adds, such as a new liked post, is put back
	 * after it.
	 */
	@Rule
	public StateKept kept = new StateKept();

	static HomeUnloginA plaza() throws Exception {
		Activity a = App.start();
		assertTrue(a instanceof HomeUnloginA);
		return App.loaded((HomeUnloginA) a);
	}

	static List<String> grid(HomeUnloginA home) {
		List<String> ids = new ArrayList<String>();
		// This reads the adapter's own data list, in display order, not the views on screen.
		for (HotImageData d : home.mHotImageAdapter.mHotImageDatas) {
			ids.add(d.getId());
		}
		return ids;
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.grouptitle)).getText().toString();
	}

	@Test
	public void startShowsHotGridFromServerThenFromItsCacheForTenMinutes() throws Exception {
		HomeUnloginA home = plaza();
		assertEquals("热图", title(home));
		// the screen's own header bar only, and a target whose permissions are granted at install
		assertEquals(null, home.getActionBar());
		assertTrue(home.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		// A target of 22 or lower means permissions are granted at install and never asked for at
		// runtime.
		assertTrue(home.getApplicationInfo().targetSdkVersion <= 22);
		assertTrue(home.findViewById(R.id.loginLayout).isShown());
		List<String> ids = grid(home);
		// The first page of the hot grid holds 15 posts.
		assertEquals(15, ids.size());
		for (int i = 1; i < ids.size(); i++) {
			// The like counts must never rise from one cell to the next, so ties may appear in any
			// order.
			assertTrue("most liked first", State.post(ids.get(i - 1)).votes.size() >= State.post(ids.get(i)).votes.size());
		}

		State.Post liked = State.addPost("10003", "新的热图", State.posts.get(0).imageUrl, 4, State.now());
		// "1000" plus (1 + i % 3) gives the voters 10001, 10002, 10003, 10001 and 10002, for five
		// likes in all.
		for (int i = 0; i < 5; i++) {
			State.Vote v = new State.Vote();
			v.userId = "1000" + (1 + i % 3);
			liked.votes.add(v);
		}
		// within ten minutes the next start shows the cached page, with its title
		HomeUnloginA cached = plaza();
		assertEquals(ids, grid(cached));
		assertEquals("热图", title(cached));
		// later the server's page, with the new photo first
		new File(cached.mCacheDir, MD5.getMd5s("hotImageData")).setLastModified(System.currentTimeMillis() - 11 * 60 * 1000);
		HomeUnloginA fresh = plaza();
		assertEquals(liked.id, grid(fresh).get(0));
	}

	@Test
	public void customEntryStartsSplashOnceAndClosesWhenComeBackTo() throws Exception {
		App.server();
		// setup runs create, start and resume, and App.next then yields the activities started
		// after that, in order.
		ActivityController<CustomAppInActivity> entry = Robolectric.buildActivity(CustomAppInActivity.class).setup();
		Activity splash = App.next();
		assertTrue(splash instanceof SplashActivity);
		assertTrue(App.next() instanceof TopActivity);
		assertTrue(App.next() instanceof HomeUnloginA);
		assertFalse(entry.get().isFinishing());
		// Pausing and resuming stands for the user coming back to the entry, and on that return it
		// finishes.
		entry.pause().resume();
		assertTrue(entry.get().isFinishing());
	}

	static void back(Activity a) {
		// Only the key-down event is sent; that is enough to count as one back press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backTwiceExitsFirstThroughTheConfirmDialogWithItsShortcut() throws Exception {
		HomeUnloginA home = plaza();
		back(home);
		// The first press only shows a toast and keeps the home open.
		assertEquals("再按一次返回键将退出Pixa照片", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		back(home);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((CheckBox) dialog.findViewById(R.id.appoutcheckbox)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Checking the box makes the exit broadcast the launcher's install-shortcut intent, which
		// points at SplashActivity.
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Pixa照片", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(SplashActivity.class.getName(), target.getComponent().getClassName());
		assertTrue(home.isFinishing());
		Activity top = App.next();
		assertTrue("TopActivity ends the app", top.isFinishing());

		// the next exit asks no more
		HomeUnloginA again = plaza();
		// The dialog record is reset so that a null latest dialog proves this exit showed none.
		ShadowDialog.reset();
		back(again);
		back(again);
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertTrue(again.isFinishing());
		assertTrue(App.next().isFinishing());
		// The broadcast count stays at 1, so the second exit sent no new shortcut.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void cancelInTheDialogStays() throws Exception {
		HomeUnloginA home = plaza();
		back(home);
		back(home);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(home.isFinishing());
		// Cancelling starts no activity.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
