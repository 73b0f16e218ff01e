/*
 * Holds one inbox message as ten independent String fields, each with its own getter and setter.
 * Nothing links the fields, so a half-filled object is possible and any getter can return null.
 */
package cn.garmevio.wblog.message.data;

/**
 * One private message of the inbox list.
 * Every value is kept as the text received; nothing is parsed here.
 */
public class InboxData {

	private String result;
	/**
	 * result and total are stored on each message. The setters accept any text, so a count must be
	 * parsed by whoever reads it.
	 */
	private String total;
	private String mailId;
	private String title;
	private String userId;
	private String userName;
	private String userIcon;
	/**
	 * date is not converted to a time type, so any conversion is left to the caller.
	 */
	private String date;
	private String content;
	/**
	 * state is free text. Any meaning it carries is decided by the code that reads it, not here.
	 */
	private String state;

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
	public String getMailId() {
		return mailId;
	}
	public void setMailId(String mailId) {
		this.mailId = mailId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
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
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
}
