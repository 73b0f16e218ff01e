package cn.garmevio.wblog.plaza.service;

import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.user.ResponseResult;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 图片投票（赞）与取消
 * Like and unlike an image; cn.garmevio.blog.service.ImageVoteService delegates here.
 * GET mypoco/mtmpfile/MobileAPI/TinyBlog/image_vote.php?uid=&imgid=&btype=&bid=&author=
 *   uid     the voter (logged-in POCO id)
 *   imgid   the image
 *   btype   blog type: 54 an ordinary blog, other values a hot/activity image
 *   bid     the blog that shows the image
 *   author  the owner of the blog
 * GET mypoco/mtmpfile/MobileAPI/TinyBlog/image_vote_cancel.php?uid=&imgid=
 *   uid     the voter
 *   imgid   the image
 * Reply of both:
 * <root>
 *   <result>0000</result>        0000 done; any other code (already voted, not voted, ...) not done
 *   <message>...</message>
 * </root>
 * Both return true only for result 0000; a failed request throws.
 */
public class ImageVoteService {

	public static boolean imageVote(String pocoId, String imageId, String btype, String blogId, String ownerId) throws Exception
	{
		String path = "mypoco/mtmpfile/MobileAPI/TinyBlog/image_vote.php?";
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("uid", pocoId);
		map.put("imgid", imageId);
		map.put("btype", btype);
		map.put("bid", blogId);
		map.put("author", ownerId);
		String url = UrlMatchUtil.matchUrl(path, map);
		InputStream inputStream = HttpManager.executeGet(url);
		return ResponseResult.parseXML(inputStream);
	}

	public static boolean imageVoteCancel(String pocoId, String imageId) throws Exception
	{
		String path = "mypoco/mtmpfile/MobileAPI/TinyBlog/image_vote_cancel.php?";
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("uid", pocoId);
		map.put("imgid", imageId);
		String url = UrlMatchUtil.matchUrl(path, map);
		InputStream inputStream = HttpManager.executeGet(url);
		return ResponseResult.parseXML(inputStream);
	}
}
