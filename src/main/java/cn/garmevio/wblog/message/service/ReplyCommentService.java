package cn.garmevio.wblog.message.service;

import cn.garmevio.wblog.plaza.service.ReplyBlogService;

/**
 * Posts a reply (comment) to a post, through the plaza's ReplyBlogService.replyBlog (its path,
 * parameters and reply format are given there). true when that returns "0000".
 */
public class ReplyCommentService {

	public boolean sendMessage(String pocoId, String blogId, String content) throws Exception {
		String result = new ReplyBlogService().replyBlog(pocoId, blogId, content);
		return "0000".equals(result);
	}
}
