/*
 * A plain bean for one topic: seven text fields, each with a getter and setter named after it, and
 * a toString that prints five of them.
 */
package cn.garmevio.wblog.plaza.hotimage;

/**
 * 话题
 * One topic of get_micro_subject.php as DownloadTopicUtil reads it; the field names follow the
 * reply's element names (subject_id, image_url, add_time). CacheDataUtil keeps them as JSON.
 */
public class HotImageTopic {

	/**
	 * Every field stays null until its setter runs, and the setters take any value, null included.
	 */
	private String subject_id;
	private String title;
	private String tag;
	private String desc;
	private String image_url;
	/**
	 * add_time is kept as the text received; nothing here parses or orders it.
	 */
	private String add_time;
	private String keyword;

	public String getSubject_id() {
		return subject_id;
	}

	public void setSubject_id(String subject_id) {
		this.subject_id = subject_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Prints subject_id, title, tag, image_url and add_time; desc and keyword are not included.
	 */
	@Override
	public String toString() {
		return "HotImageTopic [subject_id=" + subject_id + ", title=" + title + ", tag=" + tag
				+ ", image_url=" + image_url + ", add_time=" + add_time + "]";
	}
}
