/*
 * Reads a list of FoodBlog entries from an XML stream with a pull parser. Each blog start tag
 * creates a new entry, and the known child elements fill its fields through nextText. The matching
 * end tag appends the entry to the list and clears it. The method is synchronized because the list
 * and the current entry live in static fields shared by every call. On success the input stream is
 * closed before the list is returned.
 */
package cn.garmevio.wblog.user.foodblog;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class FoodBlogParser {
	/**
	 * Parse state is static and reset only at document start and at each closing blog tag, so
	 * calls are serialized.
	 */
	private static FoodBlog blogBean = null;
	private static ArrayList<FoodBlog> blogs=null;

	public static synchronized ArrayList<FoodBlog> getXml(InputStream inSteam) throws Exception {

		// 得到一个pull解析?
		XmlPullParser xmpparse = Xml.newPullParser();
		// The stream is decoded as UTF-8 whatever its XML declaration says.
		xmpparse.setInput(inSteam, "UTF-8");
		// The first event is START_DOCUMENT, so the list is always created before any entry is
		// added.
		int code = xmpparse.getEventType();
		while (code != XmlPullParser.END_DOCUMENT) {

			switch (code) {

			case XmlPullParser.START_DOCUMENT:

				blogs = new ArrayList<FoodBlog>();// 文档开始事件,可以进行数据初始化处理

				break;
			case XmlPullParser.START_TAG:

				// Child tags found outside a blog element are ignored, because blogBean is null
				// there.
				if ("blog".equals(xmpparse.getName())) {
					blogBean = new FoodBlog();
				}
				if (blogBean != null) {
					if ("blog-id".equals(xmpparse.getName())) {
						// nextText leaves the parser on the element's END_TAG, so the next() call
						// at the bottom of the loop moves past it.
						String id = xmpparse.nextText();

						blogBean.setId(id);
					}
					if ("title".equals(xmpparse.getName())) {
						String title = xmpparse.nextText();
						blogBean.setTitle(title);
					}
					if ("date".equals(xmpparse.getName())) {
						String date = xmpparse.nextText();
						blogBean.setDate(date);
					}
					if ("comment".equals(xmpparse.getName())) {
						String comment = xmpparse.nextText();
						blogBean.setComment(comment);
					}
					if ("hit".equals(xmpparse.getName())) {
						String hit = xmpparse.nextText();
						blogBean.setHit(hit);
					}
					if ("type".equals(xmpparse.getName())) {
						String type = xmpparse.nextText();
						blogBean.setType(type);
					}
					if ("image-url".equals(xmpparse.getName())) {
						String image_url = xmpparse.nextText();
						blogBean.setImageurl(image_url);
					}
				}
				break;

			case XmlPullParser.END_TAG:
				if ("blog".equals(xmpparse.getName())) {
					// An input with no blog elements still returns an empty, non-null list.
					blogs.add(blogBean);
					blogBean = null;
				}
				break;

			}
			code = xmpparse.next();
		}
		// The stream is closed only on success; when parsing throws, closing it is left to the
		// caller.
		inSteam.close();
		return blogs;
	}
}
