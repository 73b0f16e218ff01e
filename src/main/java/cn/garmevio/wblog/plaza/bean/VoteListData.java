package cn.garmevio.wblog.plaza.bean;

/**
 * 赞过这张图片的一个用户
 * One user of VoteListService's list of users who liked an image.
 * total is the count of the whole list, copied into every row; isFollowed is "1" when the
 * viewer follows the user.
 */
public class VoteListData {

	private Integer total;
	private String userId;
	private String userName;
	private String userIcon;
	private String city;
	private String isFollowed;

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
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

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getIsFollowed() {
		return isFollowed;
	}

	public void setIsFollowed(String isFollowed) {
		this.isFollowed = isFollowed;
	}
}
