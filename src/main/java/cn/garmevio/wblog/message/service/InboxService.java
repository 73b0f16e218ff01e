/*
 * Fetches a page of inbox mail. getInboxDatas builds the query, downloads it through an
 * HttpManager tagged "inbox" and passes the stream to parseXML. parseXML turns each mail element
 * into an InboxData and closes the stream. The document-level result and total values are copied
 * into every record.
 */
package cn.garmevio.wblog.message.service;

import android.content.Context;
import android.util.Xml;

import cn.garmevio.wblog.message.data.InboxData;
import cn.garmevio.wblog.message.util.HttpManager;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class InboxService {
	public List<InboxData> getInboxDatas(Context context,Integer s,Integer l, String uid)throws Exception{
		String url = "mypoco/mtmpfile/MobileAPI/Message/inbox.php?";
		String tag = "inbox";
		
		HashMap<String,String> param = new HashMap<String,String>();
		// s and l go through String.valueOf, so a null Integer is sent as the text "null".
		param.put("s", String.valueOf(s));
		param.put("l", String.valueOf(l));
		param.put("uid", uid);
		param.put("reset", "1");
		url = UrlMatchUtil.matchUrl(url, param);
		InputStream is = new HttpManager(context,tag).executeGet(url);		//获取网络数据
		return parseXML(is, "UTF-8");							//解析数据
		
	}
	
	private List<InboxData> parseXML(InputStream is, String charset)throws Exception{
		
		List<InboxData> inboxDatas = null;
		InboxData inboxData = null;
		XmlPullParser parser = Xml.newPullParser();  
		try {
		parser.setInput(is, charset);
        int eventType = parser.getEventType();
		String result = null;
		String total = null;
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					// The list is created on the first event, so a well-formed document without
					// mail elements returns an empty list rather than null.
					inboxDatas = new ArrayList<InboxData>();
					break;
				case XmlPullParser.START_TAG:
					if("result".equals(parser.getName())){
						result = parser.nextText();	
					}
					if("total".equals(parser.getName())){
						total = parser.nextText();
					}
					// result and total are copied when a mail starts, so they reach a record only
					// if they come before it in the document; otherwise the record keeps null.
					if("mail".equals(parser.getName())){
						inboxData = new InboxData();
						inboxData.setResult(result);
						inboxData.setTotal(total);
					}
					// Child fields are taken only while a mail is open, so same-named tags outside
					// a mail are ignored. nextText leaves the parser on the child's END_TAG, which
					// the END_TAG case does not match.
					if(inboxData!=null){
						if("mail-id".equals(parser.getName())){
							inboxData.setMailId(parser.nextText());
						}
						if("title".equals(parser.getName())){
							inboxData.setTitle(parser.nextText());
						}
						if("user-id".equals(parser.getName())){						
							inboxData.setUserId(parser.nextText());
						}
						if("user-name".equals(parser.getName())){						
							inboxData.setUserName(parser.nextText());							
						}
						if("user-icon".equals(parser.getName())){						
							inboxData.setUserIcon(parser.nextText());
						}
						if("date".equals(parser.getName())){
							
							inboxData.setDate(parser.nextText());
						}
						if("content".equals(parser.getName())){
							inboxData.setContent(parser.nextText());
						}
						if("state".equals(parser.getName())){
							inboxData.setState(parser.nextText());
						}
					}
				break;
				case XmlPullParser.END_TAG:
					// The finished record is added on its closing tag and the reference is
					// cleared, so the next mail starts fresh.
					if("mail".equals(parser.getName())){
						inboxDatas.add(inboxData);	
						inboxData = null;
					}
				break;		
			}
			eventType = parser.next();
			
		}
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return inboxDatas;
		
	}

}
