package cn.garmevio.wblog.plaza.bean;

import cn.garmevio.wblog.user.blogutil.DateUtil;

/**
 * 评论列表的一条评论
 * One row of BlogOfReplyService's reply list. total is the count of all replies of the blog, the
 * same in every row of a page.
 */
public class BlogOfReplyData {

	private Integer total;
	private String replyId;
	private String userId;
	private String userName;
	private String icon;
	private String comment;
	private String date;

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * The date as the lists show it ("yyyy-MM-dd HH:mm:ss" from the server, formatted like
	 * BlogData's date). A date that does not parse is shown as received.
	 */
	public String getDateFormat() {
		if (date == null) {
			return "";
		}
		try {
			return DateUtil.getDate(date);
		} catch (Exception e) {
			return date;
		}
	}
}
