/*
 * Fetches a page of replies. getReplyMessageDatas downloads reply_message through an HttpManager
 * tagged "reply". parseXML builds one ReplyMessageData per reply element, with a BlogData for the
 * state element inside it. Whether blogData is null decides which object a child tag fills, and
 * the closing tags attach and collect the objects in order.
 */
package cn.garmevio.wblog.message.service;

import android.content.Context;
import android.util.Xml;

import cn.garmevio.wblog.message.data.BlogData;
import cn.garmevio.wblog.message.data.ReplyMessageData;
import cn.garmevio.wblog.message.util.HttpManager;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ReplyMessageService {
	public List<ReplyMessageData> getReplyMessageDatas(Context context,Integer s,Integer l, String uid)throws Exception{
		String url = "mypoco/mtmpfile/MobileAPI/TinyBlog/reply_message.php?";
		String tag = "reply";
		
		HashMap<String,String> param = new HashMap<String,String>();
		param.put("s", String.valueOf(s));
		param.put("l", String.valueOf(l));
		param.put("uid", uid);
		param.put("reset", "1");
		url = UrlMatchUtil.matchUrl(url, param);
		InputStream is = new HttpManager(context,tag).executeGet(url);		//获取网络数据
		return parseXML(context,is, "UTF-8");							//解析数据
		
	}
	
	private List<ReplyMessageData> parseXML(Context context,InputStream is, String charset)throws Exception{
		
		List<ReplyMessageData> replyMessageDatas = null;
		ReplyMessageData replyMessageData = null;
		// Non-null only between a state start tag and its end tag; this is what routes shared tag
		// names to the post instead of the reply.
		BlogData blogData = null;
		XmlPullParser parser = Xml.newPullParser();  
		try {
		parser.setInput(is, charset);
        int eventType = parser.getEventType();
		String result = null;
		String total = null;
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					replyMessageDatas = new ArrayList<ReplyMessageData>();
					break;
				case XmlPullParser.START_TAG:
					if("result".equals(parser.getName())){
						result = parser.nextText();	
					}
					if("total".equals(parser.getName())){
						total = parser.nextText();	
					}
					
					if("reply".equals(parser.getName())){
						replyMessageData = new ReplyMessageData();
						replyMessageData.setResult(result);
						replyMessageData.setTotal(total);
					}
					// Reply fields are taken only before the state element opens. Example: reply >
					// user-id=7, state > user-id=3 gives the reply user 7 and the post user 3.
					if(replyMessageData!=null && blogData == null){
						if("user-id".equals(parser.getName())){
							replyMessageData.setUserId(parser.nextText());
						}
						if("user-name".equals(parser.getName())){
							replyMessageData.setUserName(parser.nextText());
						}
						if("user-icon".equals(parser.getName())){
							replyMessageData.setUserIcon(parser.nextText());
						}
						if("reply-date".equals(parser.getName())){
							replyMessageData.setReplyDate(parser.nextText());
						}
						if("reply-content".equals(parser.getName())){
							replyMessageData.setReplyContent(parser.nextText());
						}
						if("status-id".equals(parser.getName())){
							replyMessageData.setStatusId(parser.nextText());
						}						
					}

					// This check comes after the reply block, so on the state tag itself the reply
					// block still runs with blogData null, but it matches nothing because no reply
					// field is named state.
					if("state".equals(parser.getName())){
						blogData = new BlogData();						
					}
					if(blogData!=null){
						if("id".equals(parser.getName())){
							blogData.setBlogId(parser.nextText());
						}
						if("content".equals(parser.getName())){
							blogData.setBlogContent(parser.nextText());
						}
						if("date".equals(parser.getName())){
							blogData.setBlogDate(parser.nextText());
						}
						if("image-url".equals(parser.getName())){
							blogData.setBlogImageUrl(parser.nextText());
						}
						if("source-url".equals(parser.getName())){
							blogData.setBlogSourceUrl(parser.nextText());
						}
						if("send-by".equals(parser.getName())){
							blogData.setBlogSendBy(parser.nextText());
						}
						if("from".equals(parser.getName())){
							blogData.setBlogFrom(parser.nextText());
						}
						if("reply-num".equals(parser.getName())){
							blogData.setReplayNumber(parser.nextText());
						}
						if("user-id".equals(parser.getName())){
							blogData.setUserId(parser.nextText());
						}
						if("user-name".equals(parser.getName())){
							blogData.setUserNamer(parser.nextText());
						}
						
							if("gps".equals(parser.getName())){
								blogData.setLocation(parser.nextText());
							}
							if("location-name".equals(parser.getName())){
								blogData.setLocationName(parser.nextText());
							}
					}
											
				break;
				case XmlPullParser.END_TAG:
					
					if("state".equals(parser.getName())){
						// The post is attached on its own closing tag, before the reply closes.
						// blogData is then cleared so later reply children fill the reply again.
						replyMessageData.setBlogData(blogData);
						blogData = null;
					}
					// A reply is added only when its element closes, so the list keeps the
					// document order of replies.
					if("reply".equals(parser.getName())){
						replyMessageDatas.add(replyMessageData);	
						replyMessageData = null;
					}
				break;		
			}
			eventType = parser.next();
			
		}
		} finally {
			is.close();
		}
		return replyMessageDatas;
		
	}

}
