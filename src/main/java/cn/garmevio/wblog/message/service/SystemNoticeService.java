/*
 * Fetches a page of notices. getSystemNoticeDatas downloads the list through an HttpManager tagged
 * "system". parseXML makes a SystemNoticeData for each state element and copies the document's
 * result and total into it. The stream is closed in the finally block even when parsing throws.
 */
package cn.garmevio.wblog.message.service;

import android.content.Context;
import android.util.Xml;

import cn.garmevio.wblog.message.data.SystemNoticeData;
import cn.garmevio.wblog.message.util.HttpManager;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SystemNoticeService {
	public List<SystemNoticeData> getSystemNoticeDatas(Context context, Integer s, Integer l, String uid)throws Exception{
		String url = "mypoco/mtmpfile/API/poco_photo/get_weibo_atme_list.php?";
		String tag = "system";
		
		HashMap<String,String> param = new HashMap<String,String>();
		// This endpoint takes the user as user_id, unlike the uid parameter the other requests
		// here send.
		param.put("user_id", uid);
		param.put("s", String.valueOf(s));
		param.put("l", String.valueOf(l));
		param.put("reset", "1");
		url = UrlMatchUtil.matchUrl(url, param);
		InputStream is = new HttpManager(context,tag).executeGet(url);		//获取网络数据
		return parseXML(is, "UTF-8");							//解析数据
		
	}
	

	private List<SystemNoticeData> parseXML(InputStream is, String charset)throws Exception{
		
		List<SystemNoticeData> systemNoticeDatas = null;
		SystemNoticeData systemNoticeData = null;
		XmlPullParser parser = Xml.newPullParser();  
		try {
		parser.setInput(is, charset);
        int eventType = parser.getEventType();
        String result = null ,total=null ;
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					systemNoticeDatas = new ArrayList<SystemNoticeData>();
					break;
				case XmlPullParser.START_TAG:
					if("result".equals(parser.getName())){
						result = parser.nextText();	
					}
					if("total".equals(parser.getName())){
						total = parser.nextText();	
					}
					
					// A state element starts a notice. result and total must already have been
					// read to be copied; otherwise they stay null.
					if("state".equals(parser.getName())){
						systemNoticeData = new SystemNoticeData();
						systemNoticeData.setResult(result);
						systemNoticeData.setTotal(total);
					}
					// Only children of an open state are read, and tags such as user-id outside
					// one are dropped.
					if(systemNoticeData!=null){
						if("id".equals(parser.getName())){
							systemNoticeData.setStateId(parser.nextText());
						}
						if("content".equals(parser.getName())){
							systemNoticeData.setContent(parser.nextText());
						}
						if("date".equals(parser.getName())){
							systemNoticeData.setDate(parser.nextText());
						}
						if("image-id".equals(parser.getName())){
							systemNoticeData.setImageId(parser.nextText());
						}
						if("image-url".equals(parser.getName())){
							systemNoticeData.setImageUrl(parser.nextText());						
						}
						if("gif-url".equals(parser.getName())){
							systemNoticeData.setGifUrl(parser.nextText());
						}
						if("source-url".equals(parser.getName())){
							systemNoticeData.setSourceUrl(parser.nextText());
						}
						if("from".equals(parser.getName())){
							systemNoticeData.setFrom(parser.nextText());
						}
						if("user-id".equals(parser.getName())){
							systemNoticeData.setUserId(parser.nextText());
						}
						if("user-name".equals(parser.getName())){
							systemNoticeData.setUserName(parser.nextText());
						}
						if("user-icon".equals(parser.getName())){
							systemNoticeData.setUserIcon(parser.nextText());
						}
					}
									
				break;
				case XmlPullParser.END_TAG:
					// The notice is added on its closing tag and the reference is cleared, so
					// stray child tags after it are ignored until the next state.
					if("state".equals(parser.getName())){
						systemNoticeDatas.add(systemNoticeData);
						systemNoticeData = null;
					}
				break;		
			}
			eventType = parser.next();
			
		}
		// Returning inside try still runs the finally, so the stream is closed before the list
		// reaches the caller.
		return systemNoticeDatas;
		} finally {
			if (is != null) is.close();
		}
		
	}

}
