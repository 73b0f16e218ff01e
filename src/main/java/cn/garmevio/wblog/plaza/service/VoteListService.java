package cn.garmevio.wblog.plaza.service;

import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.plaza.bean.VoteListData;
import cn.garmevio.wblog.user.other.FollowService;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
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
		return HotImageService.parseList(inputStream, charset, "vote_list", "user", new HotImageService.Rows<VoteListData>() {
			VoteListData row(String result, String total)
			{
				VoteListData data = new VoteListData();
				data.setTotal(new Integer(total.trim()));
				return data;
			}

			void field(VoteListData data, XmlPullParser pullParser) throws Exception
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
		});
	}
}
