/*
 * A plain holder with a no-argument constructor and one getter and setter per field. Nothing is
 * computed, checked or converted, so a caller reads back exactly the reference it set.
 */
package cn.garmevio.wblog.message.data;

/**
 * One row of the vote list: someone liked one of my photos. userId/userName/userIcon are the voter,
 * stateId/stateUserId the post and its owner.
 * Every value is kept as the text received; nothing is parsed here.
 */
public class VoteNoticeData {

	/**
	 * result and total are text here too, so a caller must parse them before comparing or
	 * counting. Any field never set reads back as null.
	 */
	private String result;
	private String total;
	private String userId;
	private String userName;
	private String userIcon;
	/**
	 * voteTime carries whatever time format the sender used; this class neither parses nor formats
	 * it.
	 */
	private String voteTime;
	private String stateId;
	private String stateUserId;
	private String content;
	private String imageId;
	private String imageUrl;
	private String sourUrl;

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
	public String getVoteTime() {
		return voteTime;
	}
	public void setVoteTime(String voteTime) {
		this.voteTime = voteTime;
	}
	public String getStateId() {
		return stateId;
	}
	public void setStateId(String stateId) {
		this.stateId = stateId;
	}
	public String getStateUserId() {
		return stateUserId;
	}
	public void setStateUserId(String stateUserId) {
		this.stateUserId = stateUserId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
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
	public String getSourUrl() {
		return sourUrl;
	}
	/**
	 * Like every setter here, it accepts null and overwrites the earlier value without any check.
	 */
	public void setSourUrl(String sourUrl) {
		this.sourUrl = sourUrl;
	}
}
