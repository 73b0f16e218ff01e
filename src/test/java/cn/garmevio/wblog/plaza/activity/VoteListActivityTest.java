/*
 * Tests the voters list of a photo. Twelve new users like a freshly added post at rising times,
 * and the detail opens it from the newest grid. One scroll to the end loads the rest. The list
 * must show the latest voter first and open a voter's profile on tap.
 */
package cn.garmevio.wblog.plaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.StateKept;
import cn.garmevio.wblog.plaza.bean.VoteListData;
import cn.garmevio.wblog.user.UserInfoActivity;

/** Who liked a photo, newest first, page by page; a voter opens the profile. */
@RunWith(AppRunner.class)
public class VoteListActivityTest {

	@Rule
	public StateKept kept = new StateKept();

	@Test
	public void pagesVotersAndOpensOne() throws Exception {
		State.Post p = State.addPost("10003", "屋顶", State.posts.get(1).imageUrl, 1, State.now());
		for (int i = 0; i < 12; i++) {
			State.Vote v = new State.Vote();
			v.userId = State.addUser(null, "fan" + i, "粉丝" + i, "fan" + i + "@example.com", "123456", "#5E35B1").id;
			// Times rise with i, so 粉丝11 is the newest vote and must head the list.
			v.time = State.now() + i;
			p.votes.add(v);
		}
		FinalActivity detail = FinalActivityTest.open(FinalActivityTest.newest("10001"), 0);
		detail.findViewById(R.id.blog_item_vote_text).performClick();
		Activity a = App.next();
		ListView list = a.findViewById(R.id.follow_listView);
		App.until(() -> list.getAdapter() != null);
		// scrolled to its end, the list loads the next page
		list.setSelection(list.getAdapter().getCount() - 1);
		// A single scroll to the end is expected to bring in all 12 voters and remove the footer.
		App.until(() -> list.getFooterViewsCount() == 0);
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("粉丝11", ((VoteListData) list.getAdapter().getItem(0)).getUserName());
		// Row 11 is the oldest voter, 粉丝0, whose profile must load.
		shadowOf(list).performItemClick(11);
		Activity profile = App.next();
		assertTrue(profile instanceof UserInfoActivity);
		App.until(() -> App.texts(profile).contains("粉丝0"));
	}
}
