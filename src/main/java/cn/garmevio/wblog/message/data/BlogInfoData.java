package cn.garmevio.wblog.message.data;

import java.util.List;

/**
 * One "work" (album-style post): its text and its items (one image with a caption each).
 * Every value is kept as the text received; nothing is parsed here.
 */
public class BlogInfoData {

	private String result;
	private String id;
	private String title;
	private String content;
	private String userId;
	private String usereName;
	private List<BlogInfoItemData> blogInfoItemData;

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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUsereName() {
		return usereName;
	}
	public void setUsereName(String usereName) {
		this.usereName = usereName;
	}
	public List<BlogInfoItemData> getBlogInfoItemData() {
		return blogInfoItemData;
	}
	public void setBlogInfoItemData(List<BlogInfoItemData> blogInfoItemData) {
		this.blogInfoItemData = blogInfoItemData;
	}
}
