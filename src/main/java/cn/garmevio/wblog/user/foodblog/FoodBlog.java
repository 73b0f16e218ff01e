/*
 * Holder for one food blog entry. date, comment, hit and type have setters only, so they are
 * stored but this class offers no way to read them back. id, title and imageurl can be read and
 * written, and all fields start null.
 */
package cn.garmevio.wblog.user.foodblog;

/**
 * 美食博客列表中的一篇（Blog/blog_list.php 的一个 blog，由 FoodBlogParser 填写）
 */
public class FoodBlog {

	private String id;
	private String title;
	private String date;
	private String comment;
	private String hit;
	private String type;
	private String imageurl;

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

	public void setDate(String date) {
		this.date = date;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setHit(String hit) {
		this.hit = hit;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
}
