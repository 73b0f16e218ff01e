/*
 * Holds one post, with its author, image links and location, as seventeen String fields. Each
 * field is set and read on its own, with no checks or defaults. An object is filled field by
 * field, so unset values read as null.
 */
package cn.garmevio.wblog.message.data;

/**
 * One post as shown by MessageBlogFinal.
 * Every value is kept as the text received; nothing is parsed here.
 */
public class MessageBlogData {

	private String result;
	private String id;
	private String content;
	private String date;
	/**
	 * imageId and the three URL fields are independent, so a post can carry an id with no URL, or
	 * a URL with no id.
	 */
	private String imageId;
	private String imageUrl;
	private String sourceUrl;
	/**
	 * Spelled gifurl, so its accessors are getGifurl and setGifurl, unlike getGifUrl in
	 * SystemNoticeData.
	 */
	private String gifurl;
	private String sendBy;
	private String from;
	/**
	 * replyNum and voteCnt are counts kept as text. To show a change, parse the value, adjust it
	 * and set the string back; for example, "4" becomes "5".
	 */
	private String replyNum;
	private String userId;
	private String userName;
	private String userIcon;
	/**
	 * location and locationName are separate fields, so either can be set without the other.
	 */
	private String location;
	private String locationName;
	private String voteCnt;

	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getSourceUrl() {
		return sourceUrl;
	}
	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
	public String getGifurl() {
		return gifurl;
	}
	public void setGifurl(String gifurl) {
		this.gifurl = gifurl;
	}
	public String getSendBy() {
		return sendBy;
	}
	public void setSendBy(String sendBy) {
		this.sendBy = sendBy;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getReplyNum() {
		return replyNum;
	}
	public void setReplyNum(String replyNum) {
		this.replyNum = replyNum;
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
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getLocationName() {
		return locationName;
	}
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	public String getVoteCnt() {
		return voteCnt;
	}
	public void setVoteCnt(String voteCnt) {
		this.voteCnt = voteCnt;
	}
}
