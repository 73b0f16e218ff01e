/*
 * Fetches the details of one blog post, with its embedded replies, from one of two server
 * endpoints and parses the XML into a BlogData holding a list of BlogReplyItem. Both public
 * methods build a query that always includes link=1, issue a GET through HttpManager and hand the
 * stream to parseXml, which closes it on every path. The parser is a small state machine over
 * three variables: blogdata appears at "state", blogReplyItems is non-null while inside a "reply"
 * block, and blogReplyItem is non-null inside an "item". Post fields are read only outside the
 * reply block, so reply tags that reuse names such as "user-id" or "date" never overwrite them.
 */
package cn.garmevio.wblog.plaza.service;

import android.content.Context;
import android.util.Xml;

import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.user.net.UrlMatchUtil;
import cn.garmevio.wblog.plaza.bean.BlogData;
import cn.garmevio.wblog.plaza.bean.BlogReplyItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class FinalService {
	/**
	 * stateId is sent as bid and userId as uid; context is passed on so each BlogData is built
	 * with it.
	 */
	public BlogData getBlogData(Context context,String stateId,String userId) throws Exception
	{
		String path = "mypoco/mtmpfile/MobileAPI/TinyBlog/blog_info.php?";
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("uid", userId);
		map.put("bid", stateId);
		map.put("link", "1");
		String finalPath=UrlMatchUtil.matchUrl(path, map);
		InputStream inputStream = HttpManager.executeGet(finalPath);
		return parseXml(context, inputStream);
	}
	
	/**
	 * Adds btype and imgid to the same base query and reads the response with the same tag layout
	 * as getBlogData.
	 */
	public BlogData getProBlogData(Context context,String stateId,String userId,String type,String imageId) throws Exception
	{
		String path = "mypoco/mtmpfile/MobileAPI/TinyBlog/vote_hot_image_info.php?";
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("uid", userId);
		map.put("bid", stateId);
		map.put("btype", type);
		map.put("imgid", imageId);
		map.put("link", "1");
		String finalPath=UrlMatchUtil.matchUrl(path, map);
		InputStream inputStream = HttpManager.executeGet(finalPath);
		return parseXml(context, inputStream);
	}
	
	/**
	 * Returns null when the response has no "state" element, since blogdata is only created there.
	 */
	private BlogData parseXml(Context context, InputStream inputStream) throws Exception {
		BlogData blogdata=null;
		List<BlogReplyItem>  blogReplyItems=null;
		BlogReplyItem blogReplyItem=null;
		try {
		XmlPullParser pullParser = Xml.newPullParser();//获得pull解析器对象
		pullParser.setInput(inputStream, "UTF-8");//指定解析的文件和编码格式
		int eventType = pullParser.getEventType();//获得解析器类型，主要有开始事件，结束事件，文档事件等
		
		while (eventType != XmlPullParser.END_DOCUMENT)
		{         
		   switch(eventType)
		   {
		   			case XmlPullParser.START_TAG:
						if("state".equals(pullParser.getName())){
							blogdata=new BlogData(context);
						}
						// Example: a "date" tag directly under the post sets blogdata's date,
						// while a "date" inside a reply item fails this check, because
						// blogReplyItems is set, and reaches the item block below instead.
						if(blogdata!=null&&blogReplyItems==null)
						{
							if("id".equals(pullParser.getName()))
							{
								// nextText leaves the parser on this element's END_TAG while
								// getName still returns the same name, so the remaining checks in
								// this pass compare the same name; the state guards keep only one
								// block reading it.
								blogdata.setId(pullParser.nextText());
							}
							
							if("content".equals(pullParser.getName()))
							{
								blogdata.setContent(pullParser.nextText());
							}
							
							if("date".equals(pullParser.getName()))
							{
								blogdata.setDate(pullParser.nextText());
							}
							
							if("image-id".equals(pullParser.getName())){
								blogdata.setImageId(pullParser.nextText());
							}
							
							if("image-url".equals(pullParser.getName())){
								blogdata.setImageUrl(pullParser.nextText());
							}
							
							if("source-url".equals(pullParser.getName())){
								blogdata.setSourceUrl(pullParser.nextText());
							}
							
							if("from".equals(pullParser.getName())){
								blogdata.setSendBy(pullParser.nextText());
							}
							
							if("reply-num".equals(pullParser.getName())){
								blogdata.setReplyNum(pullParser.nextText());
							}
							
							if("user-id".equals(pullParser.getName())){
								blogdata.setUserId(pullParser.nextText());
							}
							
							if("user-name".equals(pullParser.getName())){
								blogdata.setUserName(pullParser.nextText());
							}
							
							if("user-icon".equals(pullParser.getName())){
								blogdata.setUserIcon(pullParser.nextText());
							}
							
							if("gif-url".equals(pullParser.getName())){
								blogdata.setGifUrl(pullParser.nextText());
							}
							
							if("tag-time".equals(pullParser.getName())){
								blogdata.setCheckDate(pullParser.nextText());
							}
							
							if("gps".equals(pullParser.getName())){
								blogdata.setLocation(pullParser.nextText());
							}
							
							if("location-name".equals(pullParser.getName())){
								blogdata.setLocationName(pullParser.nextText());
							}
							
							if("vote-cnt".equals(pullParser.getName())){
								blogdata.setVoteCnt(pullParser.nextText());
							}
							
							if("topic-id".equals(pullParser.getName())){
								blogdata.setTopicId(pullParser.nextText());
							}
							
							if("topic-title".equals(pullParser.getName())){
								blogdata.setTopicTitle(pullParser.nextText());
							}
						}
						
						// Here "reply" is a container of "item" elements; opening it starts a
						// fresh list and disables the post-level fields until it closes.
						if("reply".equals(pullParser.getName()))
						{
							blogReplyItems=new ArrayList<BlogReplyItem>();
						}
						
						if("item".equals(pullParser.getName()))
						{
							blogReplyItem=new BlogReplyItem();
						}
						
						// Fields are copied only while an item is open; child tags of the reply
						// block outside any item are skipped.
						if(blogReplyItem!=null)
						{
							if("user-id".equals(pullParser.getName())){
								blogReplyItem.setUserId(pullParser.nextText());
							}
							
							if("user-name".equals(pullParser.getName())){
								blogReplyItem.setUserName(pullParser.nextText());
							}
							
							if("comment".equals(pullParser.getName())){
								blogReplyItem.setComment(pullParser.nextText());
							}
							
							if("date".equals(pullParser.getName())){
								blogReplyItem.setDate(pullParser.nextText());
							}
						}
							
				     break;
				     
					case XmlPullParser.END_TAG:
						if("item".equals(pullParser.getName()))
						{
							// Each finished item is appended in document order and the holder is
							// cleared so the next item starts empty.
							blogReplyItems.add(blogReplyItem);
							blogReplyItem=null;																		
						}
						
						if("reply".equals(pullParser.getName()))			//单元结束，加入到list
						{
							// The collected list is attached to the post and the state reset, so
							// post-level tags after the reply block are read into blogdata again.
							blogdata.setBlogReplyItems(blogReplyItems);
							blogReplyItems=null;
						}
						
				     break;
				     
				     default:
				    	 break;
		   }
		   // Text-only tags were already consumed by nextText, so this step moves past their
		   // END_TAG without running the END_TAG case for them.
		   eventType = pullParser.next();//进入下一个元素，触发相应事件
		}
		return blogdata;
		} finally {
			inputStream.close();
		}
	}

}
