/*
 * Builds the query with app_code, start 0 and count TOPIC_COUNT, fetches it through
 * HttpManager.executeGet and hands the stream to parseXml, which closes it. parseXml walks the
 * pull events, starting a fresh pair at each subject start and filling desc and tag from their
 * text. At the subject's end the pair is kept only when its tag is non-empty.
 */
package cn.garmevio.blog.service;

import android.util.Xml;

import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 热门话题标签（发微博时选#话题#）。
 * The same topic list as the plaza's (plaza.hotimage.DownloadTopicUtil):
 * GET mypoco/mtmpfile/API/food_camera/get_micro_subject.php?app_code=poco_photo&s=0&l=20
 * Reply XML: <root><total>N</total><subject><subject_id/><title/><tag/><desc/><image_url/>...</subject>...</root>;
 * only tag and desc are read here.
 */
public class TopicService {

	/**
	 * Sent as the l parameter, with s fixed at 0.
	 */
	private static final int TOPIC_COUNT = 20;

	/** 每项 {desc, tag}，tag 不带# */
	public static ArrayList<String[]> getTopicDatas() throws Exception {
		String path = "mypoco/mtmpfile/API/food_camera/get_micro_subject.php?";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("app_code", "poco_photo");
		map.put("s", "0");
		map.put("l", String.valueOf(TOPIC_COUNT));
		InputStream inStream = HttpManager.executeGet(UrlMatchUtil.matchUrl(path, map));
		return parseXml(inStream);
	}

	private static ArrayList<String[]> parseXml(InputStream inStream) throws Exception {
		ArrayList<String[]> list = new ArrayList<String[]>();
		String[] topic = null;
		try {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inStream, "UTF-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				if ("subject".equals(parser.getName())) {
					// Both slots start as "", so a subject without desc or tag still gives
					// non-null strings and the length check at its end cannot hit null.
					topic = new String[] { "", "" };
				} else if (topic != null && "desc".equals(parser.getName())) {
					topic[0] = parser.nextText();
				} else if (topic != null && "tag".equals(parser.getName())) {
					topic[1] = parser.nextText();
				}
				break;
			case XmlPullParser.END_TAG:
				// 没有标签的话题不能选
				if ("subject".equals(parser.getName())) {
					// topic is null for a subject end with no matching start; a subject whose tag
					// is "" is dropped, one whose tag is "food" is kept.
					if (topic != null && topic[1].length() > 0) {
						list.add(topic);
					}
					topic = null;
				}
				break;
			}
			event = parser.next();
		}
		} finally {
			// Closed even when parsing throws, so callers of getTopicDatas never close the stream.
			inStream.close();
		}
		return list;
	}
}
