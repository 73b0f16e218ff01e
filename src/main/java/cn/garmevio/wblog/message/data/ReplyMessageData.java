package cn.garmevio.wblog.message.data;

/**
 * One row of the reply list: a reply to one of my posts, with the post it answers in blogData.
 * Every value is kept as the text received; nothing is parsed here.
 */
public class ReplyMessageData {

	private String result;
	private String total;
	private String userId;
	private String userName;
	private String userIcon;
	private String replyDate;
	private String replyContent;
	private String statusId;
	private BlogData blogData;

	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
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
	public String getUserIcon() {
		return userIcon;
	}
	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}
	public String getReplyDate() {
		return replyDate;
	}
	public void setReplyDate(String replyDate) {
		this.replyDate = replyDate;
	}
	public String getReplyContent() {
		return replyContent;
	}
	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}
	public String getStatusId() {
		return statusId;
	}
	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}
	public BlogData getBlogData() {
		return blogData;
	}
	public void setBlogData(BlogData blogData) {
		this.blogData = blogData;
	}
}
