/*
 * Builds GET requests to the follow endpoints and parses their XML replies. setFollowing sends a
 * follow or unfollow for one user pair and returns the outcome parsed by ResponseResult.
 * getFollowDatas asks for one page of a follow or follower list and turns the reply into
 * FollowData records through parseXML.
 */
package cn.garmevio.wblog.user.other;

import android.util.Xml;

import cn.garmevio.wblog.user.ResponseResult;
import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 *"关注者"功能
 * 包括关注 取消关注
 */
public class FollowService {

	/**
	 * @param userid 登录POCO365上的用户ID
	 * @param fid 要执行关注或者取消关注的用户ID
	 * @param add 0表示执行取消关注 1表示执行关注用户功能
	 */
	public static boolean setFollowing(String userid,String fid,String add)throws Exception{
		String path ="mypoco/mtmpfile/MobileAPI/TinyBlog/set_follow.php?";
		HashMap<String ,String>params = new HashMap<String, String>();
		params.put("uid", userid);
		params.put("fid",fid);
		params.put("add",add);//1表示点击关注 0表示取消关注
		// UrlMatchUtil turns the relative path and the parameter map into the request URL.
		String url = UrlMatchUtil.matchUrl(path, params);
		InputStream inputStream = HttpManager.executeGet(url);
		return ResponseResult.parseXML(inputStream);
	}
	
    //startIndex 起始记录条数 recordNum每页记录条数，传整型
	//@param followed 0表示名美食达人 1 表示粉丝
	public List<FollowData> getFollowDatas(Integer startIndex,Integer recordNum,String userId,
			String visitorId,String followed)throws Exception{
		String path = "mypoco/mtmpfile/MobileAPI/TinyBlog/follower.php?";
		HashMap<String ,String>params = new HashMap<String,String>();
		params.put("uid", userId);
		params.put("vid",visitorId);
		// s carries the start offset and l the page size, e.g. 10 and 10 for the activity's second
		// page.
		params.put("s", String.valueOf(startIndex));
		params.put("l",String.valueOf(recordNum));
		params.put("sysid", "1");
		params.put("ctype", "poco365");
		params.put("followed", followed);
		String url = UrlMatchUtil.matchUrl(path, params);
		// Prints the full request URL, user ids included, to standard output.
		System.out.println("关注列表"+url);
		InputStream inputStream = HttpManager.executeGet(url);
		return this.parseXML(inputStream,"UTF-8");
	}
	
	private List<FollowData> parseXML(InputStream inputStream,String charset)throws Exception{
		List<FollowData> followDatas = null;
		/*<user-id></user-id>
		<user-name></user-name>
		<user-icon></user-icon>
		<user-sign></user-sign>
		<city></city>
		<is-followed></is-followed>*/
		FollowData followData = null;
		String total = null;
		String result = null;
		try {
		XmlPullParser pulParser = Xml.newPullParser();
		pulParser.setInput(inputStream,charset);
		int type = pulParser.getEventType();
		while(type != XmlPullParser.END_DOCUMENT){
			switch(type){
			case XmlPullParser.START_DOCUMENT:
				// The parser reports START_DOCUMENT first, so the list exists before any element,
				// and a reply without user elements gives an empty list rather than null.
				followDatas = new ArrayList<FollowData>();
				break;
			case XmlPullParser.START_TAG:
				if("total".equals(pulParser.getName())){
					total = pulParser.nextText();
				}
				if("result".equals(pulParser.getName())){
					result = pulParser.nextText();
				}
				if("user".equals(pulParser.getName())){
					followData = new FollowData();
					// total and result come from elements read before this user and are copied
					// onto every record; if no total came first, new Integer(null) throws
					// NumberFormatException.
					followData.setTotal(new Integer(total));//设置总的数据量
					followData.setResult(result);
				}
				// Field elements are taken only inside a user element, while followData is
				// non-null.
				if(followData!= null){
					if("user-id".equals(pulParser.getName())){
						followData.setUserId(pulParser.nextText());
					}
					if("user-name".equals(pulParser.getName())){
						followData.setUserName(pulParser.nextText());
					}
					if("user-icon".equals(pulParser.getName())){
						followData.setUserIcon(pulParser.nextText());
					}
					if("user-sign".equals(pulParser.getName())){
						followData.setUserSign(pulParser.nextText());
					}
					if("city".equals(pulParser.getName())){
						followData.setCity(pulParser.nextText());
					}
					if("is-followed".equals(pulParser.getName())){
						followData.setIsFollowed(pulParser.nextText());
					}
				}
				break;
				
			case XmlPullParser.END_TAG:
				// The record is added at its closing tag and then cleared, so field elements after
				// it are ignored until the next user starts.
				if("user".equals(pulParser.getName())){
					followDatas.add(followData);
					followData = null;
				}
				break;
			}
			type = pulParser.next();
		}
		} finally {
			// Closes the stream even when parsing throws.
			inputStream.close();
		}
		return followDatas;
	}

}
