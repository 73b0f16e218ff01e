/*
 * Reads phone numbers from the device contacts through the ContentResolver, and sends invitations
 * for chosen numbers in one GET request. getContactsDatas and invite share no state, so they can
 * be called in any order. invite expects its numbers already joined by commas.
 */
package cn.garmevio.wblog.find_pocoer;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.user.ResponseResult;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 邀请好友：读取手机通讯录，按手机号发送邀请
 * <p>
 * 邀请：GET mypoco/mtmpfile/MobileAPI/User/invite.php?uid=&amp;phone=
 * <ul>
 * <li>uid: 发出邀请的用户</li>
 * <li>phone: 一个或多个手机号，用英文逗号分隔，例如 13800000001,13800000002</li>
 * </ul>
 * 返回 &lt;root&gt;&lt;result&gt;0000&lt;/result&gt;&lt;/root&gt;，"0000" 表示邀请已发出。
 */
public class InviteService {

	/**
	 * 通讯录中所有的电话号码（一人多个号码时每个号码一条），按姓名排列。
	 * 没有联系人或无法读取时返回空列表。
	 */
	public List<ContactsData> getContactsDatas(Context context) {
		List<ContactsData> contactsDatas = new ArrayList<ContactsData>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER },
					null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String name = cursor.getString(0);
					String phone = cursor.getString(1);
					// Rows with no number are skipped rather than added with a null phone.
					if (phone == null) {
						continue;
					}
					// 去掉号码中的空格和横线
					phone = phone.replace(" ", "").replace("-", "");
					// A number made only of spaces and dashes becomes empty and is dropped. A
					// contact without a name is listed under its own number.
					if (phone.length() > 0) {
						contactsDatas.add(new ContactsData(name == null ? phone : name, phone));
					}
				}
			}
		} catch (SecurityException e) {
			// 没有读取通讯录的权限
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor even when reading throws a SecurityException.
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactsDatas;
	}

	/**
	 * 按手机号发送邀请
	 * 
	 * @param uid 发出邀请的用户
	 * @param phones 手机号，多个用逗号分隔
	 */
	public boolean invite(String uid, String phones) throws Exception {
		String path = "mypoco/mtmpfile/MobileAPI/User/invite.php?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("phone", phones);
		String url = UrlMatchUtil.matchUrl(path, params);
		InputStream inStream = HttpManager.executeGet(url);
		// Network and parse failures are not caught here. They reach the caller through throws
		// Exception, and parseXML's result is returned unchanged.
		return ResponseResult.parseXML(inStream);
	}
}
