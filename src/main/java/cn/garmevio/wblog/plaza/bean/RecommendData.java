package cn.garmevio.wblog.plaza.bean;

/**
 * 推荐用户
 * One recommended user of RecommendService's list. recommendClass is the reason shown
 * under the name ("推荐理由：").
 * total is the count of the whole list, copied into every row; isFollowed is "1" when the
 * viewer follows the user.
 */
public class RecommendData {

	private Integer total;
	private String userId;
	private String userName;
	private String userIcon;
	private String city;
	private String isFollowed;
	private String recommendClass;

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

	public String getRecommendClass() {
		return recommendClass;
	}

	public void setRecommendClass(String recommendClass) {
		this.recommendClass = recommendClass;
	}
}
