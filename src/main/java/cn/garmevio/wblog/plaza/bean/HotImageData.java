package cn.garmevio.wblog.plaza.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 广场热图/新图的一项
 * One cell of the plaza grid as HotImageService reads it. result and total are the values of the
 * whole reply, copied into every item. blogType null or "54" is an ordinary blog; any other value
 * is a hot/activity image that also needs imageId and actId. The list is handed to FinalActivity
 * in an Intent, so the class is Parcelable, and Serializable for putExtra(String, Serializable).
 */
public class HotImageData implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private String result;
	private String total;
	private String id;
	private String actId;
	private String imageUrl;
	private String userId;
	private String imageId;
	private String blogType;
	private String gifUrl;

	public static final Parcelable.Creator<HotImageData> CREATOR = new Parcelable.Creator<HotImageData>() {

		@Override
		public HotImageData createFromParcel(Parcel source) {
			return new HotImageData(source);
		}

		@Override
		public HotImageData[] newArray(int size) {
			return new HotImageData[size];
		}
	};

	public HotImageData() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	private HotImageData(Parcel in) {
		this.result = in.readString();
		this.total = in.readString();
		this.id = in.readString();
		this.actId = in.readString();
		this.imageUrl = in.readString();
		this.userId = in.readString();
		this.imageId = in.readString();
		this.blogType = in.readString();
		this.gifUrl = in.readString();
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getActId() {
		return actId;
	}

	public void setActId(String actId) {
		this.actId = actId;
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

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getBlogType() {
		return blogType;
	}

	public void setBlogType(String blogType) {
		this.blogType = blogType;
	}

	public String getGifUrl() {
		return gifUrl;
	}

	public void setGifUrl(String gifUrl) {
		this.gifUrl = gifUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(result);
		out.writeString(total);
		out.writeString(id);
		out.writeString(actId);
		out.writeString(imageUrl);
		out.writeString(userId);
		out.writeString(imageId);
		out.writeString(blogType);
		out.writeString(gifUrl);
	}

	@Override
	public String toString() {
		return "HotImageData [result=" + result + ", total=" + total + ", id=" + id
				+ ", actId=" + actId + ", imageUrl=" + imageUrl + ", userId=" + userId
				+ ", imageId=" + imageId + ", blogType=" + blogType + ", gifUrl=" + gifUrl + "]";
	}
}
