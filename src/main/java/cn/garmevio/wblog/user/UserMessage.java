/*
 * Plain holder for one user's profile, filled by UserMessageService either from the user_info.php
 * reply or from a row of user.db, and read by the pages. Only userId, userName and userIcon start
 * as null; the text fields start as "" and the counts as "0" text, so a partly filled reply still
 * gives usable values. Counts stay strings and are never parsed here.
 */
package cn.garmevio.wblog.user;

/**
 * 用户个人信息
 * <p>
 * userName 为 null 表示没有取到该用户。其余文字字段默认 ""，计数默认 "0"，
 * 因为页面直接拿它们显示、比较和取长度。
 */
public class UserMessage {

	/**
	 * Null until set. A profile read from user.db gets the uid that was asked for, and a network
	 * profile gets the user-id element.
	 */
	private String userId;
	/** 登录名（邮箱） */
	private String userLoginName = "";
	/** 昵称 */
	private String userName;
	/** 头像地址 */
	private String userIcon;
	/** 性别："男" 或 "女" */
	private String userSex = "";
	/** 所在城市的名称，用于显示 */
	private String userCity = "";
	/** 所在地编号：6位省份编号或城市编号，修改资料时使用 */
	private String userLocation = "";
	/** 个性签名 */
	private String userSign = "";
	/** 关注数 */
	private String userFollowing = "0";
	/** 粉丝数 */
	private String userFollowed = "0";
	/** 作品数 */
	private String userTotalBlog = "0";
	/** 微博（记录）数 */
	private String userTotalState = "0";
	/** 1 表示访问者已关注该用户 */
	private int userIsFollowed;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserLoginName() {
		return userLoginName;
	}

	public void setUserLoginName(String userLoginName) {
		this.userLoginName = userLoginName;
	}

	/**
	 * Null means no user was found. getUserMessage caches a profile only when this is non-null.
	 */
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

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public String getUserCity() {
		return userCity;
	}

	public void setUserCity(String userCity) {
		this.userCity = userCity;
	}

	public String getUserLocation() {
		return userLocation;
	}

	public void setUserLocation(String userLocation) {
		this.userLocation = userLocation;
	}

	public String getUserSign() {
		return userSign;
	}

	public void setUserSign(String userSign) {
		this.userSign = userSign;
	}

	public String getUserFollowing() {
		return userFollowing;
	}

	public void setUserFollowing(String userFollowing) {
		this.userFollowing = userFollowing;
	}

	public String getUserFollowed() {
		return userFollowed;
	}

	public void setUserFollowed(String userFollowed) {
		this.userFollowed = userFollowed;
	}

	public String getUserTotalBlog() {
		return userTotalBlog;
	}

	public void setUserTotalBlog(String userTotalBlog) {
		this.userTotalBlog = userTotalBlog;
	}

	public String getUserTotalState() {
		return userTotalState;
	}

	public void setUserTotalState(String userTotalState) {
		this.userTotalState = userTotalState;
	}

	/**
	 * parseXML only ever stores 1 or 0 here. user.db has no column for it, so a profile read from
	 * the cache always gives 0.
	 */
	public int getUserIsFollowed() {
		return userIsFollowed;
	}

	public void setUserIsFollowed(int userIsFollowed) {
		this.userIsFollowed = userIsFollowed;
	}
}
