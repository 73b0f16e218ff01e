package cn.garmevio.wblog.plaza.service;

import android.util.Xml;

import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.plaza.bean.VoteListData;
import cn.garmevio.wblog.user.other.FollowService;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 赞过图片的用户列表
 * The users who liked an image, newest vote first, with paging like the follow lists. setFollowing
 * is user.other.FollowService's set_follow.php.
 * GET mypoco/mtmpfile/MobileAPI/TinyBlog/vote_list.php?s=&l=&imgid=&vid=
 *   s      start offset (0, 10, 20, ...)
 *   l      page length (10)
 *   imgid  the image
 *   vid    the viewer's POCO id (for is-followed; empty when logged out)
 * Reply:
 * <root>
 *   <result>0000</result>        any other code is a failure (thrown, with message)
 *   <message>...</message>
 *   <total>N</total>             users in the whole list; before the first user
 *   <user>
 *     <user-id/> <user-name/> <user-icon>URL</user-icon> <city/>
 *     <is-followed>1</is-followed>   1 when the viewer follows this user, else 0
 *   </user> ...
 * </root>
 */
public class VoteListService {

	public List<VoteListData> getVoteListDatas(Integer start, int length, String pictureId, String viewerPocoId) throws Exception
	{
		String path = "mypoco/mtmpfile/MobileAPI/TinyBlog/vote_list.php?";
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("s", String.valueOf(start));
		map.put("l", String.valueOf(length));
		map.put("imgid", pictureId);
		map.put("vid", viewerPocoId);
		String url = UrlMatchUtil.matchUrl(path, map);
		InputStream inputStream = HttpManager.executeGet(url);
		return parseXML(inputStream, "UTF-8");
	}

	/**
	 * Follows (add "1") or unfollows (any other add) userId for pocoId.
	 */
	public static boolean setFollowing(String pocoId, String userId, String add) throws Exception
	{
		return FollowService.setFollowing(pocoId, userId, add);
	}

	/**
	 * Returns one row per user element, and an empty list when there are none. total must come
	 * before the first user, because each row copies it; a result other than 0000 or a missing
	 * total throws.
	 */
	private List<VoteListData> parseXML(InputStream inputStream, String charset) throws Exception
	{
		List<VoteListData> datas = null;
		VoteListData data = null;
		String result = null;
		String message = null;
		String total = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(inputStream, charset);
		int eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
				case XmlPullParser.START_DOCUMENT:
					datas = new ArrayList<VoteListData>();
					break;
				case XmlPullParser.START_TAG:
					if (data == null)
					{
						if ("result".equals(pullParser.getName())) {
							result = pullParser.nextText();
						}
						if ("message".equals(pullParser.getName())) {
							message = pullParser.nextText();
						}
						if ("total".equals(pullParser.getName())) {
							total = pullParser.nextText();
						}
					}
					if ("user".equals(pullParser.getName())) {
						data = new VoteListData();
						data.setTotal(new Integer(total.trim()));
					}
					// Child fields are read only inside a user element.
					if (data != null)
					{
						if ("user-id".equals(pullParser.getName())) {
							data.setUserId(pullParser.nextText());
						}
						if ("user-name".equals(pullParser.getName())) {
							data.setUserName(pullParser.nextText());
						}
						if ("user-icon".equals(pullParser.getName())) {
							data.setUserIcon(pullParser.nextText());
						}
						if ("city".equals(pullParser.getName())) {
							data.setCity(pullParser.nextText());
						}
						if ("is-followed".equals(pullParser.getName())) {
							data.setIsFollowed(pullParser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if ("user".equals(pullParser.getName()))
					{
						datas.add(data);
						data = null;
					}
					break;
			}
			eventType = pullParser.next();
		}
		inputStream.close();
		if (result != null && !"0000".equals(result)) {
			throw new Exception("vote_list: " + result + " " + message);
		}
		if (total == null) {
			throw new Exception("vote_list: no total");
		}
		return datas;
	}
}
