/*
 * Holds one state entry of a profile's blog list. BlogListDataService fills each field from the
 * child element of the same name, and a field whose element is absent stays null.
 */
package cn.garmevio.wblog.user;

/**
 * 个人主页微博列表中的一条微博（TinyBlog/blog_list.php 的一个 state）
 */
public class BlogData {

	private String id;
	private String content;
	/** 发布时间 yyyy-MM-dd HH:mm:ss */
	private String date;
	/**
	 * Empty for a text-only blog; the grid cell then hides its image and shows only the text.
	 */
	private String imageUrl;
	private String userId;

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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
