package cn.garmevio.wblog.plaza.service;

import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.user.ResponseResult;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 发表评论
 * Posts a comment under a blog (reply_list.php lists them) or under a hot/activity image
 * (get_hot_image_cmt.php lists them). message.service.ReplyCommentService uses replyBlog too.
 * GET mypoco/mtmpfile/MobileAPI/TinyBlog/reply_blog.php?uid=&bid=&content=
 *   uid      the writer (logged-in POCO id)
 *   bid      the blog
 *   content  the comment, 1-140 characters (URL-encoded UTF-8)
 * GET mypoco/mtmpfile/MobileAPI/TinyBlog/add_hot_image_cmt.php?uid=&author=&bid=&imgid=&content=&btype=&actid=
 *   uid      the writer
 *   author   the owner of the blog
 *   bid      the blog
 *   imgid    the image
 *   content  the comment
 *   btype    the blog type of the hot image (not 54)
 *   actid    the activity id of the image, may be empty
 * Reply of both:
 * <root>
 *   <result>0000</result>        0000 posted, 4000 the author does not allow comments, other codes failed
 *   <message>...</message>
 * </root>
 * Both return the result code (null when the reply has none); a failed request throws.
 */
public class ReplyBlogService {

	public String replyBlog(String pocoId, String blogId, String content) throws Exception
	{
		String path = "mypoco/mtmpfile/MobileAPI/TinyBlog/reply_blog.php?";
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("uid", pocoId);
		map.put("bid", blogId);
		map.put("content", content);
		String url = UrlMatchUtil.matchUrl(path, map);
		InputStream inputStream = HttpManager.executeGet(url);
		return ResponseResult.parseResult(inputStream);
	}

	public String replyProBlog(String pocoId, String ownerId, String blogId, String imageId, String content, String btype, String actId) throws Exception
	{
		String path = "mypoco/mtmpfile/MobileAPI/TinyBlog/add_hot_image_cmt.php?";
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("uid", pocoId);
		map.put("author", ownerId);
		map.put("bid", blogId);
		map.put("imgid", imageId);
		map.put("content", content);
		map.put("btype", btype);
		map.put("actid", actId);
		String url = UrlMatchUtil.matchUrl(path, map);
		InputStream inputStream = HttpManager.executeGet(url);
		return ResponseResult.parseResult(inputStream);
	}
}
