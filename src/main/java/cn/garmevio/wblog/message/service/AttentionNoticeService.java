/*
 * Fetches a page of attention notices for a user and turns the XML reply into AttentionData
 * records. getAttentionDatas builds the query from the user id, start offset and count. It fetches
 * the query through an HttpManager set up with the "attention" file path and passes the stream to
 * parseXML, which closes it.
 */
package cn.garmevio.wblog.message.service;

import android.content.Context;
import android.util.Xml;

import cn.garmevio.wblog.message.data.AttentionData;
import cn.garmevio.wblog.message.util.HttpManager;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AttentionNoticeService {
      public  List<AttentionData> getAttentionDatas(Context context, Integer dataStart, Integer dataLength, String pocoId)throws Exception { 
    	  // A relative path that UrlMatchUtil.matchUrl combines with the parameters; start 0 and
    	  // length 20, for example, become s=0 and l=20, and reset is always 1.
    	  String Url="mypoco/mtmpfile/API/poco_photo/get_pm_list.php?";
    	  HashMap<String,String>params=new HashMap<String,String>();
    	  params.put("poco_id", pocoId);
    	  params.put("s", String.valueOf(dataStart));
    	  params.put("l", String.valueOf(dataLength));
    	  params.put("reset", "1");
    	  Url=UrlMatchUtil.matchUrl(Url, params);
    	  //通过Url获取InputStream
    	  String filepath = "attention";
    	  InputStream in = new HttpManager(context,filepath).executeGet(Url);
    	  return this.parseXML(in, "UTF-8");   
      }
      //解析xml文件
      private List<AttentionData> parseXML(InputStream in,String encoding)throws Exception{
    	  // Walks the pull-parser events once. The top-level result and total texts are remembered
    	  // and copied into each message opened after them, so they must come before the messages
    	  // to be recorded. A message start tag opens a record, the child tags below fill it, and
    	  // the matching end tag adds it to the list. Tags outside a message, other than result
    	  // and total, are ignored. A reply with result, total and two messages gives two records
    	  // sharing that result and total; a reply with no messages gives an empty list.
    	  List<AttentionData>attentionDatas=null;
    	  AttentionData attentionData=null;
    	  String result=null;
    	  String total=null;
    	  try{
    	  XmlPullParser xmlpullparser=Xml.newPullParser();
    	  xmlpullparser.setInput(in,encoding);
    	  int eventType=xmlpullparser.getEventType();
    	  while(eventType!=XmlPullParser.END_DOCUMENT){
    		  switch(eventType){
    		  case XmlPullParser.START_DOCUMENT:
    			   attentionDatas=new ArrayList<AttentionData>();
    			  break;
    		  case XmlPullParser.START_TAG:
    			   if("result".equals(xmlpullparser.getName())){
    				    result=xmlpullparser .nextText();
    			   }
    			   if("total".equals(xmlpullparser.getName())){
    				   total=xmlpullparser.nextText();
    			   }
    			   if("message".equals(xmlpullparser.getName())){
    				   attentionData=new AttentionData();
    				   attentionData.setResult(result);
    				   attentionData.setTotal(total);
    			   }
    			   if(attentionData!=null){
    				       if("user-id".equals(xmlpullparser.getName())){
    				    	   attentionData.setUserId(xmlpullparser.nextText());
    				       }
    				       if("user-name".equals(xmlpullparser.getName())){
    				    	   attentionData.setUserName(xmlpullparser.nextText());
    				       }
    				       if("user-icon".equals(xmlpullparser.getName())){
    				    	   attentionData.setUserIcon(xmlpullparser.nextText());
    				       }  
    				       if("add_time".equals(xmlpullparser.getName())){
    				    	   attentionData.setAddTime(xmlpullparser.nextText());
    				       }        				         				       
    				       if("content".equals(xmlpullparser.getName())){
    				    	   attentionData.setContent(xmlpullparser.nextText());
    				       }    				     				                      				  
    			   }
    			  break;
    		  case XmlPullParser.END_TAG:	  
    			   if("message".equals(xmlpullparser.getName())){			       
                       attentionDatas.add(attentionData);
                       attentionData=null;                           
			        }
    			  break;
    		  }
    		  eventType=xmlpullparser.next();
    	  }
    	  }finally{
    	  // The stream is closed even if parsing throws, and the exception still reaches the
    	  // caller.
    	  in.close();
    	  }
    	  return attentionDatas;  	  
      }
}
