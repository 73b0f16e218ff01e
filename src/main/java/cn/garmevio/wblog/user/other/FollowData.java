/*
 * Holder for one row of a follow or fan list. result and userSign are set-only and cannot be read
 * back through this class. isFollowed is kept as text and is meant to be compared with "1".
 */
package cn.garmevio.wblog.user.other;

/**
 * 关注列表或粉丝列表中的一个用户（TinyBlog/follower.php 的一个 user，由 FollowService 填写）。
 * total 为列表的总人数，每条都带着。isFollowed 为 "1" 表示当前登录的用户已关注他。
 */
public class FollowData {

	/**
	 * Boxed Integer: null until set, and unboxing it while null throws NullPointerException.
	 */
	private Integer total;
	private String result;
	private String userId;
	private String userName;
	private String userIcon;
	private String userSign;
	private String city;
	private String isFollowed;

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

	public void setUserSign(String userSign) {
		this.userSign = userSign;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getIsFollowed() {
		return isFollowed;
	}

	public void setIsFollowed(String isFollowed) {
		this.isFollowed = isFollowed;
	}
}
