package cn.garmevio.wblog.user;

import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 用户注册业务
 * <p>
 * GET mypoco/mtmpfile/MobileAPI/User/register.php?email=&amp;nickname=&amp;pass=&amp;sign=
 * <ul>
 * <li>email: 登录邮箱（也是登录名）</li>
 * <li>nickname: 昵称</li>
 * <li>pass: 密码原文（登录时发送的是它的MD5）</li>
 * <li>sign: MD5(email + pass + 操作密钥)，十六进制小写</li>
 * </ul>
 * 返回与登录相同，由 LoginService.parseXML 解析：
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;root&gt;&lt;result&gt;0000&lt;/result&gt;&lt;message&gt;ok&lt;/message&gt;&lt;poco-id&gt;10002&lt;/poco-id&gt;&lt;/root&gt;
 * </pre>
 * result 为 "0000" 时注册成功；否则 message 说明原因（例如邮箱已被注册）。
 */
public class RegisterService {

	public LoginData register(String email, String nickname, String pass,
			String sign) throws Exception {
		String path = "mypoco/mtmpfile/MobileAPI/User/register.php?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("nickname", nickname);
		params.put("pass", pass);
		params.put("sign", sign);
		String url = UrlMatchUtil.matchUrl(path, params);
		InputStream inStream = HttpManager.executeGet(url);
		return LoginService.parseXML(inStream);
	}
}
