/*
 * Encodes a parameter map as a form body and sends it in one POST, with 30-second connect and read
 * timeouts. It then hands the reply stream to parseResult, which looks only for the result
 * element.
 */
package cn.garmevio.wblog.message.util;

import android.util.Xml;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Form POST (application/x-www-form-urlencoded) of params to an absolute URL.
 * The reply is read like the other message replies:
 * <pre>
 * &lt;root&gt;&lt;result&gt;0000&lt;/result&gt;&lt;message&gt;…&lt;/message&gt;&lt;/root&gt;
 * </pre>
 * Success means HTTP 200 and result "0000".
 */
public class SendPostRequest {

	/**
	 * The one encoding name is used for escaping values, for the body bytes, for the Content-Type
	 * header and for the reply parser. An unknown name therefore throws before any connection
	 * opens.
	 */
	public static boolean sendPostRequest(String path, Map<String, String> params, String encoding) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent as an empty one, so {a=null, b="x y"} becomes a=&b=x+y in
				// the map's iteration order. Keys are appended unescaped.
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(entry.getKey()).append('=').append(URLEncoder.encode(value, encoding));
			}
		}
		byte[] data = sb.toString().getBytes(encoding);

		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.flush();
			os.close();
			// A non-200 status returns false without reading the body; the outer finally still
			// disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream is = conn.getInputStream();
			try {
				return "0000".equals(parseResult(is, encoding));
			} finally {
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	//解析返回的result
	private static String parseResult(InputStream is, String encoding) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, encoding);
		String result = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			// nextText leaves the parser on the end tag, so next() continues after it. If several
			// result elements appear, the last one wins; if there is none, the method returns null
			// and the caller gets false.
			if (eventType == XmlPullParser.START_TAG && "result".equals(parser.getName())) {
				result = parser.nextText();
			}
			eventType = parser.next();
		}
		return result;
	}
}
