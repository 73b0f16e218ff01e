/*
 * Holds one user row of a search result as plain fields set one at a time. It does no parsing or
 * checking, so every getter returns null until its setter has run.
 */
package cn.garmevio.wblog.find_pocoer;

/**
 * 搜索结果中的一个用户（User/search.php 的一个 user，由 SearchUserService 填写）。
 * total 为结果总数，每条都带着。isFollowed 为 "1" 表示当前登录的用户已关注他；
 * followed（粉丝数）为整数文字，关注或取消关注后页面会加减它。
 */
public class SearchUserData {

	/**
	 * total is an Integer rather than an int, so it stays null until setTotal is called. Any
	 * caller that unboxes it needs it set first.
	 */
	private Integer total;
	private String result;
	private String userId;
	private String userName;
	private String userIcon;
	private String userLocation;
	private String userSign;
	/**
	 * Kept as text, so checking the followed state means comparing strings. It can still be null
	 * if it was never set.
	 */
	private String isFollowed;
	private String totalState;
	private String following;
	/**
	 * Changing this count means parsing it, adjusting it and setting the text back. For example,
	 * "12" becomes 12, then "13" is stored.
	 */
	private String followed;
	private String credit;
	private String addTime;

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public void setResult(String result) {
		this.result = result;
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

	public String getUserLocation() {
		return userLocation;
	}

	public void setUserLocation(String userLocation) {
		this.userLocation = userLocation;
	}

	public void setUserSign(String userSign) {
		this.userSign = userSign;
	}

	public String getIsFollowed() {
		return isFollowed;
	}

	public void setIsFollowed(String isFollowed) {
		this.isFollowed = isFollowed;
	}

	public String getTotalState() {
		return totalState;
	}

	public void setTotalState(String totalState) {
		this.totalState = totalState;
	}

	public String getFollowing() {
		return following;
	}

	public void setFollowing(String following) {
		this.following = following;
	}

	public String getFollowed() {
		return followed;
	}

	public void setFollowed(String followed) {
		this.followed = followed;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
