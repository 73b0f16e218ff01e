/*
 * Turns an XML feed read from a stream into a list of Blog objects with Android's pull parser.
 * Each state start tag begins a new Blog, child tags fill its fields by name, and the matching
 * state end tag appends it to the list. Tags outside a state element are ignored because blogdata
 * is null there. The stream is closed only when the loop reaches the end of the document.
 */
package cn.garmevio.blog.bean;

import android.content.Context;
import android.util.Xml;

import cn.garmevio.blog.util.BlogUtil;
import cn.garmevio.wblog.user.blogutil.DateUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class BlogParser
{	
	public static List<Blog> parseXml(Context context, InputStream inStream) throws Exception{
		// Stays null until the START_DOCUMENT event, which the parser reports first, so a document
		// with no state elements yields an empty list.
		List<Blog> feeds  = null;
		Blog blogdata = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inStream,"UTF-8");
		int eventType = parser.getEventType();
		//判断是否到结尾
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch(eventType){
			//加载数据
			case XmlPullParser.START_DOCUMENT:
				feeds = new ArrayList<Blog>();
				break; 
			//解析标签	
			case XmlPullParser.START_TAG: 
				if("state".equals(parser.getName())){
					blogdata = new Blog();
				}
				
				if(blogdata != null){
					// nextText reads the element's text and leaves the parser on its end tag, so
					// the following next call moves past that child without it reaching the
					// END_TAG case.
					if("id".equals(parser.getName())){
						blogdata.setId(parser.nextText());
					}else if("content".equals(parser.getName())){
						blogdata.setContent(parser.nextText());
					}else if("date".equals(parser.getName())){ 
						// The same raw text is used twice: formatted for display through BlogUtil
						// and converted to a long through DateUtil.
						String time = parser.nextText();
						blogdata.setDate(BlogUtil.formatTime(time));
						//转换成long
						blogdata.setTime(DateUtil.parseTimeToLong(time));
					}else if("image-id".equals(parser.getName())){
						blogdata.setImageId(parser.nextText());
					}else if("image-url".equals(parser.getName())){
						blogdata.setImageUrl(parser.nextText());
					}else if("gif-url".equals(parser.getName())){
						blogdata.setGifUrl(parser.nextText());
					}else if("reply-num".equals(parser.getName())){
						blogdata.setReplyNum(parser.nextText());
					}else if("user-id".equals(parser.getName())){
						blogdata.setUserId(parser.nextText());
					}else if("user-name".equals(parser.getName())){
						blogdata.setUserName(parser.nextText());
					}else if("user-icon".equals(parser.getName())){
						blogdata.setUserIcon(parser.nextText());
					}else if("gps".equals(parser.getName())){
						blogdata.setLocation(parser.nextText());
					}else if("location-name".equals(parser.getName())){
						blogdata.setLocationName(parser.nextText());
					}else if("vote-cnt".equals(parser.getName())){
						String voteCnt = parser.nextText();
						// An empty vote-cnt element becomes "0"; any other text is stored
						// unchanged.
						if("".equals(voteCnt)){
							voteCnt = "0";
						}
						blogdata.setVoteCnt(voteCnt);
					}
				}
				
				break; 
			case XmlPullParser.END_TAG: 
				// Only a closing state tag adds the Blog; resetting blogdata keeps tags that
				// follow it, before the next state tag, from writing into the stored object.
				if("state".equals(parser.getName())){
					//存入List集合中
					feeds.add(blogdata);
					//释放资源
					blogdata = null;
				}
				break; 
			} 
			//进入下一个元素并触发相应事件。
			eventType = parser.next();
		} 
		inStream.close();
		return feeds; 
	}
}
