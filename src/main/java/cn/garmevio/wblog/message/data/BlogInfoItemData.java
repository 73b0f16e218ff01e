package cn.garmevio.wblog.message.data;

/**
 * One image of a work, with its caption.
 * Every value is kept as the text received; nothing is parsed here.
 */
public class BlogInfoItemData {

	private String title;
	private String imageUrl;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
