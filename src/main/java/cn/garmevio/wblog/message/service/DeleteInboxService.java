/*
 * Deletes a message on the server and reports whether it worked. sendMessage builds a signed GET
 * URL from the user and message ids, fetches it, and hands the response stream to parseXML.
 * parseXML reads the result element and closes the stream.
 */
package cn.garmevio.wblog.message.service;

import android.util.Xml;

import cn.garmevio.blog.util.QUtil;
import cn.garmevio.wblog.message.util.HttpManager;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class DeleteInboxService {
	
	public boolean sendMessage(String uid, String mid)throws Exception{
		String url = "mypoco/mtmpfile/MobileAPI/Message/delete_message.php?";
		
		HashMap<String,String> param = new HashMap<String,String>();
		param.put("uid", uid);
		param.put("mid", mid);
		//插入验证码
		String sc = uid+mid;
		String token = QUtil.MD5_encode(sc+"YOUR_TOKEN_SALT");
		token = token.toUpperCase();
		param.put("token", token);
		url = UrlMatchUtil.matchUrl(url, param);
		InputStream is = HttpManager.executeGetOther(url);
		return parseXML(is);
		
	}
	
	private boolean parseXML(InputStream is)throws Exception{
		
		
		String charset = "UTF-8";
		XmlPullParser parser = Xml.newPullParser();  
		try {
		parser.setInput(is, charset);
        int eventType = parser.getEventType();
		String result = null;
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if("result".equals(parser.getName())){
						result = parser.nextText();	
					}
					if("message".equals(parser.getName())){
						// The message text is read and dropped; reading it only moves the parser
						// past that element.
						parser.nextText();
					}
				break;			
			}
			eventType = parser.next();
			
		}
		// Only the result text "0000" counts as success, and a missing result element leaves
		// result null and returns false.
		if(!"0000".equals(result))return false;
		return true;
		} finally {
			is.close();
		}
		
	}

}
