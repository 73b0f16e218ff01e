/*
 * Carries one follower entry from the code that fills it to the list that shows it. Fields start
 * as null, and each setter overwrites with no checks, so a getter may return null for any value
 * never set.
 */
package cn.garmevio.wblog.message.data;

/**
 * One row of the new-follower list.
 * Every value is kept as the text received; nothing is parsed here.
 */
public class AttentionData {

	private String result;
	/**
	 * total is text, so a caller that needs a number must parse it and handle null or non-numeric
	 * input.
	 */
	private String total;
	private String userId;
	private String userName;
	private String userIcon;
	private String addTime;
	private String content;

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
	public String getAddTime() {
		return addTime;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
