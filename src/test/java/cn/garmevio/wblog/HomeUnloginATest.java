package cn.garmevio.wblog;

import static cn.garmevio.wblog.StartTest.grid;
import static cn.garmevio.wblog.StartTest.plaza;
import static cn.garmevio.wblog.StartTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ExpandableListView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.blog.util.BlogRefreshListView;
import cn.garmevio.stub.State;
import cn.garmevio.wblog.plaza.activity.RecommendActivity;
import cn.garmevio.wblog.plaza.activity.TopicActivity;

/** The plaza drawer's hot/new and categories, the next batch by pull and by the refresh button. */
@RunWith(AppRunner.class)
public class HomeUnloginATest {
	@Rule
	public StateKept kept = new StateKept();

	/** Opens the drawer with "more" and taps a row: a group, or a child of an opened group. */
	public static void choose(HomeUnloginA home, int group, int child) {
		home.findViewById(R.id.more).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.expandableListView1);
		if (child < 0) {
			list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
			return;
		}
		list.expandGroup(group);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(null, flat, child);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void loaded(HomeUnloginA home, List<String> ids) {
		App.until(() -> grid(home).equals(ids) && !home.findViewById(R.id.hot_load_view).isShown());
	}

	/** Photo ids of a category (-1 all), newest first, as the plaza's 新图 should list them. */
	static List<String> newest(int cate) {
		return newestFirst(p -> !p.imageUrl.isEmpty() && (cate < 0 || p.category == cate));
	}

	/** The ids of the stand-in's posts that pass, newest first (read under its lock). */
	static List<String> newestFirst(Predicate<State.Post> which) {
		List<State.Post> posts = new ArrayList<State.Post>();
		synchronized (State.class) {
			for (State.Post p : State.posts) {
				if (which.test(p)) {
					posts.add(p);
				}
			}
		}
		posts.sort((a, b) -> Long.compare(b.time, a.time));
		List<String> ids = new ArrayList<String>();
		for (State.Post p : posts) {
			ids.add(p.id);
		}
		return ids;
	}

	@Test
	public void categoryReloadsGridAndTitleAndNextBatchesWrapAtTheEnd() throws Exception {
		HomeUnloginA home = plaza();
		State.Post mine = State.addPost("10002", "新风景", State.posts.get(1).imageUrl, 1, State.now());
		// 新图 / 风景: the category's photos, the new one first
		choose(home, 1, 2);
		assertEquals("风景", title(home));
		loaded(home, newest(1));
		assertEquals(mine.id, grid(home).get(0));

		// 新图 / 全部: 15 newest, then by the button the rest, then by a pull the first again
		choose(home, 1, 0);
		assertEquals("新图", title(home));
		List<String> all = newest(-1);
		loaded(home, all.subList(0, 15));
		home.findViewById(R.id.rightlist_refresh).performClick();
		loaded(home, all.subList(15, all.size()));
		BlogRefreshListView list = (BlogRefreshListView) home.findViewById(R.id.listView1);
		App.pull(list);
		assertTrue(list.isRefreshing());
		loaded(home, all.subList(0, 15));
		App.until(() -> !list.isRefreshing());

		// restarted from the cache, the next batch is still of 新图
		HomeUnloginA again = plaza();
		assertEquals("新图", title(again));
		again.findViewById(R.id.rightlist_refresh).performClick();
		loaded(again, all.subList(15, all.size()));
	}

	@Test
	public void topicsAndRecommendedOpenTheirScreens() throws Exception {
		HomeUnloginA home = plaza();
		choose(home, 2, -1);
		assertEquals(TopicActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		choose(home, 3, -1);
		assertEquals(RecommendActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyPlazaSaysSoAndEndsThePull() throws Exception {
		synchronized (State.class) {
			State.posts.clear();
		}
		deleteCache();
		HomeUnloginA home = (HomeUnloginA) App.start();
		App.until(() -> "暂无内容，敬请期待！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, grid(home).size());
		BlogRefreshListView list = (BlogRefreshListView) home.findViewById(R.id.listView1);
		ShadowToast.reset();
		App.pull(list);
		App.until(() -> "暂无内容，敬请期待！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(list.isRefreshing());
	}

	static void deleteCache() {
		File[] files = new File(Environment.getExternalStorageDirectory(), "pocoPhoto/imageData").listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
