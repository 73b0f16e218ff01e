/*
 * Plain holder for the three values LoginService.parseXML reads. RegisterService returns it as
 * well, so login and registration share one reply shape.
 */
package cn.garmevio.wblog.user;

/**
 * 登录和注册返回的数据：result（"0000"表示成功）、message（失败原因）、poco-id
 */
public class LoginData {

	private String result;
	private String message;
	private String pocoId;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPocoId() {
		return pocoId;
	}

	public void setPocoId(String pocoId) {
		this.pocoId = pocoId;
	}
}
