/*
 * Turns a blog_list.php reply into BlogData rows with a single forward pass of an XmlPullParser. A
 * state start tag opens a fresh BlogData, child tags inside it fill fields, and the state end tag
 * appends it to the list. Rows keep the reply's order, which is newest first; the page relies on
 * that order to group the rows by day.
 */
package cn.garmevio.wblog.user;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析个人主页的微博列表
 * <p>
 * UserInfoActivity 下载
 * http://img-m.garmevio.cn/mypoco/mtmpfile/MobileAPI/TinyBlog/blog_list.php?uid=&amp;s=&amp;l=12&amp;link=1
 * （uid: 主页的用户；s: 起始条数 0、12、24…；l: 条数）后交给这里解析。返回：
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;root&gt;
 *   &lt;result&gt;0000&lt;/result&gt;
 *   &lt;state&gt;
 *     &lt;id&gt;501&lt;/id&gt;
 *     &lt;content&gt;今天的午饭&lt;/content&gt;
 *     &lt;date&gt;2013-05-20 12:30:00&lt;/date&gt;
 *     &lt;image-url&gt;http://img-m.imagehost.example/p/501.jpg&lt;/image-url&gt;  (没有图片时为空)
 *     &lt;user-id&gt;10001&lt;/user-id&gt;
 *   &lt;/state&gt;
 *   ...
 * &lt;/root&gt;
 * </pre>
 * state 按时间从新到旧排列（页面按 date 的前10位把相邻的条目分到同一天）。
 * 其他元素（与 TinyBlog 其他接口相同的 image-id、gif-url、reply-num、user-name ...）可以有，这里不读。
 */
public class BlogListDataService {

	/**
	 * 每个 state 一条；没有 state 时返回空列表。读完关闭输入流。
	 */
	public static List<BlogData> parseXml(Context context, InputStream inStream,
			String charset) throws Exception {
		// Stays null until the parser reports START_DOCUMENT.
		List<BlogData> blogs = null;
		BlogData blogData = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
		parser.setInput(inStream, charset);
		// Right after setInput the event is START_DOCUMENT, so the first pass of the loop creates
		// the list. A reply with no state therefore yields an empty list, not null.
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				blogs = new ArrayList<BlogData>();
				break;
			case XmlPullParser.START_TAG:
				// A new state drops any half-filled row, so only a closed state is ever added.
				if ("state".equals(parser.getName())) {
					blogData = new BlogData();
				}
				// 只读 state 里面的元素
				if (blogData != null) {
					if ("id".equals(parser.getName())) {
						blogData.setId(parser.nextText());
					} else if ("content".equals(parser.getName())) {
						blogData.setContent(parser.nextText());
					} else if ("date".equals(parser.getName())) {
						blogData.setDate(parser.nextText());
					} else if ("image-url".equals(parser.getName())) {
						blogData.setImageUrl(parser.nextText());
					} else if ("user-id".equals(parser.getName())) {
						blogData.setUserId(parser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// Adding on the end tag and then nulling blogData means tags that follow, up to
				// the next state, are ignored.
				if ("state".equals(parser.getName())) {
					blogs.add(blogData);
					blogData = null;
				}
				break;
			}
			eventType = parser.next();
		}
		} finally {
			// The stream is closed even when parsing throws, so callers must not read it again.
			inStream.close();
		}
		return blogs;
	}
}
