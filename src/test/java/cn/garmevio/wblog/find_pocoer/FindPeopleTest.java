/*
 * Robolectric tests of the find-people screens, each run as a freshly created and logged-in user.
 * The entry helper opens the hub from the start screen's drawer, clicks one of its entries, checks
 * that the entry passes the user's id as "pocoid" and returns the screen it started. The tests
 * then drive search paging and following, phone invites and contacts invites, and check results on
 * screen, in toasts and in the requests State records. Contacts come from the static rows that the
 * nested provider serves, so a test sets rows before opening the contacts screen.
 */
package cn.garmevio.wblog.find_pocoer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.StateKept;
import cn.garmevio.wblog.user.UserInfoActivity;

/** Find people: the hub, user search, invites by number and from the contacts. */
@RunWith(AppRunner.class)
public class FindPeopleTest {
	@Rule
	public StateKept kept = new StateKept();


	/** The device's contacts: name and number rows, as the contacts provider gives them. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each inner array is one row, with values in the order of the projection the caller asks
		 * for; a row of the wrong length makes MatrixCursor.addRow throw.
		 */
		public static String[][] rows = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Uri, selection, args and sort order are ignored, so every query returns all of rows
			// in array order.
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] row : rows) {
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	String me;

	@Before
	public void setUp() throws Exception {
		// A new user per test keeps follower counts and the last invite tied to this run.
		me = App.newUser("找人的").id;
		App.login(me);
	}

	/** From the start, the hub as the drawer's 邀请好友 opens it, then one of its entries. */
	Activity entry(int id) throws Exception {
		App.start().findViewById(R.id.left05).performClick();
		Activity hub = App.next();
		hub.findViewById(id).performClick();
		// Peeking leaves the Intent queued, so App.next can still start the same activity
		// afterwards.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(me, next.getStringExtra("pocoid"));
		return App.next();
	}

	static String toast() {
		// The toast appears after asynchronous work, so this waits for one; callers reset
		// ShadowToast first when an older toast must not count.
		App.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void hubSendsTheSmsInvite() {
		// Launched directly with the pocoid extra instead of through the drawer.
		Activity hub = App.launch(new Intent(RuntimeEnvironment.getApplication(), InviteSearchActivity.class).putExtra("pocoid", me));
		hub.findViewById(R.id.invite_by_sms_layout).performClick();
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("http://app.example/download/"));
	}

	@Test
	public void searchPagesToTheEndFollowsAndOpensAProfile() throws Exception {
		// A per-run key, such as "k4821", keeps users left by earlier tests out of the search
		// results.
		String key = "k" + System.nanoTime() % 100000;
		String[] ids = new String[12];
		// Writes to State are made under its class lock, as the other State writes in these tests
		// are.
		synchronized (State.class) {
			for (int i = 0; i < 12; i++) {
				ids[i] = State.addUser(null, key + "_" + i, "搜" + key + i, key + i + "@example.com", "123456", "#795548").id;
			}
		}
		SearchUserActivity s = (SearchUserActivity) entry(R.id.search_layout);
		ListView list = (ListView) s.findViewById(R.id.searche_listView);
		((EditText) s.findViewById(R.id.search_edit)).setText(key);
		s.findViewById(R.id.search_button).performClick();
		App.until(() -> list.getAdapter() != null);
		assertEquals(11, list.getCount()); // 10 and the 更多 footer
		View footer = s.findViewById(R.id.footer_view_linearLayout);
		footer.performClick();
		// The footer click loads the last 2 of the 12 users; once all are shown the footer is
		// removed, so the count becomes exactly 12.
		App.until(() -> list.getFooterViewsCount() == 0);
		assertEquals(12, list.getCount());

		// getView with no recycled view builds a fresh row; row 0 is user "_0", so results come in
		// creation order.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("搜" + key + "0", ((TextView) row.findViewById(R.id.follow_userName)).getText());
		assertEquals("粉丝 0", ((TextView) row.findViewById(R.id.follow_followed)).getText());
		row.findViewById(R.id.set_follow_button).performClick();
		// First the follow must reach State, then the list must redraw with the new count.
		App.until(() -> State.follows(me, ids[0]));
		App.until(() -> "粉丝 1".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.follow_followed)).getText()));
		list.performItemClick(row, 0, 0);
		assertEquals(UserInfoActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// The profile screen gets the chosen user through the static UserID.
		assertEquals(ids[0], UserInfoActivity.UserID);

		// a new search starts paging again, with the 更多 footer back
		s.findViewById(R.id.search_button).performClick();
		// A count of 11 again means the new search reset paging to 10 rows and added the footer
		// back.
		App.until(() -> list.getCount() == 11);
		footer.performClick();
		App.until(() -> list.getCount() == 12 && list.getFooterViewsCount() == 0);

		// Cleared so that toast() waits for the empty-search message.
		ShadowToast.reset();
		((EditText) s.findViewById(R.id.search_edit)).setText("没有这个人" + key);
		s.findViewById(R.id.search_button).performClick();
		assertEquals("没有搜索到相关用户", toast());
		assertEquals(0, list.getCount());
	}

	@Test
	public void inviteByPhoneReachesTheServerWithTheInviter() throws Exception {
		Activity p = entry(R.id.invite_by_phone_layout);
		((EditText) p.findViewById(R.id.invite_by_phone_edit)).setText("abc");
		p.findViewById(R.id.sure_button).performClick();
		assertEquals("邀请失败", toast());
		ShadowToast.reset();
		((EditText) p.findViewById(R.id.invite_by_phone_edit)).setText("13800000001");
		p.findViewById(R.id.sure_button).performClick();
		assertEquals("邀请成功", toast());
		assertTrue(p.isFinishing());
		// The newest recorded request holds the action, the inviter's id and the number.
		assertArrayEquals(new String[] { "invite", me, "13800000001" }, State.received.get(State.received.size() - 1));
	}

	@Test
	public void inviteFromContactsJoinsTheCheckedNumbers() throws Exception {
		// Registers Contacts under the contacts authority, so the screen's contacts queries reach
		// it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Contacts.rows = new String[0][];
		entry(R.id.invite_by_contacts_layout);
		assertEquals("通讯录中没有联系人", toast());

		// Numbers with spaces and dashes; the checked first and third must reach the server as
		// "13800000001,13800000003", with separators removed and joined by commas in list order.
		Contacts.rows = new String[][] { { "阿一", "138 0000 0001" }, { "阿二", "138-0000-0002" }, { "阿三", "13800000003" } };
		Activity c = entry(R.id.invite_by_contacts_layout);
		ListView list = (ListView) c.findViewById(R.id.invite_by_contacts_listView);
		App.until(() -> list.getAdapter() != null);
		assertEquals(3, list.getCount());
		// Taken before the click with nothing checked, so the before + 1 check below proves that
		// click sent nothing.
		int before = State.received.size();
		c.findViewById(R.id.sure_button).performClick(); // nothing checked: nothing sent
		for (int i : new int[] { 0, 2 }) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals("阿" + "一二三".charAt(i), ((TextView) row.findViewById(R.id.contacts_name_text)).getText().toString());
			row.findViewById(R.id.contacts_checkBox).performClick();
		}
		ShadowToast.reset();
		c.findViewById(R.id.sure_button).performClick();
		assertEquals("邀请成功", toast());
		assertEquals(before + 1, State.received.size());
		assertArrayEquals(new String[] { "invite", me, "13800000001,13800000003" }, State.received.get(before));
	}
}
