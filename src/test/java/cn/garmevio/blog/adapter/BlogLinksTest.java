/*
 * Robolectric tests that link markup in post text becomes clickable spans: in BlogListAdapter rows
 * and through BlogUrlFormatUtil.format. tapAll taps every span and records the Intent each tap
 * starts, so each test can check both the visible link texts and where each one leads.
 */
package cn.garmevio.blog.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.garmevio.blog.bean.Blog;
import cn.garmevio.blog.util.BlogUrlFormatUtil;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.blog.BlogTopicListActivity;
import cn.garmevio.wblog.message.BlogInfoActivity;
import cn.garmevio.wblog.message.util.MessageConstant;
import cn.garmevio.wblog.user.UserInfoActivity;

/** Links in a post's text: a topic, a user, a place and a work each open their screen. */
@RunWith(AppRunner.class)
public class BlogLinksTest {

	/** Each link's text with the Intent its tap starts. */
	private static Map<String, Intent> tapAll(Activity host, TextView tv) {
		// Spans are clicked in getSpans order. The LinkedHashMap keeps that order for the
		// key-order assertion, and two links with the same text would keep only the later Intent.
		Spanned text = (Spanned) tv.getText();
		Map<String, Intent> out = new LinkedHashMap<String, Intent>();
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			span.onClick(tv);
			out.put(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString(), shadowOf(host).getNextStartedActivity());
		}
		return out;
	}

	@Test
	public void rowLinksOpenTheirScreens() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Blog b = new Blog();
		b.setContent("<a para=\"10002\" type=\"1\" href=\"http://www.example/works/5\">作品</a> #旅行# 我在#天河公园#");
		b.setLocation("23.132,113.321");
		b.setLocationName("天河公园");
		List<Blog> list = new ArrayList<Blog>();
		list.add(b);
		Blog secure = new Blog();
		secure.setContent("<a href=\"https://example.com/s\">https://example.com/s</a>");
		list.add(secure);
		Blog mood = new Blog();
		mood.setContent("今天 #开心#");
		list.add(mood);
		ListView lv = new ListView(host);
		BlogListAdapter adapter = new BlogListAdapter(host, list, lv, false);
		TextView tv = (TextView) adapter.getView(0, null, lv).findViewById(R.id.blog_list_content);
		// The anchor text 作品 is shown as 点此查看, while the topics stay inline as written.
		assertEquals("点此查看 #旅行# 我在#天河公园#", tv.getText().toString());
		Map<String, Intent> links = tapAll(host, tv);
		assertEquals(List.of("点此查看", "#旅行#", "#天河公园#"), new ArrayList<String>(links.keySet()));

		Intent work = links.get("点此查看");
		assertEquals(BlogInfoActivity.class.getName(), work.getComponent().getClassName());
		// The work link carries sign "2". Its para attribute (10002) becomes the "pocoid" extra
		// and its type attribute (1) becomes the "id" extra.
		assertEquals("2", work.getStringExtra(MessageConstant.BLOG_INFO_SIGN));
		assertEquals("10002", work.getStringExtra("pocoid"));
		assertEquals("1", work.getStringExtra("id"));
		Intent topic = links.get("#旅行#");
		assertEquals(BlogTopicListActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals("旅行", topic.getStringExtra("key"));
		Intent web = links.get("#天河公园#");
		// #天河公园# equals the post's location name, so instead of a topic list it opens a map view
		// built from the coordinates "23.132,113.321".
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=23.132,113.321", web.getDataString());
		// An https anchor is also shown as 点此查看, and tapping it views the same URL.
		Intent browser = tapAll(host, (TextView) adapter.getView(1, null, lv).findViewById(R.id.blog_list_content)).get("点此查看");
		assertEquals("https://example.com/s", browser.getDataString());
		// a mood tag after the text gives way to its face, put in front
		assertEquals("\uFFFC  今天 ", ((TextView) adapter.getView(2, null, lv).findViewById(R.id.blog_list_content)).getText().toString());
	}

	/** The older formatter of the detail and message screens: a user link and a topic. */
	@Test
	public void detailAndMessageLinks() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TextView tv = new TextView(host);
		tv.setText("<a href=\"user://10003\">大伟</a> 说 #街拍# <a href=\"https://example.com/s\">网页</a>");
		BlogUrlFormatUtil.format(host, tv, null, null);
		Map<String, Intent> links = tapAll(host, tv);
		Intent user = links.get("大伟");
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("10003", UserInfoActivity.UserID);
		assertFalse(UserInfoActivity.ismyinfo);
		assertEquals("街拍", links.get("#街拍#").getStringExtra("key"));
		assertEquals("https://example.com/s", links.get("网页").getDataString());
	}
}
