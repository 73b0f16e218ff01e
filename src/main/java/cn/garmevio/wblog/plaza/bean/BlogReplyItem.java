package cn.garmevio.wblog.plaza.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 帖子下的一条评论
 * One reply shown under a blog (FinalService reads them from the reply items of blog_info.php;
 * BlogOfReplyActivity returns the new ones to its caller). Parcelable, because it travels in
 * BlogData's parcel and in putParcelableArrayListExtra.
 */
public class BlogReplyItem implements Parcelable {

	private String userId;
	private String userName;
	private String comment;
	private String date;

	public static final Parcelable.Creator<BlogReplyItem> CREATOR = new Parcelable.Creator<BlogReplyItem>() {

		@Override
		public BlogReplyItem createFromParcel(Parcel source) {
			return new BlogReplyItem(source);
		}

		@Override
		public BlogReplyItem[] newArray(int size) {
			return new BlogReplyItem[size];
		}
	};

	public BlogReplyItem() {
	}

	private BlogReplyItem(Parcel in) {
		this.userId = in.readString();
		this.userName = in.readString();
		this.comment = in.readString();
		this.date = in.readString();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(userId);
		out.writeString(userName);
		out.writeString(comment);
		out.writeString(date);
	}
}
