/*
 * Holder for one work in a user's work list. date, comment, hit and type have setters only. total
 * is a boxed Integer that stays null until set, and unboxing it while null throws.
 */
package cn.garmevio.wblog.user.totalblog;

/**
 * 用户作品列表中的一篇（Blog/blog_list.php 的一个 blog，由 ProductionService 填写）。
 * total 为该分类的作品总数，每条都带着。
 */
public class ProductionData {

	private Integer total;
	private String blogId;
	private String title;
	private String date;
	private String comment;
	private String hit;
	private String type;
	private String imageUrl;

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public String getBlogId() {
		return blogId;
	}

	public void setBlogId(String blogId) {
		this.blogId = blogId;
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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
