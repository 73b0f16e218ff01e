/*
 * Holds one post as plain fields with getters and setters and no checks. The setters store what
 * they are given, so passing null replaces the "" or "0" defaults that the adapter relies on.
 * contentParsed and hasVote live only on this object and are never read from the reply.
 */
package cn.garmevio.blog.bean;

import android.text.SpannableStringBuilder;

/**
 * 关注列表中的一条微博（BlogParser 从 <state> 读出）。
 * Every text field starts as "" (reply and vote counts as "0"), since the list adapter compares
 * them with "" and parses the counts.
 */
public class Blog {
	/** 微博id */
	private String id = "";
	/** 内容（可含<a>链接的HTML） */
	private String content = "";
	/** 显示用日期 */
	private String date = "";
	/** 图片id，""或"0"表示无图 */
	private String imageId = "";
	/** 图片地址 */
	private String imageUrl = "";
	/** GIF地址 */
	private String gifUrl = "";
	/** 回复数 */
	private String replyNum = "0";
	/** 作者id */
	private String userId = "";
	/** 作者昵称 */
	private String userName = "";
	/** 作者头像 */
	private String userIcon = "";
	/** 经纬度 "lat,lng" */
	private String location = "";
	/** 地点名称 */
	private String locationName = "";
	/** 喜欢数 */
	private String voteCnt = "0";
	/** 发布时间（毫秒），翻页的游标 */
	private long time;
	/** 解析后的内容，第一次显示时生成 */
	private SpannableStringBuilder contentParsed;
	/** 本机是否已喜欢 */
	private boolean hasVote;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	/**
	 * No null check: a null here replaces the "" default.
	 */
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

	public String getReplyNum() {
		return replyNum;
	}

	/**
	 * Stored as text; a value that is not a number passes through unchanged.
	 */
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

	/**
	 * 0 until set; as the paging cursor, a time of 0 given to FollowingBlogService.getData asks
	 * for the newest page.
	 */
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Null until display code stores the parsed text, so null means it has not been built yet.
	 */
	public SpannableStringBuilder getContentParsed() {
		return contentParsed;
	}

	public void setContentParsed(SpannableStringBuilder contentParsed) {
		this.contentParsed = contentParsed;
	}

	/**
	 * False until set.
	 */
	public boolean isHasVote() {
		return hasVote;
	}

	public void setHasVote(boolean hasVote) {
		this.hasVote = hasVote;
	}
}
