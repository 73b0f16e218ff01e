/*
 * Two-string holder, both null until their setters run; nothing here checks or parses the
 * addresses.
 */
package cn.garmevio.wblog.user.ad;

/**
 * 广告条：fileUrl 为广告图片地址，clickUrl 为点击后用浏览器打开的地址
 */
public class AdvertData {

	private String fileUrl;
	private String clickUrl;

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
}
