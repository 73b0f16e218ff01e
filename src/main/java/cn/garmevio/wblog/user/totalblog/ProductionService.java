/*
 * Fetches one page of a user's blog list over HTTP and turns the XML reply into ProductionData
 * records. getProductionDatas puts the start offset, page length, user id and tid into a parameter
 * map, lets UrlMatchUtil build the request path, and passes the response stream to parseXML.
 * parseXML walks the pull-parser events, opening a record at each blog start tag, filling it from
 * known child tags and appending it at the blog end tag. The total value read earlier is copied
 * into every record that follows it.
 */
package cn.garmevio.wblog.user.totalblog;

import android.util.Log;
import android.util.Xml;

import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ProductionService {

	public List<ProductionData> getProductionDatas(Integer dataStart,Integer dataLength,String userId,Integer tid)throws Exception{
		
		String path = "mypoco/mtmpfile/MobileAPI/Blog/blog_list.php?";
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("uid", userId);
		params.put("s", String.valueOf(dataStart));
		params.put("l", String.valueOf(dataLength));
		// The numeric arguments are Integer objects, so a null one becomes the text "null" via
		// String.valueOf.
		params.put("tid", String.valueOf(tid));
		
		String productionPath = UrlMatchUtil.matchUrl(path, params);
		InputStream inputStream = HttpManager.executeGet(productionPath);
		
		Log.i("blogdev", "blogList---" + productionPath);
		return parseXML(inputStream, "UTF-8");
	}
	
	/**
	 * 解析输入流
	 */
	private List<ProductionData> parseXML(InputStream inputStream, String encode)throws Exception{
		
		// After setInput the parser's first event is START_DOCUMENT, so this list is created
		// before any record is added.
		List<ProductionData> productionDatas = null;
		ProductionData productionData = null;
		Integer total = null;
		
		XmlPullParser parser = Xml.newPullParser();
		try {
		parser.setInput(inputStream, encode);
		int eventType = parser.getEventType();
		
		while(eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType) {
			
			case XmlPullParser.START_DOCUMENT:
				productionDatas = new ArrayList<ProductionData>();
				break;
				
			case XmlPullParser.START_TAG:
				
				if("total".equals(parser.getName())){
					// total must precede the blog elements to be copied into them; records before
					// it get null. Non-numeric text throws NumberFormatException, which reaches
					// the caller after the stream is closed.
					total = new Integer(parser.nextText());
				}
				
				if("blog".equals(parser.getName()))
				{
					productionData = new ProductionData();
					productionData.setTotal(total);
				}
				
				// Field tags outside a blog element are ignored. nextText leaves the parser on the
				// matching end tag, so the following next call moves past it. For example,
				// <total>5</total><blog><title>A</title></blog> yields one record with total 5 and
				// title A.
				if(productionData != null)
				{
					if("blog-id".equals(parser.getName())){
						productionData.setBlogId(parser.nextText());
					}
					
					if("title".equals(parser.getName())){
						productionData.setTitle(parser.nextText());
					}
					
					if("date".equals(parser.getName())){
						productionData.setDate(parser.nextText());
					}
					
					if("comment".equals(parser.getName())){
						productionData.setComment(parser.nextText());
					}
					
					if("hit".equals(parser.getName())){
						productionData.setHit(parser.nextText());
					}
					
					if("type".equals(parser.getName())){
						productionData.setType(parser.nextText());
					}
					
					if("image-url".equals(parser.getName())){
						productionData.setImageUrl(parser.nextText());
					}
				}
				break;
				
			case XmlPullParser.END_TAG:
				
				if("blog".equals(parser.getName()))
				{
					productionDatas.add(productionData);
					// Clearing the reference keeps field tags that come after this blog from being
					// written into a record already in the list.
					productionData = null;
				}
				break;
			}
			
			eventType = parser.next();
		}
		
		} finally {
			// The stream is closed whether parsing succeeds or throws; any exception still
			// propagates to the caller.
			inputStream.close();
		}
		return productionDatas;
	}
}
