package cn.garmevio.wblog.user;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析只带结果码的返回XML，例如 set_follow.php：
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;root&gt;&lt;result&gt;0000&lt;/result&gt;&lt;message&gt;ok&lt;/message&gt;&lt;/root&gt;
 * </pre>
 * result 为 "0000" 时表示成功。也读只多带一个字段的返回（parseField），例如 send_blog.php 的 blog-id。
 */
public class ResponseResult {

	/**
	 * True only when a result element holding "0000" is found. The stream is closed.
	 */
	public static boolean parseXML(InputStream inStream) throws Exception {
		return "0000".equals(parseResult(inStream));
	}

	/**
	 * The text of the result element, null when there is none. The stream is closed.
	 */
	public static String parseResult(InputStream inStream) throws Exception {
		return read(inStream, null)[0];
	}

	/**
	 * When result is "0000", the text of the element name ("" when there is none); else null. The
	 * stream is closed.
	 */
	public static String parseField(InputStream inStream, String name) throws Exception {
		String[] read = read(inStream, name);
		if (!"0000".equals(read[0])) {
			return null;
		}
		return read[1] == null ? "" : read[1];
	}

	/** result and the element name, each null when there is none */
	private static String[] read(InputStream inStream, String name) throws Exception {
		String[] read = new String[2];
		try {
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(inStream, "UTF-8");
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					if ("result".equals(pullParser.getName())) {
						read[0] = pullParser.nextText();
					} else if (pullParser.getName().equals(name)) {
						read[1] = pullParser.nextText();
					}
				}
				event = pullParser.next();
			}
		} finally {
			inStream.close();
		}
		return read;
	}
}
