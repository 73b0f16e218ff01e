/*
 * Sends a login GET request and turns the XML reply into a LoginData. loginById and loginByName
 * differ only in the parameter name ("uid" or "name") that carries the account. login adds the
 * password parameter, builds the URL with UrlMatchUtil.matchUrl, fetches it with
 * HttpManager.executeGet and hands the stream to parseXML.
 */
package cn.garmevio.wblog.user;

import android.util.Xml;

import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 用户波普分享登陆业务
 * 
 */
public class LoginService {

	/**
	 * 根据userID进行用户登录
	 */
	public static LoginData loginById(String userId, String pass) throws Exception {
		String userId1 = "uid";
		return login(userId, pass, userId1);
	}

	/**
	 * 根据用户名进行用户登录
	 */
	public static LoginData loginByName(String userName, String pass) throws Exception {
		String userId1 = "name";
		return login(userName, pass, userId1);
	}

	/**
	 * 请求Http的公共方法
	 */
	private static LoginData login(String userId, String pass, String typeId) throws Exception {
		String path = "mypoco/mtmpfile/MobileAPI/User/login_md5.php?";
		HashMap<String, String> params = new HashMap<String, String>();
		// pass is sent as given; LoginActivity hashes it with MD5 before calling.
		params.put(typeId, userId);
		params.put("pass", pass);
		path = UrlMatchUtil.matchUrl(path, params);
		InputStream inStream;

		inStream = HttpManager.executeGet(path);

		return parseXML(inStream);
	}

	/**
	 * 解析登录返回的XML：result、message、poco-id
	 */
	public static LoginData parseXML(InputStream inStream) throws Exception {

		LoginData tag = null;

		XmlPullParser pullParser = Xml.newPullParser();

		try {
		// The stream is closed in finally even when parsing throws.
		pullParser.setInput(inStream, "UTF-8");
		int event = pullParser.getEventType();

		while (event != XmlPullParser.END_DOCUMENT) {

			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				// LoginData is created at START_DOCUMENT, the first event after setInput, so tag
				// exists before any START_TAG. Elements with other names are skipped.
				tag = new LoginData();
				break;
			case XmlPullParser.START_TAG:
				if ("result".equals(pullParser.getName())) {
					// nextText returns the element's text and leaves the parser on its END_TAG,
					// which next then steps past.
					tag.setResult(pullParser.nextText());
				}
				if ("message".equals(pullParser.getName())) {
					tag.setMessage(pullParser.nextText());
				}
				if ("poco-id".equals(pullParser.getName())) {
					tag.setPocoId(pullParser.nextText());
				}
				break;
			default:
				break;
			}
			event = pullParser.next();
		}
		} finally {
			inStream.close();
		}

		return tag;
	}
}
