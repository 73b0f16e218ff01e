/*
 * Fetches one page of user search results over HTTP and turns the XML reply into SearchUserData
 * objects. getSearchUserDatas builds the query from the search key, the viewer's id, the start
 * offset and the page length, gets a stream from HttpManager and hands it to parseXML, which reads
 * and closes it. Each user element becomes one object that also carries the total and result
 * values read earlier in the document.
 */
package cn.garmevio.wblog.find_pocoer;

import android.util.Xml;

import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SearchUserService {

	public List<SearchUserData> getSearchUserDatas(String key, String pocoId,
			Integer dataStart, Integer dataLength) throws Exception {
		String path = "mypoco/mtmpfile/MobileAPI/User/search.php?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		params.put("vid", pocoId);
		params.put("s", String.valueOf(dataStart));
		params.put("l", String.valueOf(dataLength));
		// The relative path and the parameter map go to UrlMatchUtil.matchUrl, and its result is
		// the address fetched.
		String searchUserPath = UrlMatchUtil.matchUrl(path, params);
		InputStream inputStream = HttpManager.executeGet(searchUserPath);
		return parseXML(inputStream, "UTF-8");
	}

	private List<SearchUserData> parseXML(InputStream inStream, String encoding)
			throws Exception {
		List<SearchUserData> searchUserDatas = null;
		SearchUserData searchUserData = null;

		String total = null;
		String result = null;

		XmlPullParser parser = Xml.newPullParser();
		try {
		parser.setInput(inStream, encoding);
		int eventType = parser.getEventType();
		// Pull loop: each pass handles the current event, then next() advances; the loop ends at
		// END_DOCUMENT.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// total and result must appear before the first user element, because each new
				// user copies their current values and total is converted with new Integer.
				if ("total".equals(parser.getName())) {
					total = parser.nextText();
				}
				if ("result".equals(parser.getName())) {
					result = parser.nextText();
				}
				if ("user".equals(parser.getName())) {
					searchUserData = new SearchUserData();
					searchUserData.setTotal(new Integer(total));
					searchUserData.setResult(result);
				}
				// Fields are filled only between a user start tag and its end tag; after nextText
				// the parser sits on that element's end tag, so no later name matches in the same
				// pass.
				if (searchUserData != null) {
					if ("user-id".equals(parser.getName())) {
						searchUserData.setUserId(parser.nextText());
					}
					if ("user-name".equals(parser.getName())) {
						searchUserData.setUserName(parser.nextText());
					}
					if ("user-icon".equals(parser.getName())) {
						searchUserData.setUserIcon(parser.nextText());
					}
					if ("user-location".equals(parser.getName())) {
						searchUserData.setUserLocation(parser.nextText());
					}
					if ("user-sign".equals(parser.getName())) {
						searchUserData.setUserSign(parser.nextText());
					}
					if ("is-followed".equals(parser.getName())) {
						searchUserData.setIsFollowed(parser.nextText());
					}
					if ("total-state".equals(parser.getName())) {
						searchUserData.setTotalState(parser.nextText());
					}
					if ("following".equals(parser.getName())) {
						searchUserData.setFollowing(parser.nextText());
					}
					if ("followed".equals(parser.getName())) {
						searchUserData.setFollowed(parser.nextText());
					}
					if ("credit".equals(parser.getName())) {
						searchUserData.setCredit(parser.nextText());
					}
					if ("add_time".equals(parser.getName())) {
						searchUserData.setAddTime(parser.nextText());
					}
				}
				break;
			case XmlPullParser.START_DOCUMENT:
				// The parser's first event is START_DOCUMENT, so the list exists before any user
				// is added; a reply with no user elements returns it empty.
				searchUserDatas = new ArrayList<SearchUserData>();
				break;
			case XmlPullParser.END_TAG:
				// The finished object is appended and the reference cleared, so same-named
				// elements outside a user element are ignored.
				if ("user".equals(parser.getName())) {
					searchUserDatas.add(searchUserData);
					searchUserData = null;
				}
				break;
			}
			eventType = parser.next();
		}
		} finally {
		// The stream is closed whether or not parsing finishes without an exception.
		inStream.close();
		}
		return searchUserDatas;
	}
}
