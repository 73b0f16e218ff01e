/*
 * Shows the posts of the topic named by the "key" extra, newest first, ten at a time. load()
 * fetches the first page on a new thread and then, on the main thread, either replaces blogData
 * and refreshes the adapter or shows the error view, which reruns load() when tapped. The first
 * successful load creates the load-more helper. Its onBackground asks for the page older than the
 * last post shown, using that post's time as the cursor, and hands the rows to the main thread to
 * append.
 */
package cn.garmevio.wblog.blog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.blog.adapter.BlogListAdapter;
import cn.garmevio.blog.bean.Blog;
import cn.garmevio.blog.bean.BlogParser;
import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.blog.util.ListViewUtil;
import cn.garmevio.blog.util.QUtil;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.user.blogutil.DateUtil;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 话题微博列表：带 #key# 的微博，新的在前；“参与”打开发微博界面并填好 #key#。
 * Layout R.layout.blog_topic: back, topic (title TextView), join, topic_layout (ViewGroup that
 * gets the list), blog_load (loading view), blog_error_layout (shown when there is nothing or the
 * fetch failed; a tap retries). Rows are BlogListAdapter's; more rows load at the list's end.
 * GET mypoco/mtmpfile/MobileAPI/TinyBlog/topic_blog_list.php?key=&before=&l=
 *   key     the topic, without '#'
 *   before  "yyyy-MM-dd HH:mm:ss": only posts older than this; "" = from the newest
 *   l       page size (10)
 * Reply XML as following_blog_list.php's (bean.BlogParser): <root><state>...</state>...</root>.
 */
public class BlogTopicListActivity extends Activity {

	private static final String PATH = "mypoco/mtmpfile/MobileAPI/TinyBlog/topic_blog_list.php?";
	/**
	 * Sent as l and also used as the stop test: a list shorter than one page means the server had
	 * nothing older.
	 */
	private static final int PAGE_SIZE = 10;

	private String key;
	private List<Blog> blogData = new ArrayList<Blog>();
	private BlogListAdapter adapter;
	private ListView listView;
	private View vLoading, vError;
	private QUtil.QAutoLoadMoreListView autoLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Topic text without '#'; a missing or empty extra closes the screen before any layout is
		// set.
		key = getIntent().getStringExtra("key");
		if (key == null || key.length() == 0) {
			finish();
			return;
		}
		setContentView(R.layout.blog_topic);
		((TextView) findViewById(R.id.topic)).setText("#" + key + "#");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.join).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BlogTopicListActivity.this, SendBlogA.class).putExtra(SendBlogA.EXTRA_TEXT,
						"#" + key + "#"));
			}
		});
		// The list is built in code and inserted at index 0 of topic_layout, ahead of any children
		// that layout already has.
		listView = new ListView(this);
		ListViewUtil.init(listView);
		adapter = new BlogListAdapter(this, blogData, listView, false);
		listView.setAdapter(adapter);
		((ViewGroup) findViewById(R.id.topic_layout)).addView(listView, 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		vLoading = findViewById(R.id.blog_load);
		vError = findViewById(R.id.blog_error_layout);
		vError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		load();
	}

	/** 第一页 */
	private void load() {
		vLoading.setVisibility(View.VISIBLE);
		vError.setVisibility(View.GONE);
		new Thread() {
			public void run() {
				// temp stays null when the request or the parse throws, while an empty list means
				// there are no posts; both show the error view, but only null shows a toast.
				List<Blog> temp = null;
				try {
					temp = getData(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final List<Blog> result = temp;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						vLoading.setVisibility(View.GONE);
						if (result != null && !result.isEmpty()) {
							// Clearing first keeps a retry from appending a second copy of the
							// first page.
							blogData.clear();
							blogData.addAll(result);
							adapter.notifyDataSetChanged();
							// The helper is made once; later successful loads only reset it with
							// setRefresh.
							if (autoLoad == null) {
								autoLoad = initAutoLoad();
							} else {
								autoLoad.setRefresh();
							}
						} else {
							vError.setVisibility(View.VISIBLE);
							if (result == null) {
								Toast.makeText(BlogTopicListActivity.this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		}.start();
	}

	/** 滚到底时取更早的一页 */
	private QUtil.QAutoLoadMoreListView initAutoLoad() {
		return new QUtil.QAutoLoadMoreListView(this, listView, adapter, getLayoutInflater().inflate(R.layout.blog_footer, null),
				new QUtil.QAutoLoadMoreListView.OnLoadMoreListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}

					@Override
					public boolean onBackground() {
						// For example, 7 posts on the first page means there is no older page, so
						// no request is sent.
						if (blogData.size() < PAGE_SIZE) {
							return false;
						}
						try {
							// The last item is the oldest post; its time in milliseconds becomes
							// the before cursor.
							final List<Blog> temp = getData(blogData.get(blogData.size() - 1).getTime());
							if (temp == null || temp.isEmpty()) {
								return false;
							}
							// 数据在主线程中加入，列表随后刷新
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The adapter reads blogData on the main thread, so the list
									// is only changed there.
									blogData.addAll(temp);
								}
							});
							// false reports that nothing more came back or that the fetch failed.
							return true;
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(BlogTopicListActivity.this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
								}
							});
							return false;
						}
					}

					@Override
					public void onFinish() {
					}
				});
	}

	/** time（毫秒）之前的一页；0 为最新一页 */
	private List<Blog> getData(long time) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		// 0 sends an empty before, which the server takes as "from the newest"; any other time
		// goes through DateUtil.getCurrentDate.
		params.put("before", time > 0 ? DateUtil.getCurrentDate(time) : "");
		params.put("l", String.valueOf(PAGE_SIZE));
		return BlogParser.parseXml(this, HttpManager.executeGet(UrlMatchUtil.matchUrl(PATH, params)));
	}
}
