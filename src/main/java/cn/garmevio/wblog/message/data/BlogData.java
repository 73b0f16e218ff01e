/*
 * Plain data holder for one blog post: its text, author name and id, date, image and source URLs,
 * origin, sender, reply count and location, each kept as a String with a getter and setter and no
 * validation or parsing.
 */
package cn.garmevio.wblog.message.data;

public class BlogData {

	private String blogContent;//内容	
	private String userNamer;//用户名称
	/**
	 * The date is stored as received text; no format is enforced here.
	 */
	private String blogDate;
	private String blogImageUrl;
	private String blogSourceUrl;
	private String blogFrom;
	private String blogSendBy;
	/**
	 * Every field starts null until its setter is called; nothing sets defaults.
	 */
	private String blogId;
	/**
	 * The reply count is text, so callers must parse it before doing arithmetic.
	 */
	private String replayNumber;
	private String userId;
	/**
	 * The location name is stored apart from location; the two are set independently.
	 */
	private String locationName;
	private String location;
	
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getBlogId() {
		return blogId;
	}
	
	public String getUserNamer() {
		return userNamer;
	}
	public void setUserNamer(String userNamer) {
		this.userNamer = userNamer;
	}

	public void setBlogId(String blogId) {
		this.blogId = blogId;
	}
	public String getBlogContent() {
		return blogContent;
	}
	public void setBlogContent(String blogContent) {
		this.blogContent = blogContent;
	}
	public String getBlogDate() {
		return blogDate;
	}
	public void setBlogDate(String blogDate) {
		this.blogDate = blogDate;
	}
	public String getBlogImageUrl() {
		return blogImageUrl;
	}
	public void setBlogImageUrl(String blogImageUrl) {
		this.blogImageUrl = blogImageUrl;
	}
	public String getBlogSourceUrl() {
		return blogSourceUrl;
	}
	public void setBlogSourceUrl(String blogSourceUrl) {
		this.blogSourceUrl = blogSourceUrl;
	}
	public String getBlogSendBy() {
		return blogSendBy;
	}
	public void setBlogSendBy(String blogSendBy) {
		this.blogSendBy = blogSendBy;
	}
	public String getBlogFrom() {
		return blogFrom;
	}
	public void setBlogFrom(String blogFrom) {
		this.blogFrom = blogFrom;
	}
	public String getReplayNumber() {
		return replayNumber;
	}
	public void setReplayNumber(String replayNumber) {
		this.replayNumber = replayNumber;
	}

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLocationName() {
		return locationName;
	}
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	
	
}
