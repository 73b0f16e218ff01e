/*
 * Runs one end-to-end journey, starting from the logged-out plaza that App.start opens. The
 * helpers home, logout and register each take a fixed number of activities from App.next, which
 * returns them in start order, so their calls must follow the app's screen order exactly. Two
 * accounts are registered and logged out, and the first logs in again. It then searches for and
 * follows the second, invites a phone number and a contact, and edits its nick. Each step is
 * confirmed either in the stub State or on the screens that show it.
 */
package cn.garmevio.wblog.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.HomeLoginA;
import cn.garmevio.wblog.HomeUnloginA;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.StateKept;
import cn.garmevio.wblog.find_pocoer.FindPeopleTest;
import cn.garmevio.wblog.find_pocoer.SearchUserActivity;

/**
 * From the start: two new accounts registered from the plaza, each logged out from the drawer; the
 * first logs in again, finds the second by search and follows it, invites a number and a contact, edits its
 * profile and sees each result on its screens.
 */
@RunWith(AppRunner.class)
public class JourneyTest {
	@Rule
	public StateKept kept = new StateKept();

	/** After a login or register: TopActivity, then the logged-in home it routes to. */
	static HomeLoginA home() {
		// Skips TopActivity, the first activity started after a login or register.
		App.next();
		Activity home = App.next();
		assertTrue(home instanceof HomeLoginA);
		return (HomeLoginA) home;
	}

	/**
	 * Taps the left08 drawer entry and confirms its dialog, then idles so the logout runs before
	 * the stored id is checked. It discards the next started activity and returns the following
	 * one, the logged-out home.
	 */
	static HomeUnloginA logout(HomeLoginA home) {
		home.findViewById(R.id.left08).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, AccountTest.pocoId());
		App.next();
		return App.next();
	}

	static String register(HomeUnloginA plaza, String n) {
		plaza.findViewById(R.id.zhuche).performClick();
		assertEquals("注册成功", AccountTest.register(App.next(), n + "@example.com", n, "pass" + n, "pass" + n));
		return AccountTest.pocoId();
	}

	@Test
	public void registerLogOutLogInFollowInviteAndEditFromTheStart() throws Exception {
		// Each run gets fresh name suffixes from the clock, so these accounts are new in the
		// shared stub State.
		String a = "a" + System.nanoTime() % 100000, b = "b" + System.nanoTime() % 100000;
		HomeUnloginA plaza = (HomeUnloginA) App.start();
		String aId = register(plaza, a);
		plaza = logout(home());
		String bId = register(plaza, b);
		plaza = logout(home());

		plaza.findViewById(R.id.login).performClick();
		Activity login = App.next();
		// If the login screen were already finishing, the first tap would not have shown it.
		assertFalse("the first tap shows the login screen", login.isFinishing());
		assertEquals("登录成功", AccountTest.login(login, a, "pass" + a));
		HomeLoginA home = home();
		assertEquals(aId, AccountTest.pocoId());

		// left05 opens a hub that holds the search, invite-by-phone and invite-by-contacts entries
		// used below.
		home.findViewById(R.id.left05).performClick();
		Activity hub = App.next();
		hub.findViewById(R.id.search_layout).performClick();
		SearchUserActivity search = App.next();
		((EditText) search.findViewById(R.id.search_edit)).setText(b);
		search.findViewById(R.id.search_button).performClick();
		ListView list = (ListView) search.findViewById(R.id.searche_listView);
		// The search reply arrives asynchronously; the adapter is only set once results exist.
		App.until(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.set_follow_button).performClick();
		// The follow is checked in the stub State, not only on the button.
		App.until(() -> State.follows(aId, bId));

		hub.findViewById(R.id.invite_by_phone_layout).performClick();
		Activity phone = App.next();
		((EditText) phone.findViewById(R.id.invite_by_phone_edit)).setText("13900000009");
		// Clearing old toasts keeps an earlier one from satisfying the wait below.
		ShadowToast.reset();
		phone.findViewById(R.id.sure_button).performClick();
		App.until(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
		// In each State.received entry, index 1 is the inviter's id and index 2 the invited
		// number.
		assertEquals(aId, State.received.get(State.received.size() - 1)[1]);
		// A stub contacts provider is registered with a single row, so the invite list has exactly
		// one entry.
		Robolectric.setupContentProvider(FindPeopleTest.Contacts.class, ContactsContract.AUTHORITY);
		FindPeopleTest.Contacts.rows = new String[][] { { "阿九", "13900000010" } };
		hub.findViewById(R.id.invite_by_contacts_layout).performClick();
		Activity contacts = App.next();
		ListView people = (ListView) contacts.findViewById(R.id.invite_by_contacts_listView);
		App.until(() -> people.getAdapter() != null);
		// Ticks the only contact's checkbox before confirming.
		people.getAdapter().getView(0, null, people).findViewById(R.id.contacts_checkBox).performClick();
		contacts.findViewById(R.id.sure_button).performClick();
		App.until(() -> contacts.isFinishing());
		assertEquals("13900000010", State.received.get(State.received.size() - 1)[2]);

		home.findViewById(R.id.left01).performClick();
		UserInfoActivity me = App.next();
		// Counts are only filled in once the progress bar is gone.
		App.until(() -> me.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		// The label keeps its fixed spacing; "1" is the single follow made above.
		assertEquals("关注    1", App.text(me, R.id.lay01));
		me.findViewById(R.id.updateuserinfo).performClick();
		Activity edit = App.next();
		((EditText) edit.findViewById(R.id.user_name)).setText("改过的" + a);
		edit.findViewById(R.id.conmit_button).performClick();
		App.until(() -> edit.isFinishing());
		// A new profile instance loads the edited nick; App.until covers its asynchronous load.
		home.findViewById(R.id.left01).performClick();
		UserInfoActivity again = App.next();
		App.until(() -> ("改过的" + a).equals(App.text(again, R.id.userinfotitle)));
	}
}
