/*
 * Drives the compose screen SendBlogA and the send screen SendProcessA against State, with Steps
 * helpers that bind platforms, mark the server's records and find the posts and shares made after
 * a mark. setUp clears SendBlogA's static draft and the @ caches before each test, and StateKept
 * undoes State changes after it. pick() stands in for the tag, place and @ pickers by feeding
 * their results back through receiveResult. The tag and @ tests instead build TagTab and
 * SendBlogAtA themselves and pass on their results.
 */
package cn.garmevio.wblog.blog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.blog.at.AtItemInfo;
import cn.garmevio.blog.at.CacheAtUsers;
import cn.garmevio.blog.bean.Db;
import cn.garmevio.blog.util.ShareUtil;
import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.HomeLoginA;
import cn.garmevio.wblog.HomeLoginATest;
import cn.garmevio.wblog.HomeUnloginA;
import cn.garmevio.wblog.HomeUnloginATest;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.StateKept;
import cn.garmevio.blog.bean.Blog;
import cn.garmevio.blog.util.BlogRefreshListView;
import cn.garmevio.wblog.gps.Address;

/**
 * Composing a post (SendBlogA: tag, @ and place pickers) and sending it (SendProcessA) to the server and
 * the share platforms; the failed-send queue.
 */
@RunWith(AppRunner.class)
public class SendBlogTest {
	/** What a test adds to the shared State goes again after it. */
	@Rule
	public final StateKept kept = new StateKept();
	private final Context ctx = Steps.ctx();

	@Before
	public void setUp() throws Exception {
		// SendBlogA keeps its draft in static state across instances, so it is cleared here to
		// keep one test's draft out of the next.
		SendBlogA.clearStatic();
		CacheAtUsers.clearAllUserAtData();
		// The recent-pick lists are set up again after the clear, so the pickers start with empty
		// lists rather than none.
		CacheAtUsers.intAllRecentlyChooseList();
	}

	private static ActivityController<SendBlogA> compose(Intent intent) {
		return Robolectric.buildActivity(SendBlogA.class, intent).setup();
	}

	private static void again(ActivityController<SendBlogA> c) {
		// This runs a full pause-to-resume cycle, so the screen re-reads bindings and login the
		// way it does when the user comes back.
		c.pause().stop().restart().start().resume();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, String s) {
		((EditText) a.findViewById(R.id.content_text)).setText(s);
	}

	private static String repeat(int n) {
		// The array holds n '\0' chars, and each becomes '字'; for example, repeat(3) is three of
		// them.
		return new String(new char[n]).replace('\0', '字');
	}

	private static Address place(String name) {
		Address ad = new Address();
		ad.setName(name);
		// The coordinates are fixed so the tests can assert the exact text "23.1320,113.3210".
		ad.setLat("23.1320");
		ad.setLng("113.3210");
		return ad;
	}

