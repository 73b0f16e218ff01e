package cn.garmevio.blog.service;

import android.content.Context;

import cn.garmevio.blog.util.QLog;
import cn.garmevio.blog.util.QUtil;

/**
 * 赞/取消赞（首页、消息页）
 * The like button of the blog lists. The voter is the logged-in user (QUtil.getPocoId); the
 * request is the plaza's cn.garmevio.wblog.plaza.service.ImageVoteService with blog type 54 (an
 * ordinary blog), whose class comment gives the paths and the reply. Callers run these on a worker
 * thread and ignore the outcome, so failures are logged and give false.
 */
public class ImageVoteService {

	public static boolean vote(Context ctx, String imageId, String blogId, String authorId) {
		String pocoId = QUtil.getPocoId(ctx);
		if (pocoId == null) {
			return false;
		}
		try {
			return cn.garmevio.wblog.plaza.service.ImageVoteService.imageVote(pocoId, imageId, "54", blogId, authorId);
		} catch (Exception e) {
			QLog.log("vote failed: " + e);
			return false;
		}
	}

	public static boolean cancel(Context ctx, String imageId) {
		String pocoId = QUtil.getPocoId(ctx);
		if (pocoId == null) {
			return false;
		}
		try {
			return cn.garmevio.wblog.plaza.service.ImageVoteService.imageVoteCancel(pocoId, imageId);
		} catch (Exception e) {
			QLog.log("cancel vote failed: " + e);
			return false;
		}
	}
}
