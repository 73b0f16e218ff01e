/*
 * Fetches the reply list of one blog post from one of two server endpoints and turns the XML
 * response into BlogOfReplyData records. Both public methods put their arguments into a query map,
 * build the URL with UrlMatchUtil.matchUrl, issue a GET through HttpManager and pass the stream to
 * parseXML, which closes it whether parsing succeeds or fails. The parser remembers the "total"
 * text, starts a record at each "reply" start tag stamped with that total, fills fields from its
 * child tags and appends the record when the "reply" tag ends.
 */
package cn.garmevio.wblog.plaza.service;

import android.util.Xml;

import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.user.net.UrlMatchUtil;
import cn.garmevio.wblog.plaza.bean.BlogOfReplyData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * blog回复列表
 */
public class BlogOfReplyService {
	
	/**
	 * dataStart and dataLength are sent as s and l; a null Integer goes through
	 * String.valueOf(Object) and is sent as the text "null".
	 */
	public List<BlogOfReplyData> getBlogOfReplyDatas(Integer dataStart, Integer dataLength,String userId,String blogId) throws Exception
	{
		String path = "mypoco/mtmpfile/MobileAPI/TinyBlog/reply_list.php?";
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("s", String.valueOf(dataStart));
		map.put("l", String.valueOf(dataLength));
		map.put("uid",userId);
		map.put("bid", blogId);
		
	    String blogOfreplyPath=UrlMatchUtil.matchUrl(path, map);
		InputStream inputStream = HttpManager.executeGet(blogOfreplyPath);
		return parseXML(inputStream,"UTF-8");
	}
	
	/**
	 * Same query as getBlogOfReplyDatas plus imgid and btype, sent to a different endpoint; the
	 * response is parsed with the same tag layout.
	 */
	public List<BlogOfReplyData> getProBlogOfReplyDatas(Integer dataStart, Integer dataLength,String userId,String blogId,String imgid,String btype) throws Exception
	{
		String path = "mypoco/mtmpfile/MobileAPI/TinyBlog/get_hot_image_cmt.php?";
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("s", String.valueOf(dataStart));
		map.put("l", String.valueOf(dataLength));
		map.put("uid",userId);
		map.put("bid", blogId);
		map.put("imgid", imgid);
		map.put("btype", btype);
		
	    String blogOfreplyPath=UrlMatchUtil.matchUrl(path, map);
		InputStream inputStream = HttpManager.executeGet(blogOfreplyPath);
		return parseXML(inputStream,"UTF-8");
	}
	
	private List<BlogOfReplyData> parseXML(InputStream inputStream,String charset) throws Exception 
	{
		// The list is created on START_DOCUMENT, so a response with no "reply" elements gives an
		// empty list rather than null.
		List<BlogOfReplyData> blogOfReplyDatas=null;
		BlogOfReplyData blogOfReplyData = null;
		
		String total=null;
		
		try {
		XmlPullParser pullParser = Xml.newPullParser();//获得pull解析器对象
		pullParser.setInput(inputStream, charset);//指定解析的文件和编码格式
		int eventType = pullParser.getEventType();//获得解析器类型，主要有开始事件，结束事件，文档事件等
		
		while (eventType != XmlPullParser.END_DOCUMENT)
		{         
		   switch(eventType)
		   {
		   			case XmlPullParser.START_DOCUMENT:							
		   				blogOfReplyDatas = new ArrayList<BlogOfReplyData>();
					break;	
					case XmlPullParser.START_TAG:		
						if("total".equals(pullParser.getName())){
							// nextText leaves the parser on this element's END_TAG, and getName
							// still returns "total", so the later checks in this pass do not
							// match.
							total=pullParser.nextText();
						}
						if("reply".equals(pullParser.getName())){
							blogOfReplyData = new BlogOfReplyData();
							// total must already be read when a reply starts; otherwise new
							// Integer(null) throws NumberFormatException and the whole parse
							// fails. Example: with "25" inside "total", every record gets total
							// 25.
							blogOfReplyData.setTotal(new Integer(total));
						}
						// Between replies the record is null, so field tags outside a "reply"
						// element are ignored.
						if(blogOfReplyData != null)
						{
							if("reply-id".equals(pullParser.getName())){
								blogOfReplyData.setReplyId(pullParser.nextText());
				        	}
							
							if("user-id".equals(pullParser.getName())){
								blogOfReplyData.setUserId(pullParser.nextText());
				        	}
							
							if("user-name".equals(pullParser.getName())){
								blogOfReplyData.setUserName(pullParser.nextText());
				        	}
							
							if("user-icon".equals(pullParser.getName())){
								blogOfReplyData.setIcon(pullParser.nextText());
				        	}
							
							if("comment".equals(pullParser.getName())){
								blogOfReplyData.setComment(pullParser.nextText());
				        	}
							
							if("date".equals(pullParser.getName())){
								blogOfReplyData.setDate(pullParser.nextText());
				        	}
						
						}				
					break;
					case XmlPullParser.END_TAG:
						if("reply".equals(pullParser.getName()))
						{
							// Each finished reply is appended in document order, then the record
							// is reset so stray tags after it cannot change it.
							blogOfReplyDatas.add(blogOfReplyData);
							blogOfReplyData = null;																		
						}																		
				     break;
		   }      
		   eventType = pullParser.next();
		}

		} finally {
			// The stream is closed here in every case, so callers must not reuse it.
			inputStream.close();
		}
		return blogOfReplyDatas;
	}
	
	
}
