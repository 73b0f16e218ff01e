package cn.garmevio.wblog.user;

import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 修改个人资料业务
 * <p>
 * GET mypoco/mtmpfile/MobileAPI/User/update_info.php?uid=&amp;sex=&amp;name=&amp;lid=&amp;sign=
 * <ul>
 * <li>uid: 当前登录的用户</li>
 * <li>sex: "男" 或 "女"</li>
 * <li>name: 昵称</li>
 * <li>lid: 所在地编号（6位省份编号或城市编号，见 assets/mycity）；没有选择时为空</li>
 * <li>sign: 个性签名</li>
 * </ul>
 * 参数为 null 时按空串发送。返回 &lt;root&gt;&lt;result&gt;0000&lt;/result&gt;&lt;/root&gt;，
 * "0000" 表示保存成功（由 {@link ResponseResult} 解析）。
 */
public class ChangeUserMessageService {

	public boolean changeUserMessage(String uid, String sex, String userName,
			String locationId, String userSign) throws Exception {
		String path = "mypoco/mtmpfile/MobileAPI/User/update_info.php?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("sex", sex);
		params.put("name", userName);
		params.put("lid", locationId);
		params.put("sign", userSign);
		String url = UrlMatchUtil.matchUrl(path, params);
		InputStream inStream = HttpManager.executeGet(url);
		return ResponseResult.parseXML(inStream);
	}
}
