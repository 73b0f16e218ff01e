/*
 * Fetches a page of vote notices. getVoteNoticeDatas downloads vote_notice through an HttpManager
 * tagged "vote", and parseXML builds a VoteNoticeData per notice element. Each notice holds the
 * voter's fields and, from its nested state element, the post's fields. The isVoteNoticeDatas flag
 * chooses which set a child tag fills.
 */
package cn.garmevio.wblog.message.service;

import android.content.Context;
import android.util.Xml;

import cn.garmevio.wblog.message.data.VoteNoticeData;
import cn.garmevio.wblog.message.util.HttpManager;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class VoteNoticeService {
	public List<VoteNoticeData> getVoteNoticeDatas(Context context,Integer s,Integer l, String uid)throws Exception{
		String url = "mypoco/mtmpfile/MobileAPI/Message/vote_notice.php?";
		String tag = "vote";
		
		HashMap<String,String> param = new HashMap<String,String>();
		param.put("s", String.valueOf(s));
		param.put("l", String.valueOf(l));
		param.put("uid", uid);
		param.put("reset", "1");
		url = UrlMatchUtil.matchUrl(url, param);
		InputStream is = new HttpManager(context,tag).executeGet(url);		//获取网络数据
		return parseXML(is,"UTF-8");							//解析数据
		
	}
	

	private List<VoteNoticeData> parseXML(InputStream is, String charset)throws Exception{
		
		List<VoteNoticeData> voteNoticeDatas = null;
		VoteNoticeData voteNoticeData = null;
		
		XmlPullParser parser = Xml.newPullParser();  
		try {
		parser.setInput(is, charset);
        int eventType = parser.getEventType();
		String result = null;
		String total = null;
		// True only between a state start tag and its end tag inside a notice.
		boolean isVoteNoticeDatas = false;
		while(eventType != XmlPullParser.END_DOCUMENT){
			switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					voteNoticeDatas = new ArrayList<VoteNoticeData>();
					break;
				case XmlPullParser.START_TAG:
					if("result".equals(parser.getName())){
						result = parser.nextText();	
					}
					if("total".equals(parser.getName())){
						total = parser.nextText();	
					}
					
					if("notice".equals(parser.getName())){
						voteNoticeData = new VoteNoticeData();
						voteNoticeData.setResult(result);
						voteNoticeData.setTotal(total);
					}
					// Before state opens, user-id is the voter. Example: notice > user-id=4, state
					// > user-id=8 gives userId 4 and stateUserId 8.
					if(voteNoticeData!=null && isVoteNoticeDatas ==false){
						if("user-id".equals(parser.getName())){
							voteNoticeData.setUserId(parser.nextText());
						}
						if("user-name".equals(parser.getName())){
							voteNoticeData.setUserName(parser.nextText());
						}
						if("user-icon".equals(parser.getName())){
							voteNoticeData.setUserIcon(parser.nextText());
						}

						if("vote-time".equals(parser.getName())){
							voteNoticeData.setVoteTime(parser.nextText());
						}						
						// The flag is set on the state tag itself. The next block then runs for
						// the same tag but matches no field name.
						if("state".equals(parser.getName())){
							isVoteNoticeDatas = true;					
						}
					}

					if(voteNoticeData!=null && isVoteNoticeDatas==true){
						if("id".equals(parser.getName())){
							voteNoticeData.setStateId(parser.nextText());
						}
						// This is the same tag name as the voter id; only the flag tells them
						// apart.
						if("user-id".equals(parser.getName())){
							voteNoticeData.setStateUserId(parser.nextText());
						}
						
							if("content".equals(parser.getName())){
								voteNoticeData.setContent(parser.nextText());
							}
							if("image-id".equals(parser.getName())){
								voteNoticeData.setImageId(parser.nextText());
							}
							if("image-url".equals(parser.getName())){
								voteNoticeData.setImageUrl(parser.nextText());
							}
							if("source-url".equals(parser.getName())){
								voteNoticeData.setSourUrl(parser.nextText());
							}
					}
											
				break;
				case XmlPullParser.END_TAG:
					
					// Clearing the flag on the closing state tag lets any later voter fields in
					// the notice fill the voter side again.
					if("state".equals(parser.getName())){
						isVoteNoticeDatas = false;
					}
					// The notice is added on its closing tag, carrying the result and total read
					// before it opened.
					if("notice".equals(parser.getName())){
						voteNoticeDatas.add(voteNoticeData);
						voteNoticeData = null;
					}
				break;		
			}
			eventType = parser.next();
			
		}
		return voteNoticeDatas;
		} finally {
			if (is != null) is.close();
		}
		
	}

}
