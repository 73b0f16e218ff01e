package cn.garmevio.wblog.apply;

import android.util.Xml;

import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Fetches the list of the maker's other apps shown by ProductApplyActivity.
 * GET mypoco/mtmpfile/MobileAPI/Apply/app_list.php?os=android
 *   os: the client's system, always "android".
 * Reply (UTF-8), one app element per app in display order:
 * <pre>
 * &lt;list&gt;
 *   &lt;app&gt;
 *     &lt;name&gt;app name&lt;/name&gt; &lt;info&gt;one-line description&lt;/info&gt;
 *     &lt;icon&gt;icon image URL&lt;/icon&gt; &lt;url&gt;download page URL&lt;/url&gt;
 *   &lt;/app&gt; ...
 * &lt;/list&gt;
 * </pre>
 */
public class ProductApplyService {

	public static class AppItem {
		public String name = "";
		public String info = "";
		public String icon = "";
		public String url = "";
	}

	public List<AppItem> getApps() throws Exception {
		String path = "mypoco/mtmpfile/MobileAPI/Apply/app_list.php?";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("os", "android");
		InputStream inputStream = HttpManager.executeGet(UrlMatchUtil.matchUrl(path, map));
		try {
			return parseXml(inputStream);
		} finally {
			inputStream.close();
		}
	}

	private List<AppItem> parseXml(InputStream inputStream) throws Exception {
		List<AppItem> apps = new ArrayList<AppItem>();
		AppItem item = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(inputStream, "UTF-8");
		int eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = pullParser.getName();
				if ("app".equals(name)) {
					item = new AppItem();
				} else if (item != null) {
					if ("name".equals(name)) {
						item.name = pullParser.nextText();
					} else if ("info".equals(name)) {
						item.info = pullParser.nextText();
					} else if ("icon".equals(name)) {
						item.icon = pullParser.nextText();
					} else if ("url".equals(name)) {
						item.url = pullParser.nextText();
					}
				}
			} else if (eventType == XmlPullParser.END_TAG && "app".equals(pullParser.getName())) {
				if (item != null) {
					apps.add(item);
				}
				item = null;
			}
			eventType = pullParser.next();
		}
		return apps;
	}
}
