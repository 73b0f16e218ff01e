/*
 * Builds a paged request for the topic list, fetches the XML reply and pull-parses it into
 * HotImageTopic objects. The start and length arguments become the "s" and "l" query parameters.
 * Each subject element starts a new topic, its child elements fill that topic's fields, and the
 * closing subject tag adds it to the list. As a side effect, a total element updates
 * Constant.TOPICS_TOTAL and saves it under "total" in the "topics" preferences. The response
 * stream is closed in finally whether parsing succeeds or throws.
 */
package cn.garmevio.wblog.plaza.hotimage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;

import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.plaza.util.Constant;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 获取话题列表
 *
 */
public class DownloadTopicUtil {
	private DownloadTopicUtil(){}
	public static List<HotImageTopic> downloadTopic(Context context,int start,int length) throws Exception{
		String path = "mypoco/mtmpfile/API/food_camera/get_micro_subject.php?";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("app_code", "poco_photo");// 客户包名
		map.put("s", String.valueOf(start));// 再加s就变成分页了
		map.put("l", String.valueOf(length));
		String url = UrlMatchUtil.matchUrl(path,map);
		Log.e("tag", "topic url: "+url);
		// Fetched each time: TopicActivity keeps its own five-minute copy, and a refresh must reach
		// the server (DownloadUtils would keep the first answer for good).
		InputStream is = HttpManager.executeGet(url);
		try {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is,"UTF-8");
		
		int type = parser.getEventType();
		
		// The parser's first event is START_DOCUMENT, so the list is created on the first pass; a
		// reply with no subject elements returns an empty list.
		List<HotImageTopic> list=null;
		HotImageTopic topic =null;
		
		while(type!=XmlPullParser.END_DOCUMENT){
			switch(type){
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<HotImageTopic>();
					break;
				case XmlPullParser.START_TAG:
					if("subject".equals(parser.getName())){
						// Field elements are only handled after a subject start tag, because topic
						// is null until then.
						topic = new HotImageTopic();
					}else if("total".equals(parser.getName())){
						// nextText moves the parser to the matching END_TAG, and parser.next()
						// then continues past it; non-numeric text makes Integer.valueOf throw,
						// which leaves this method.
						String total = parser.nextText();
						if(total != null){
						Constant.TOPICS_TOTAL = Integer.valueOf(total);
						SharedPreferences pre = context.getSharedPreferences("topics", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = pre.edit();
						edit.putInt("total", Constant.TOPICS_TOTAL);
						// commit writes synchronously, so the stored total is saved before parsing
						// continues.
						edit.commit();
						}
						Log.i("tag", "Constant.TOPICS_TOTAL: "+Constant.TOPICS_TOTAL);
					}else if("subject_id".equals(parser.getName())){
						topic.setSubject_id(parser.nextText());
					}else if("title".equals(parser.getName())){
						topic.setTitle(parser.nextText());
					}else if("tag".equals(parser.getName())){
						topic.setTag(parser.nextText());
					}else if("desc".equals(parser.getName())){
						topic.setDesc(parser.nextText());
					}else if("image_url".equals(parser.getName())){
						topic.setImage_url(parser.nextText());
					}else if("add_time".equals(parser.getName())){
						topic.setAdd_time(parser.nextText());
					}else if("keyword".equals(parser.getName())){
						topic.setKeyword(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if("subject".equals(parser.getName())){
						// A topic is added only when its closing tag arrives, so a subject cut off
						// before its end tag is dropped.
						list.add(topic);
					}					
					break;
			}			
			type = parser.next();
		}
		Log.e("tag", "topic list: "+list);
		return list;
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

}
