/*
 * Loads one blog post with its comments and links. getBlogMessageDatas asks blog_info for the
 * post, and parseXML turns each state element into a MessageBlogData. The replyType flag keeps
 * fields inside a nested reply element from overwriting the post's own fields. The stream is
 * closed whether parsing ends or fails.
 */
package cn.garmevio.wblog.message.service;

import android.content.Context;
import android.util.Xml;

import cn.garmevio.wblog.message.data.MessageBlogData;
import cn.garmevio.wblog.message.util.HttpManager;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class MessageBlogService {
	
	public List<MessageBlogData> getBlogMessageDatas(Context context, String uid, String bid)throws Exception{
		String url = "mypoco/mtmpfile/MobileAPI/TinyBlog/blog_info.php?";
		
		HashMap<String,String> param = new HashMap<String,String>();
		param.put("uid", uid);
		param.put("bid", bid);
		// cmt and link are both sent as 1 on every call, and the method takes no option for them.
		param.put("cmt", "1");
		param.put("link", "1");
		url = UrlMatchUtil.matchUrl(url, param);
		InputStream is;
		is  = HttpManager.executeGetOther(url);
		return parseXML(context,is, "UTF-8");
		
	}
	
	private List<MessageBlogData> parseXML(Context context,InputStream is, String charset)throws Exception{
		
		List<MessageBlogData> blogMessageDatas = null;
		MessageBlogData blogMessageData = null;
		try {
		XmlPullParser parser = Xml.newPullParser();  
		parser.setInput(is, charset);
        int eventType = parser.getEventType();
		String result = null;
		// Set while the parser is inside a reply element, so reply children whose names match post
		// fields (id, content, user-id and so on) are skipped.
		boolean replyType = false;
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					blogMessageDatas = new ArrayList<MessageBlogData>();
					break;
				case XmlPullParser.START_TAG:
					if("result".equals(parser.getName())){
						result = parser.nextText();	
					}
					// A state element opens a new record; tags seen before the first state only
					// feed result.
					if("state".equals(parser.getName())){
						blogMessageData = new MessageBlogData();
						blogMessageData.setResult(result);
					}
					//当前行为reply，不再填写blogmessage这个数据
					if(blogMessageData!=null && replyType ==false){
						if("id".equals(parser.getName())){
							blogMessageData.setId(parser.nextText());
						}
						if("content".equals(parser.getName())){
							blogMessageData.setContent(parser.nextText());
						}
						if("date".equals(parser.getName())){							
							blogMessageData.setDate(parser.nextText());
						}
						if("image-id".equals(parser.getName())){
							blogMessageData.setImageId(parser.nextText());
						}
						if("image-url".equals(parser.getName())){
							blogMessageData.setImageUrl(parser.nextText());
						}
						if("source-url".equals(parser.getName())){
							blogMessageData.setSourceUrl(parser.nextText());
						}
						if("gif-url".equals(parser.getName())){
							blogMessageData.setGifurl(parser.nextText());
						}
						if("send-by".equals(parser.getName())){
							blogMessageData.setSendBy(parser.nextText());
						}
						if("from".equals(parser.getName())){
							blogMessageData.setFrom(parser.nextText());
						}
						if("reply-num".equals(parser.getName())){
							blogMessageData.setReplyNum(parser.nextText());
						}
						if("user-id".equals(parser.getName())){
							blogMessageData.setUserId(parser.nextText());
						}
						if("user-name".equals(parser.getName())){
							blogMessageData.setUserName(parser.nextText());
						}
						if("user-icon".equals(parser.getName())){
							blogMessageData.setUserIcon(parser.nextText());
						}
						if("gps".equals(parser.getName())){
							blogMessageData.setLocation(parser.nextText());
						}
						if("location-name".equals(parser.getName())){
							blogMessageData.setLocationName(parser.nextText());
						}
						if("vote-cnt".equals(parser.getName())){
							blogMessageData.setVoteCnt(parser.nextText());
						}
						// This check sits inside the guard, so it only fires at the post level,
						// and the flag stays set until a reply closes. Example: state > id=5,
						// reply > id=9, /reply, reply-num=1 gives id 5 and reply-num 1, and 9 is
						// skipped.
						if("reply".equals(parser.getName())){
							replyType = true;
						}						
					}
				break;
				case XmlPullParser.END_TAG:
					if("reply".equals(parser.getName())){
						replyType = false;
					}
					// A post is added only once its state element closes.
					if("state".equals(parser.getName())){
						blogMessageDatas.add(blogMessageData);	
						blogMessageData = null;
					}
				break;		
			}
			eventType = parser.next();
			
		}
		return blogMessageDatas;
		} finally {
			if (is != null) {
				is.close();
			}
		}
		
	}

	
}
