/*
 * Groups the blogs of one day into one list row. UserInfoListAdapter parses date with yyyy-MM-dd
 * for the day and week text.
 */
package cn.garmevio.wblog.user;

import java.util.List;

/**
 * 同一天发布的微博：date 为 yyyy-MM-dd
 */
public class BlogTimeBean {

	private String date;
	private List<BlogData> blogs;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<BlogData> getBlogs() {
		return blogs;
	}

	public void setBlogs(List<BlogData> blogs) {
		this.blogs = blogs;
	}
}
