/*
 * Exercises a photo's comment list. It seeds 23 comments on a new post and pages through the
 * list's footer to the end. It checks that empty and over-long input is rejected without writing.
 * It then publishes a comment that reloads the list, and hands the comment screen's activity
 * result back to the detail so its count updates.
 */
package cn.garmevio.wblog.plaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.StateKept;
import cn.garmevio.wblog.plaza.bean.BlogOfReplyData;

/** The comments of a photo: paging through them and the rules for a new one. */
@RunWith(AppRunner.class)
public class BlogOfReplyActivityTest {

	@Rule
	public StateKept kept = new StateKept();

	@Test
	public void pagesChecksTheLengthAndPostsIntoALongList() throws Exception {
		// Added last, this post heads the newest view, so opening grid cell 0 below opens it.
		State.Post p = State.addPost("10002", "楼下的树", State.posts.get(0).imageUrl, 3, State.now());
		for (int i = 0; i < 23; i++) {
			State.Comment c = new State.Comment();
			c.id = State.newId();
			// Spreads authors over 10001 to 10003 by i % 3; for example i = 4 gives 4 % 3 = 1 and
			// author 10002.
			c.userId = "1000" + (1 + i % 3);
			c.content = "第" + i + "条";
			// Times rise with i: i = 0 is 30 s back and i = 22 is 8 s back, so 第22条 is the newest
			// and heads the first page.
			c.time = State.now() - 1000L * (30 - i);
			p.comments.add(c);
		}
		FinalActivity detail = FinalActivityTest.open(FinalActivityTest.newest("10001"), 0);
		detail.findViewById(R.id.blog_item_reply).performClick();
		Activity a = App.next();
		ListView list = a.findViewById(R.id.blogofreply_listView);
		// The first page holds at least 10 rows, and the newest comment must already be among
		// them.
		App.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 10);
		assertTrue(App.texts(a).contains("第22条"));
		pageToTheEnd(a, list);
		assertEquals(23, list.getAdapter().getCount());
		// The oldest comment at the last index, 22, confirms newest-first order across every page.
		assertEquals("第0条", ((BlogOfReplyData) list.getAdapter().getItem(22)).getComment());

		EditText input = a.findViewById(R.id.editText1);
		input.setText("");
		a.findViewById(R.id.blog_publish).performClick();
		assertEquals("您还没输入任何内容", ShadowToast.getTextOfLatestToast());
		input.setText(new String(new char[141]).replace('\0', '长'));
		a.findViewById(R.id.blog_publish).performClick();
		assertEquals("您输入的内容字数大于140字", ShadowToast.getTextOfLatestToast());
		// Neither rejected input reached the server.
		assertEquals(23, p.comments.size());

		// a new one: the list starts over with it on top, pages on to all 24, and the detail counts it
		FinalActivityTest.comment(a, "最新一条");
		pageToTheEnd(a, list);
		assertEquals(24, list.getAdapter().getCount());
		// Robolectric does not pass results between activities by itself, so the comment screen's
		// result code and intent are handed to the detail here.
		shadowOf(detail).receiveResult(new Intent(detail, BlogOfReplyActivity.class), shadowOf(a).getResultCode(),
				shadowOf(a).getResultIntent());
		assertEquals("(24)", App.text(detail, R.id.blog_item_reply_text));
	}

	private static void pageToTheEnd(Activity a, ListView list) {
		// Loops while a footer remains. Each tap waits until more rows arrive or the footer is
		// removed, so the loop ends after the last page.
		while (list.getFooterViewsCount() > 0) {
			// Captured before the tap so the wait can tell that a new page arrived.
			int shown = list.getAdapter().getCount();
			a.findViewById(R.id.footer_view_linearLayout).performClick();
			App.until(() -> list.getAdapter().getCount() > shown || list.getFooterViewsCount() == 0);
		}
	}
}
