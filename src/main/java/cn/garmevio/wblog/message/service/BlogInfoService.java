/*
 * Fetches one blog's details and items and turns the XML reply into BlogInfoData records, each
 * holding a list of BlogInfoItemData. getBlogInfoDatas picks the query parameters by signString,
 * fetches through HttpManager.executeGetOther, and hands the stream to parseXML, which closes it.
 */
package cn.garmevio.wblog.message.service;

import android.content.Context;
import android.util.Xml;

import cn.garmevio.wblog.message.data.BlogInfoData;
import cn.garmevio.wblog.message.data.BlogInfoItemData;
import cn.garmevio.wblog.message.util.HttpManager;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class BlogInfoService {
      public  List<BlogInfoData> getBlogInfoDatas(Context context, String pocoId,String blogId,String signString)throws Exception { 
    	  String Url="mypoco/mtmpfile/MobileAPI/Blog/get_blog_info.php?";
    	  HashMap<String,String>params=new HashMap<String,String>();
    	  // signString chooses the query form: "2" sends pocoId and blogId as item_id and
    	  // item_type, "1" sends them as aid and bid, and any other value sends no parameters.
    	  if(signString.equals("2")){
    		  params.put("item_id", pocoId);
    		  params.put("item_type", blogId);
    	  }else if(signString.equals("1")){
    		  params.put("aid", pocoId);
        	  params.put("bid", blogId);
    	  }
    	
    	  Url=UrlMatchUtil.matchUrl(Url, params);
    	  //通过Url获取InputStream
    	  InputStream in = HttpManager.executeGetOther(Url);
    	  return this.parseXML(context,in, "UTF-8");   
      }
      //解析xml文件
      private List<BlogInfoData> parseXML(Context context,InputStream in,String encoding)throws Exception{
    	  // result is read once and copied into each blog that opens after it. A blog start tag
    	  // opens a record with a fresh item list. An item start tag opens an item, its title and
    	  // image-url go to that item, and the item end tag adds it to the current list. The blog
    	  // end tag attaches the item list and adds the blog. A reply with one blog holding two
    	  // items gives one record with a two-item list.
    	  List<BlogInfoData>blogInfoDatas=null;
    	  List<BlogInfoItemData>blogInfoItemDatas=null;
    	  BlogInfoData blogInfoData=null;
    	  BlogInfoItemData blogInfoItemData=null;
    	  String result=null;
    	  
    	  try{
    	  XmlPullParser xmlpullparser=Xml.newPullParser();
    	  xmlpullparser.setInput(in,encoding);
    	  int eventType=xmlpullparser.getEventType();
    	  while(eventType!=XmlPullParser.END_DOCUMENT){
    		  switch(eventType){
    		  case XmlPullParser.START_DOCUMENT:
    			   blogInfoDatas=new ArrayList<BlogInfoData>();
    			   blogInfoItemDatas =new ArrayList<BlogInfoItemData>();
    			  break;
    		  case XmlPullParser.START_TAG:
    			   if("result".equals(xmlpullparser.getName())){
			                result=xmlpullparser .nextText();
			           }
    			   if("blog".equals(xmlpullparser.getName())){
    				   blogInfoData=new BlogInfoData();
    				   blogInfoItemDatas=new ArrayList<BlogInfoItemData>();
    				   blogInfoData.setResult(result);
    			   }
    			   // Blog fields are taken only while no item is open. In a blog titled A holding
    			   // an item titled B, the item's title B goes to the item and does not overwrite
    			   // A.
    			   if(blogInfoData!=null&&blogInfoItemData==null){
    				       if("id".equals(xmlpullparser.getName())){
    				    	   blogInfoData.setId(xmlpullparser.nextText());
    				       }
    				       if("title".equals(xmlpullparser.getName())){
    				    	   blogInfoData.setTitle(xmlpullparser.nextText());
    				       }
    				       if("content".equals(xmlpullparser.getName())){
    				    	   blogInfoData.setContent(xmlpullparser.nextText());
    				       }  
    				       if("user-id".equals(xmlpullparser.getName())){
    				    	   blogInfoData.setUserId(xmlpullparser.nextText());
    				       }      
    				       if("user-name".equals(xmlpullparser.getName())){
    				    	   blogInfoData.setUsereName(xmlpullparser.nextText());
    				       }       				       				       				      				                      				  
    			   }
    			   if("item".equals(xmlpullparser.getName())){
    				       blogInfoItemData=new BlogInfoItemData();
    			   }
    			   if(blogInfoItemData!=null){
    				   if("title".equals(xmlpullparser.getName())){
   				    	   blogInfoItemData.setTitle(xmlpullparser.nextText());
   				       }
    				   if("image-url".equals(xmlpullparser.getName())){
  				    	   blogInfoItemData.setImageUrl(xmlpullparser.nextText());
    				   }
    			   }
    			  break;
    		  case XmlPullParser.END_TAG:
    			   if("item".equals(xmlpullparser.getName())){			       
                       blogInfoItemDatas.add(blogInfoItemData);
                       blogInfoItemData=null;                           
			        }
    			   if("blog".equals(xmlpullparser.getName())){
    				   blogInfoData.setBlogInfoItemData(blogInfoItemDatas);
    				   blogInfoDatas.add(blogInfoData);
    				   blogInfoData=null;
    			   }
    			  break;
    		  }
    		  eventType=xmlpullparser.next();
    	  }
    	  }finally{
    		  // Closed even when parsing fails; the exception still reaches the caller.
    		  in.close();
    	  }
    	  return blogInfoDatas; 
      }
      
    
}
