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
 * result 为 "0000" 时表示成功。
 */
public class ResponseResult {

	/**
	 * True only when a result element holding "0000" is found. The stream is closed.
	 */
	public static boolean parseXML(InputStream inStream) throws Exception {
		String result = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(inStream, "UTF-8");
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG
					&& "result".equals(pullParser.getName())) {
				result = pullParser.nextText();
			}
			event = pullParser.next();
		}
		inStream.close();
		return "0000".equals(result);
	}
}
