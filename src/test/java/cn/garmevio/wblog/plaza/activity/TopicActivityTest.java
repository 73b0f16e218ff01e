package cn.garmevio.wblog.plaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.garmevio.stub.Images;
import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.blog.BlogTopicListActivity;
import cn.garmevio.wblog.plaza.hotimage.HotImageTopic;

/** Hot topics, page by page, and a topic's posts. */
@RunWith(AppRunner.class)
public class TopicActivityTest {

	@Test
	public void pagesTopicsAndOpensOnesPosts() throws Exception {
		App.server();
		while (State.topics.size() < 10) {
			State.Topic t = new State.Topic();
			t.id = State.newId();
			t.tag = t.title = t.keyword = "话题" + t.id;
			t.desc = "新话题";
			t.imageUrl = Images.solid("t" + t.id, "#3949AB", 200, 200);
			t.time = State.now();
			State.topics.add(t);
		}
		State.Topic mine = State.topics.get(State.topics.size() - 1);
		State.Post sent = State.addPost("10002", "#" + mine.tag + "# 第一张", State.posts.get(0).imageUrl, 4, State.now());

		Activity a = App.launch(new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class));
		ListView list = a.findViewById(R.id.listView1);
		App.until(() -> a.findViewById(R.id.topic_gridView1) != null && ((GridView) a.findViewById(R.id.topic_gridView1)).getAdapter() != null);
		// pages of 8: the list's end, in view, asks for the next one
		while (list.getFooterViewsCount() > 0) {
			a.findViewById(R.id.topic_morelayout).performClick();
			App.until(() -> ((GridView) a.findViewById(R.id.topic_gridView1)).getAdapter().getCount() > 8 || list.getFooterViewsCount() == 0);
		}
		GridView shown = a.findViewById(R.id.topic_gridView1);
		assertEquals(State.topics.size(), shown.getAdapter().getCount());
		int at = 0;
		while (!mine.tag.equals(((HotImageTopic) shown.getAdapter().getItem(at)).getTag())) {
			at++;
		}
		shown.performItemClick(shown.getChildAt(at), at, at);
		Activity posts = App.next();
		assertTrue(posts instanceof BlogTopicListActivity);
		App.until(() -> App.texts(posts).contains(sent.content));
		assertTrue(App.texts(posts).contains("#" + mine.tag + "#"));
	}
}