	/** The screen's own taps on #, place and @, answered as the pickers answer. */
	private static void pick(SendBlogA a, String tag, Address place, AtItemInfo... at) {
		if (tag != null) {
			click(a, R.id.sendblog_image_sharp_button);
			// The tag arrives with RESULT_CANCELED and a tag extra, and the tests that read the
			// text back expect it to be applied.
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent().putExtra("tag", tag));
		}
		if (place != null) {
			click(a, R.id.sendblog_location);
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 0, new Intent().putExtra("address", place));
		}
		if (at.length > 0) {
			click(a, R.id.sendblog_image_at_button);
			for (AtItemInfo i : at) {
				// @ picks travel through the shared CacheAtUsers choose list, not the result
				// intent, which is null.
				CacheAtUsers.getPocoChooseListInstance().add(i);
			}
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
		}
	}

	@Test
	public void composeShowsBindingsSwitchesCountsAndRefuses() {
		ActivityController<SendBlogA> c = compose(new Intent(ctx, SendBlogA.class));
		SendBlogA a = c.get();
		type(a, "你好");
		click(a, R.id.blog_send);
		// With no platform bound, sending shows a dialog and starts nothing.
		Steps.assertDialog("请先绑定微博账号哦！");

		// tap an unbound platform: its authorisation; bound, a tap switches it off and on
		click(a, R.id.send_to_sina_image);
		// peekNextStartedActivity leaves the intent queued; type 4 is the platform id that
		// Steps.authorise and OAuth2Auth also use.
		assertEquals(4, shadowOf(a).peekNextStartedActivity().getIntExtra("type", 0));
		Steps.authorise("lin_sina", "123456");
		// The screen reads bindings on resume, so it is cycled before the bound label is checked.
		again(c);
		assertEquals("已绑定", App.text(a, R.id.send_to_sina_text));
		click(a, R.id.send_to_sina_image);
		// A tap on a bound platform flips its on/off flag in ShareUtil rather than unbinding it.
		assertFalse(new ShareUtil(a).getSina());
		click(a, R.id.blog_send);
		Steps.assertDialog("请先打开绑定微博帐号哦！");
		click(a, R.id.send_to_sina_image);
		assertTrue(new ShareUtil(a).getSina());

		// long press, confirmed, unbinds
		a.findViewById(R.id.send_to_sina_image).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The unbinding finishes asynchronously, so the test waits for token 4 to be gone before
		// checking the label.
		App.until(() -> OAuth2Auth.getAccessToken(a, 4) == null);
		assertEquals("未绑定", App.text(a, R.id.send_to_sina_text));

		// Logging in binds the app's own account channel, which shows as bound after the next
		// resume.
		App.login(App.newUser("小孙").id);
		again(c);
		assertEquals("已绑定", App.text(a, R.id.send_to_poco_text));
		type(a, "");
		click(a, R.id.blog_send);
		Steps.assertDialog("您还没有分享点什么呢…");
		// the 140 count: the text, one for each @, and the place's name
		pick(a, null, place("天河公园广场"), new AtItemInfo("u", "阿梅", "10002", "10002"), new AtItemInfo("u", "大伟", "10003", "10003"));
		assertEquals("@阿梅等2个人", App.text(a, R.id.sendblog_image_at_button));
		type(a, repeat(133));
		click(a, R.id.blog_send);
		assertEquals("您输入的内容字数大于140字", ShadowToast.getTextOfLatestToast());
		type(a, repeat(132));
		click(a, R.id.blog_send);
		assertEquals(SendProcessA.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		type(a, "没有网络");
		// With no active network, the send shows an error dialog and SendProcessA is not started.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(a, R.id.blog_send);
		Steps.assertDialog("网络出错，请稍后再试！");
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * A mood post of the send panel (IndexUtil): each platform is tried only when bound (a token) and
	 * switched on; without the home list's hook a success is no failure (nothing queued).
	 */
	@Test
	public void moodPostGoesToPlatformsBoundAndOn() throws Exception {
		String me = App.newUser("小吴").id;
		App.login(me);
		// A null handlerBlog means no home list is hooked in, so a success queues nothing.
		SendProcessA.handlerBlog = null;
		// Platforms 4 and 3 get tokens, then 4 is switched off and token 2 is blanked, so only
		// platform 3 should receive the post.
		Steps.bind(4, "lin_sina");
		Steps.bind(3, "lin_renren");
		new ShareUtil(ctx).setSina(false);
		ctx.getSharedPreferences("oauth2_token", 0).edit().putString("token_2", "").commit();
		// The mark snapshots the server's records, so newPost and sharedTo only see what comes
		// after it.
		int[] mark = Steps.mark();
		String sad = "#孤单#孤单一个人，做点什么呢？";
		App.launch(new Intent(ctx, SendProcessA.class).putExtra("text", sad));
		assertEquals(me, Steps.newPost(mark, sad).userId);
		Steps.sharedTo(mark, "renren", sad);
		// The sleep and the trivial wait let any late share requests arrive before exactly one
		// share is counted.
		Thread.sleep(300);
		App.until(() -> true);
		assertEquals(1, Steps.shared(mark, sad).size());
		Db.SendDb db = new Db.SendDb(ctx);
		db.open(false);
		// queryAll gives null when the failed-send table is empty.
		assertNull(db.queryAll());
		db.close();
	}

	/** The meal text of a check-in at a restaurant follows the hour. */
	@Test
	public void mealTextByHour() {
		App.login(App.newUser("小郑").id);
		TimeZone zone = TimeZone.getDefault();
		int[] hours = { 8, 9, 12, 19, 20, 21, 2, 3 };
		String[] meals = { "吃早餐", "吃饭", "吃午饭", "吃晚饭", "吃饭", "吃宵夜", "吃宵夜", "吃饭" };
		try {
			for (int i = 0; i < hours.length; i++) {
				// utcMinute is the current minute of the day in UTC. offset is the zone shift that
				// makes local time hours[i]:30; for example, utcMinute 600 and hour 8 give 480 +
				// 30 - 600 = -90, which wraps to 1350.
				long utcMinute = (System.currentTimeMillis() / 60000) % (24 * 60);
				long offset = ((hours[i] * 60 + 30 - utcMinute) % (24 * 60) + 24 * 60) % (24 * 60);
				// Offsets over 12 hours are taken back by a day, so 1350 becomes -90 minutes and
				// gives a UTC-1:30 zone.
				TimeZone.setDefault(new SimpleTimeZone((int) (offset > 12 * 60 ? offset - 24 * 60 : offset) * 60000, "T"));
				int[] mark = Steps.mark();
				// A food-type check-in at a place makes the post from the tag, the place name and
				// the meal text for the local hour.
				App.launch(new Intent(ctx, SendProcessA.class).putExtra("address", place("陶陶居")).putExtra("Showtype", "food"));
				assertEquals(hours[i] + "时", "#吃饭#我正在#陶陶居#" + meals[i], Steps.newPost(mark, "#吃饭#").content);
			}
		} finally {
			// The default zone is global to the JVM, so it is restored even when an assertion
			// fails.
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * The whole posting run from the start: a logged-in account posts a photo with text, tag, place and
	 * @; it shows on the plaza's 新图 and in a follower's timeline; the share platform that refused it
	 * (a token it no longer honours) puts it in the home's failed-send tip, which resends it once bound.
	 */
	@Test
	public void fromTheStartPostShowsOnPlazaAndTimelineAndRefusedShareResends() throws Exception {
		// The second user follows the first, so the new post must reach the follower's timeline.
		String me = App.newUser("小罗").id, fan = App.newUser("小罗的粉丝").id;
		synchronized (State.class) {
			State.setFollow(fan, me, true);
		}
		HomeLoginA home = HomeLoginATest.home(me);
		// the send panel's mood post
		click(home, R.id.index_rbtn_send);
		App.tap(home.findViewById(R.id.sendshow_state));
		App.tap(home.findViewById(R.id.sendshow_happy));
		int[] before = Steps.mark();
		App.next();
		assertEquals(me, Steps.newPost(before, "#开心#此时此刻，感觉挺开心！").userId);
		// Token 4 is set to a value the server refuses, with uid 1001, so the share fails and is
		// queued.
		ctx.getSharedPreferences("oauth2_token", 0).edit().putString("token_4", "sina-revoked").putString("uid_4", "1001").commit();
		File photo = new File(ctx.getFilesDir(), "flow.jpg");
		// A 32 by 32 black JPEG is written as the photo that the flow hands over.
		ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// the photo flow's last step (ImageRotateActivity's save) opens the compose screen with the photo;
		// back to the beautify screen and on again, the draft stays
		Intent photoStep = new Intent(home, SendBlogA.class).putExtra("imagePath", photo.getPath());
		SendBlogA a = compose(photoStep).get();
		type(a, "傍晚的江边");
		pick(a, "日落", place("天河公园"), new AtItemInfo("u", "小罗的粉丝", fan, fan));
		click(a, R.id.back_to_beautify);
		// A fresh SendBlogA with the same intent gets no typing or picks, so the sent content
		// proves the draft was kept across back.
		a = compose(photoStep).get();
		int[] mark = Steps.mark();
		click(a, R.id.blog_send);
		App.next();
		State.Post p = Steps.newPost(mark, "傍晚的江边");
		// The post's text is built as text, #tag#, the place phrase and then the @ names, in that
		// order.
		assertEquals("傍晚的江边#日落# 我在#天河公园# @小罗的粉丝", p.content);
		assertEquals("天河公园 23.1320,113.3210", p.locationName + " " + p.lat + "," + p.lng);
		assertEquals(List.of(fan), p.mentions);
		// Fetching the stored image and comparing its bytes proves the photo was uploaded
		// unchanged.
		try (InputStream in = new URL(p.imageUrl).openStream()) {
			assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
		}
		// the tip is added to the home once the refused share is recorded
		App.until(() -> home.findViewById(R.id.senderror_show) != null && home.findViewById(R.id.senderror_show).isShown());
		TextView tip = (TextView) home.findViewById(R.id.senderror_show);
		assertEquals("您有1条记录未发送成功", tip.getText().toString());
		// Binding a good token and tapping the tip's send retries the queued share.
		Steps.bind(4, "lin_sina");
		click(home, R.id.senderror_send);
		App.next();
		// The returned share fields hold the uid at index 1, the image at 3, and lat and lng at 4
		// and 5.
		String[] sina = Steps.sharedTo(mark, "sina", "傍晚的江边#日落# 我在#天河公园#");
		assertTrue(sina[3].endsWith(".jpg"));
		assertEquals("1001 23.1320,113.3210", sina[1] + " " + sina[4] + "," + sina[5]);

		click(home, R.id.index_rbtn_sub);
		HomeUnloginA plaza = App.next();
		// Group 1, child 0 is the newest photos of all categories, where the new post must come
		// first.
		HomeUnloginATest.choose(plaza, 1, 0);
		App.until(() -> !plaza.mHotImageAdapter.mHotImageDatas.isEmpty()
				&& plaza.mHotImageAdapter.mHotImageDatas.get(0).getId().equals(p.id));

		HomeLoginA fans = HomeLoginATest.home(fan);
		ListView timeline = App.find(fans.getWindow().getDecorView(), BlogRefreshListView.class).getRefreshableView();
		// The check returns on the first Blog item, so the post must be at the top of the
		// timeline, not merely in it.
		App.until(() -> {
			for (int i = 0; timeline.getAdapter() != null && i < timeline.getAdapter().getCount(); i++) {
				if (timeline.getAdapter().getItem(i) instanceof Blog) {
					return p.id.equals(((Blog) timeline.getAdapter().getItem(i)).getId());
				}
			}
			return false;
		});
	}

	/**
	 * A tab of TagTab as its LocalActivityManager would start it (Robolectric starts no embedded
	 * activity, so the child is given its parent here).
	 */
	private static <T extends Activity> T tab(TagTab tags, int radio, Class<T> type) {
		((RadioGroup) tags.findViewById(R.id.radioGroup)).check(radio);
		ActivityController<T> c = Robolectric.buildActivity(type, new Intent(tags, type));
		// The child is given TagTab as its parent, so its finish and result go through TagTab as
		// they do inside the tabs.
		shadowOf(c.setup().get()).setParent(tags);
		return c.get();
	}

	private static TagTabCustom custom(TagTab tags) {
		return tab(tags, R.id.tab_2, TagTabCustom.class);
	}

	@Test
	public void hotOrCustomTagGoesIntoTheText() {
		SendBlogA compose = compose(new Intent(ctx, SendBlogA.class)).get();
		EditText text = (EditText) compose.findViewById(R.id.content_text);
		click(compose, R.id.sendblog_image_sharp_button);
		Intent open = shadowOf(compose).getNextStartedActivity();
		TagTab tags = Robolectric.buildActivity(TagTab.class, open).setup().get();
		TagTabHot hot = tab(tags, R.id.tab_1, TagTabHot.class);
		App.until(() -> hot.getListAdapter() != null);
		// Each hot row is a String array holding the description and then the tag, checked against
		// State's topics.
		String[] first = (String[]) hot.getListAdapter().getItem(0);
		synchronized (State.class) {
			assertEquals(State.topics.stream().filter(t -> t.tag.equals(first[1])).findFirst().get().desc, first[0]);
		}
		assertEquals("#" + first[1] + "#", App.text(hot.getListAdapter().getView(0, null, null), R.id.tag_hot_title));
		hot.getListView().performItemClick(null, 0, 0);
		// TagTab's own result code and intent are passed back to the compose screen.
		shadowOf(compose).receiveResult(open, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
		assertEquals("#" + first[1] + "#", text.getText().toString());
		text.setText("今天");

		click(compose, R.id.sendblog_image_sharp_button);
		tags = Robolectric.buildActivity(TagTab.class, open).setup().get();
		TagTabCustom c = custom(tags);
		EditText add = (EditText) c.findViewById(R.id.tag_add_text);
		add.setText("a#b");
		click(c, R.id.tag_add);
		// Tags containing '#' and empty tags are refused with a dialog, and TagTab stays open.
		Steps.assertDialog("输入文本不能包含'#'！");
		add.setText("");
		click(c, R.id.tag_add);
		Steps.assertDialog("输入不能为空！");
		add.setText("晨跑");
		click(c, R.id.tag_add);
		assertTrue(tags.isFinishing());
		shadowOf(compose).receiveResult(open, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
		// The picked tag is appended to the existing text inside '#' marks.
		assertEquals("今天#晨跑#", text.getText().toString());

		// kept, newest first, and picked from the list
		click(compose, R.id.sendblog_image_sharp_button);
		open = shadowOf(compose).getNextStartedActivity();
		tags = Robolectric.buildActivity(TagTab.class, open).setup().get();
		c = custom(tags);
		((EditText) c.findViewById(R.id.tag_add_text)).setText("午餐");
		click(c, R.id.tag_add);
		tags = Robolectric.buildActivity(TagTab.class, open).setup().get();
		ListView list = (ListView) custom(tags).findViewById(R.id.listView);
		assertEquals("#午餐#", App.text(list.getAdapter().getView(0, null, list), R.id.tag_custom_title));
		// Custom tags are kept and listed newest first, so the latest one is at row 0 and the
		// earlier one at row 1.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		shadowOf(compose).receiveResult(open, Activity.RESULT_CANCELED, shadowOf(tags).getResultIntent());
		// Row 1 is the earlier tag, and it is appended again even though the result comes back as
		// RESULT_CANCELED.
		assertEquals("今天#晨跑##晨跑#", text.getText().toString());
	}

	private static ListView list(SendBlogAtA picker) {
		return App.find(picker.findViewById(R.id.layout), ListView.class);
	}

	/** The rows' names, letter headers in brackets. */
	private static List<String> rows(SendBlogAtA picker) {
		ListAdapter a = list(picker).getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (o instanceof AtItemInfo) {
				AtItemInfo item = (AtItemInfo) o;
				// Rows without an icon are the letter headers, shown in brackets.
				out.add(item.getStrOfUserIcon() == null ? "[" + item.getStrOfUserNickName() + "]" : item.getStrOfUserNickName());
			}
		}
		return out;
	}

	private static void tap(SendBlogAtA picker, String name) {
		ListView l = list(picker);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Object o = l.getAdapter().getItem(i);
			if (o instanceof AtItemInfo && name.equals(((AtItemInfo) o).getStrOfUserNickName())) {
				View row = l.getAdapter().getView(i, null, l);
				((ViewGroup) row).getChildAt(2).performClick();
				return;
			}
		}
		// A name that is not found fails the test and lists the rows that were present.
		throw new AssertionError(name + " not in " + rows(picker));
	}

	@Test
	public void picksFollowsAndFriends() {
		String me = App.newUser("小林林").id, friend = App.newUser("阿美").id;
		synchronized (State.class) {
			State.setFollow(me, friend, true);
		}
		App.login(me);
		Steps.bind(4, "lin_sina");
		SendBlogA compose = compose(new Intent(ctx, SendBlogA.class)).get();
		click(compose, R.id.sendblog_image_at_button);
		Intent at = shadowOf(compose).getNextStartedActivity();
		SendBlogAtA picker = Robolectric.buildActivity(SendBlogAtA.class, at).setup().get();
		App.until(() -> rows(picker).contains("阿美"));
		((RadioGroup) picker.findViewById(R.id.sendblog_at_openapi_radioG)).check(R.id.sendblog_at_openapi_sina);
		App.until(() -> rows(picker).contains("梅子"));
		// Platform 4's list is sorted by letter, with a header before each letter group.
		assertEquals(List.of("[M]", "梅子", "[W]", "伟哥", "[Z]", "Zhang"), rows(picker));
		tap(picker, "伟哥");
		((RadioGroup) picker.findViewById(R.id.sendblog_at_openapi_radioG)).check(R.id.sendblog_at_openapi_poco);
		App.until(() -> rows(picker).contains("阿美"));
		tap(picker, "阿美");
		click(picker, R.id.ok);
		assertTrue(picker.isFinishing());
		// The result intent is null because the picks come through the CacheAtUsers lists.
		shadowOf(compose).receiveResult(at, 0, null);
		assertEquals("@阿美等2个人", App.text(compose, R.id.sendblog_image_at_button));
		click(compose, R.id.back_text);

		// the draft left, the lists are cached in files; the next post's picker shows the recent picks, none chosen
		assertTrue(new File(Environment.getExternalStorageDirectory(), "PocoPhoto/appdata/atList/pocoall_" + me + ".json").exists());
		SendBlogAtA again = Robolectric.buildActivity(SendBlogAtA.class, at).setup().get();
		click(again, R.id.sendblog_at_tab_recent);
		assertEquals(List.of("阿美"), rows(again));
		// The recent pick is listed but not pre-chosen for the new post.
		assertEquals(false, ((AtItemInfo) list(again).getAdapter().getItem(1)).isChoose());
		// another platform shows all of its list, under the 全部 tab
		((RadioGroup) again.findViewById(R.id.sendblog_at_openapi_radioG)).check(R.id.sendblog_at_openapi_sina);
		// Switching to another platform selects its 全部 tab, so its whole list shows.
		assertTrue(((RadioButton) again.findViewById(R.id.sendblog_at_tab_all)).isChecked());
	}
}
