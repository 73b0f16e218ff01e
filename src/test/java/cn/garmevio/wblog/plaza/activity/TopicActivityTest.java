/*
 * Tests the hot topics screen opened from the plaza drawer. Topics are added to State until there
 * are at least 10, and the grid inside the list is paged to its end. Tapping the topic added last
 * opens its post list, which shows a post tagged with it. The refresh button must reload the
 * topics so one added afterwards appears. addTopic writes State under its class lock; pageToTheEnd
 * loads each page by scrolling the outer list to its end.
 */
package cn.garmevio.wblog.plaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.garmevio.stub.Images;
import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.HomeUnloginA;
import cn.garmevio.wblog.HomeUnloginATest;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.StateKept;
import cn.garmevio.wblog.blog.BlogTopicListActivity;
import cn.garmevio.wblog.plaza.hotimage.HotImageTopic;

/** Hot topics, page by page, and a topic's posts. */
@RunWith(AppRunner.class)
public class TopicActivityTest {

	@Rule
	public StateKept kept = new StateKept();

	@Test
	public void pagesTopicsAndOpensOnesPosts() throws Exception {
		// At least 10 topics so paging by 8 needs a second page: 8, then 10.
		while (State.topics.size() < 10) {
			addTopic();
		}
		State.Topic mine = State.topics.get(State.topics.size() - 1);
		// The post's content carries the topic's tag between # marks, which the topic's post list
		// must show.
		State.Post sent = State.addPost("10002", "#" + mine.tag + "# 第一张", State.posts.get(0).imageUrl, 4, State.now());

		HomeUnloginA home = FinalActivityTest.plaza(null);
		HomeUnloginATest.choose(home, 2, -1);
		Activity a = App.next();
		ListView list = a.findViewById(R.id.listView1);
		GridView shown = pageToTheEnd(a, list);
		assertEquals(State.topics.size(), shown.getAdapter().getCount());
		// The topic's grid position is found by its tag rather than assumed.
		int at = tags(shown).indexOf(mine.tag);
		shown.performItemClick(shown.getChildAt(at), at, at);
		Activity posts = App.next();
		assertTrue(posts instanceof BlogTopicListActivity);
		App.until(() -> App.texts(posts).contains(sent.content));
		assertTrue(App.texts(posts).contains("#" + mine.tag + "#"));

		// refresh asks the server again
		State.Topic added = addTopic();
		a.findViewById(R.id.rightlist_refresh).performClick();
		shown = pageToTheEnd(a, list);
		assertTrue(tags(shown).contains(added.tag));
		assertEquals(State.topics.size(), shown.getAdapter().getCount());
	}

	private static State.Topic addTopic() {
		synchronized (State.class) {
			State.Topic t = new State.Topic();
			t.id = State.newId();
			// Tag, title and keyword share one value: 话题 followed by the new id.
			t.tag = t.title = t.keyword = "话题" + t.id;
			t.desc = "新话题";
			t.imageUrl = Images.solid("t" + t.id, "#3949AB", 200, 200);
			t.time = State.now();
			State.topics.add(t);
			return t;
		}
	}

	private static List<String> tags(GridView grid) {
		List<String> tags = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			tags.add(((HotImageTopic) grid.getAdapter().getItem(i)).getTag());
		}
		return tags;
	}

	private static GridView grid(Activity a) {
		return a.findViewById(R.id.topic_gridView1);
	}

	/** The grid once every topic is in: pages of 8, the next one asked for when the list's end is in view. */
	private static GridView pageToTheEnd(Activity a, ListView list) {
		// Waits for the first load to end before counting rows.
		App.until(() -> a.findViewById(R.id.topic_load_view).getVisibility() != View.VISIBLE);
		// Each pass scrolls to the list's last row and waits for the grid to grow; with 10 topics
		// the count goes 8, then 10.
		while (grid(a).getAdapter().getCount() < State.topics.size()) {
			int shown = grid(a).getAdapter().getCount();
			list.setSelection(list.getCount() - 1);
			App.until(() -> grid(a).getAdapter().getCount() > shown);
		}
		// The footer is removed after the last page.
		App.until(() -> list.getFooterViewsCount() == 0);
		return grid(a);
	}
}
