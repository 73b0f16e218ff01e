/*
 * Holds one mention entry as thirteen String fields with no logic: the mentioning post's text,
 * date, image links and author. Fields stay null until their setter runs, and result and total are
 * carried on every object.
 */
package cn.garmevio.wblog.message.data;

/**
 * One row of the @-me list: a post that mentions the user.
 * Every value is kept as the text received; nothing is parsed here.
 */
public class SystemNoticeData {

	private String result;
	/**
	 * total is text, so a caller needing a count must parse it and handle null; for example, "25"
	 * becomes 25.
	 */
	private String total;
	private String stateId;
	private String content;
	private String date;
	/**
	 * imageId, imageUrl, gifUrl and sourceUrl are each set on their own, and none is derived from
	 * another.
	 */
	private String imageId;
	private String imageUrl;
	/**
	 * gifUrl has a capital U here, so code copying between this class and MessageBlogData must map
	 * getGifUrl to setGifurl.
	 */
	private String gifUrl;
	private String sourceUrl;
	private String from;
	private String userId;
	private String userName;
	private String userIcon;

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
	public String getStateId() {
		return stateId;
	}
	public void setStateId(String stateId) {
		this.stateId = stateId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getImageId() {
		return imageId;
	}
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getGifUrl() {
		return gifUrl;
	}
	public void setGifUrl(String gifUrl) {
		this.gifUrl = gifUrl;
	}
	public String getSourceUrl() {
		return sourceUrl;
	}
	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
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
}
