package cn.garmevio.wblog.plaza.service;

import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.plaza.bean.RecommendData;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 推荐用户列表
 * Users recommended to the viewer, each with the reason shown under the name.
 * GET mypoco/mtmpfile/MobileAPI/TinyBlog/recommend_user.php?s=&l=&uid=
 *   s      start offset (0, 10, 20, ...)
 *   l      page length (10)
 *   uid    the viewer's POCO id (for is-followed and the choice; may be a guest id)
 * Reply:
 * <root>
 *   <result>0000</result>        any other code is a failure (thrown, with message)
 *   <message>...</message>
 *   <total>N</total>             users in the whole list; before the first user
 *   <user>
 *     <user-id/> <user-name/> <user-icon>URL</user-icon> <city/>
 *     <is-followed>1</is-followed>   1 when the viewer follows this user, else 0
 *     <recommend-class>reason</recommend-class>
 *   </user> ...
 * </root>
 */
public class RecommendService {

	public List<RecommendData> getRecommendDatas(Integer start, Integer length, String pocoId) throws Exception
	{
		String path = "mypoco/mtmpfile/MobileAPI/TinyBlog/recommend_user.php?";
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("s", String.valueOf(start));
		map.put("l", String.valueOf(length));
		map.put("uid", pocoId);
		String url = UrlMatchUtil.matchUrl(path, map);
		InputStream inputStream = HttpManager.executeGet(url);
		return parseXML(inputStream, "UTF-8");
	}

	/**
	 * Returns one row per user element, and an empty list when there are none. total must come
	 * before the first user, because each row copies it; a result other than 0000 or a missing
	 * total throws.
	 */
	private List<RecommendData> parseXML(InputStream inputStream, String charset) throws Exception
	{
		return HotImageService.parseList(inputStream, charset, "recommend_user", "user", new HotImageService.Rows<RecommendData>() {
			RecommendData row(String result, String total)
			{
				RecommendData data = new RecommendData();
				data.setTotal(new Integer(total.trim()));
				return data;
			}

			void field(RecommendData data, XmlPullParser pullParser) throws Exception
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
				if ("recommend-class".equals(pullParser.getName())) {
					data.setRecommendClass(pullParser.nextText());
				}
			}
		});
	}
}
