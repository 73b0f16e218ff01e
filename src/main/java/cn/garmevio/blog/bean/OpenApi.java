/*
 * Holds one share platform's type code, one of the TYPE_ constants from 0 to 4, and whether it is
 * bound; setType does not check the range.
 */
package cn.garmevio.blog.bean;

public class OpenApi {
	public static final int TYPE_POCO = 0;
	public static final int TYPE_SINA = 1;
	public static final int TYPE_QQ = 2;
	public static final int TYPE_RENREN = 3;
	public static final int TYPE_QZONE = 4;
	private int type;
	private boolean bind;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public boolean isBind() {
		return bind;
	}
	public void setBind(boolean bind) {
		this.bind = bind;
	}
}
