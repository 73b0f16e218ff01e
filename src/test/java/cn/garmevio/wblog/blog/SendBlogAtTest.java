package cn.garmevio.wblog.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.garmevio.blog.at.AtItemInfo;
import cn.garmevio.blog.at.CacheAtUsers;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.R;

/** The @ picker: the account's follows and a platform's friends, sorted with letter headers; the picks go into the post. */
@RunWith(AppRunner.class)
public class SendBlogAtTest {
	private final Context ctx = Steps.ctx();

	@Before
	public void setUp() throws Exception {
		App.server();
		SendBlogA.clearStatic();
		CacheAtUsers.clearAllUserAtData();
		CacheAtUsers.intAllRecentlyChooseList();
	}

	private static ListView list(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = list(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** The rows' names, letter headers in brackets. */
	private static List<String> rows(SendBlogAtA picker) {
		ListAdapter a = list(picker.findViewById(R.id.layout)).getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (o instanceof AtItemInfo) {
				AtItemInfo item = (AtItemInfo) o;
				out.add(item.getStrOfUserIcon() == null ? "[" + item.getStrOfUserNickName() + "]" : item.getStrOfUserNickName());
			}
		}
		return out;
	}

	private static void tap(SendBlogAtA picker, String name) {
		ListView l = list(picker.findViewById(R.id.layout));
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Object o = l.getAdapter().getItem(i);
			if (o instanceof AtItemInfo && name.equals(((AtItemInfo) o).getStrOfUserNickName())) {
				View row = l.getAdapter().getView(i, null, l);
				((ViewGroup) row).getChildAt(2).performClick();
				return;
			}
		}
		throw new AssertionError(name + " not in " + rows(picker));
	}

	@Test
	public void picksFollowsAndFriends() {
		Steps.login("10001");
		Steps.bind(4, "lin_sina");
		SendBlogA compose = Robolectric.buildActivity(SendBlogA.class, new Intent(ctx, SendBlogA.class)).setup().get();
		compose.findViewById(R.id.sendblog_image_at_button).performClick();
		Intent at = shadowOf(compose).getNextStartedActivity();
		SendBlogAtA picker = Robolectric.buildActivity(SendBlogAtA.class, at).setup().get();
		App.until(() -> rows(picker).contains("阿梅"));
		((RadioGroup) picker.findViewById(R.id.sendblog_at_openapi_radioG)).check(R.id.sendblog_at_openapi_sina);
		App.until(() -> rows(picker).contains("梅子"));
		assertEquals(List.of("[M]", "梅子", "[W]", "伟哥", "[Z]", "Zhang"), rows(picker));
		tap(picker, "伟哥");
		((RadioGroup) picker.findViewById(R.id.sendblog_at_openapi_radioG)).check(R.id.sendblog_at_openapi_poco);
		App.until(() -> rows(picker).contains("阿梅"));
		tap(picker, "阿梅");
		picker.findViewById(R.id.ok).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(compose).receiveResult(at, 0, null);
		assertEquals("@阿梅等2个人", ((TextView) compose.findViewById(R.id.sendblog_image_at_button)).getText().toString());
		((EditText) compose.findViewById(R.id.content_text)).setText("一起去爬山");
		int[] mark = Steps.mark();
		compose.findViewById(R.id.blog_send).performClick();
		App.next();
		assertEquals("一起去爬山 @阿梅", Steps.newPost(mark, "一起去爬山").content);
		Steps.sharedTo(mark, "sina", "一起去爬山 @伟哥");

		// the lists are cached in files; the next post's picker shows the recent picks, none chosen yet
		File dir = new File(Environment.getExternalStorageDirectory(), "PocoPhoto/appdata/atList");
		assertTrue(new File(dir, "pocoall_10001.json").exists());
		assertTrue(new File(dir, "poco_recently_10001.json").exists());
		SendBlogAtA again = Robolectric.buildActivity(SendBlogAtA.class, at).setup().get();
		again.findViewById(R.id.sendblog_at_tab_recent).performClick();
		assertEquals(List.of("阿梅"), rows(again));
		assertEquals(false, ((AtItemInfo) list(again.findViewById(R.id.layout)).getAdapter().getItem(1)).isChoose());
	}
}
