/*
 * Fetches a user's profile and uploads a new avatar. A profile comes either from the local user.db
 * table, keyed by uid, or from a GET parsed by parseXML. getUserMessageFromDB also stores the
 * Context in the shared field. Only after that call does getUserMessage on the same instance write
 * each found profile back through saveToDB, so the order of calls decides whether caching happens.
 * changeUserIcon builds a multipart POST by hand and reads the new avatar address from the reply
 * with ResponseResult.parseField.
 */
package cn.garmevio.wblog.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;

/**
 * 用户个人信息业务：取资料（本地缓存 user.db 或网络）、上传头像
 * <p>
 * 取资料：GET mypoco/mtmpfile/MobileAPI/User/user_info.php?uid=&amp;vid=
 * <ul>
 * <li>uid: 要查看的用户</li>
 * <li>vid: 访问者（已登录的用户，未登录为 "0000"）；为 null 时不发送</li>
 * </ul>
 * 返回：
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;root&gt;
 *   &lt;result&gt;0000&lt;/result&gt;
 *   &lt;user-id&gt;10001&lt;/user-id&gt;
 *   &lt;login-name&gt;alice@example.com&lt;/login-name&gt;
 *   &lt;user-name&gt;Alice&lt;/user-name&gt;
 *   &lt;user-icon&gt;http://img-m.imagehost.example/icon/10001.jpg&lt;/user-icon&gt;
 *   &lt;sex&gt;女&lt;/sex&gt;                     (男 / 女)
 *   &lt;city&gt;广州&lt;/city&gt;                   (所在地名称，显示用)
 *   &lt;location-id&gt;101029001&lt;/location-id&gt; (6位省份编号或城市编号，见 assets/mycity)
 *   &lt;user-sign&gt;&lt;/user-sign&gt;
 *   &lt;following&gt;3&lt;/following&gt;          (关注数)
 *   &lt;followed&gt;5&lt;/followed&gt;            (粉丝数)
 *   &lt;total-blog&gt;2&lt;/total-blog&gt;        (作品数)
 *   &lt;total-state&gt;10&lt;/total-state&gt;     (微博数)
 *   &lt;is-followed&gt;1&lt;/is-followed&gt;      (1: vid 已关注 uid，否则 0)
 * &lt;/root&gt;
 * </pre>
 * 用户不存在时 result 不是 "0000"，也没有 user-name。
 * <p>
 * 上传头像：POST mypoco/mtmpfile/MobileAPI/User/upload_icon.php?uid=<br>
 * multipart/form-data，一个名为 "icon" 的文件部分（filename 为本地文件名，Content-Type image/jpeg）。
 * 返回 &lt;result&gt;0000&lt;/result&gt;&lt;user-icon&gt;新头像地址&lt;/user-icon&gt;。
 */
public class UserMessageService {

	/**
	 * Set by getUserMessageFromDB. While it is set, a profile fetched by getUserMessage is also
	 * written to user.db, so that the next login finds it there.
	 */
	private Context context;

	/**
	 * 从本地 user.db 读取用户资料。没有记录（或读取失败）时返回 userName 为 null 的空对象。
	 */
	public UserMessage getUserMessageFromDB(String uid, Context context) {
		// Kept for saveToDB. Without this call, getUserMessage on this instance never writes to
		// user.db.
		this.context = context;
		UserMessage userMessage = new UserMessage();
		// A new helper for each call, closed in finally. The table is created by onCreate the
		// first time the database is opened.
		UserDb userDb = new UserDb(context);
		try {
			SQLiteDatabase db = userDb.getReadableDatabase();
			// uid is the primary key, so the query matches at most one row. With no row,
			// moveToFirst is false and the empty object comes back with userName null.
			Cursor cursor = db.query(UserDb.TABLE, null, UserDb.KEY_UID + "=?",
					new String[] { uid }, null, null, null);
			if (cursor.moveToFirst()) {
				userMessage.setUserId(uid);
				userMessage.setUserLoginName(cursor.getString(cursor.getColumnIndex(UserDb.KEY_LOGIN_NAME)));
				userMessage.setUserName(cursor.getString(cursor.getColumnIndex(UserDb.KEY_NAME)));
				userMessage.setUserIcon(cursor.getString(cursor.getColumnIndex(UserDb.KEY_ICON)));
				userMessage.setUserSex(cursor.getString(cursor.getColumnIndex(UserDb.KEY_SEX)));
				userMessage.setUserCity(cursor.getString(cursor.getColumnIndex(UserDb.KEY_CITY)));
				userMessage.setUserLocation(cursor.getString(cursor.getColumnIndex(UserDb.KEY_LOCATION)));
				userMessage.setUserSign(cursor.getString(cursor.getColumnIndex(UserDb.KEY_SIGN)));
				userMessage.setUserFollowing(cursor.getString(cursor.getColumnIndex(UserDb.KEY_FOLLOWING)));
				userMessage.setUserFollowed(cursor.getString(cursor.getColumnIndex(UserDb.KEY_FOLLOWED)));
				userMessage.setUserTotalBlog(cursor.getString(cursor.getColumnIndex(UserDb.KEY_TOTAL_BLOG)));
				userMessage.setUserTotalState(cursor.getString(cursor.getColumnIndex(UserDb.KEY_TOTAL_STATE)));
			}
			cursor.close();
		} catch (Exception e) {
			// Any failure is only logged. The caller gets whatever fields were set before it, so
			// userName may still be null.
			e.printStackTrace();
		} finally {
			userDb.close();
		}
		return userMessage;
	}

	/**
	 * 从网络获取用户资料
	 * 
	 * @param uid 要查看的用户
	 * @param visitorId 访问者，可以为 null
	 */
	public UserMessage getUserMessage(String uid, String visitorId) throws Exception {
		// The path and the params map are passed to UrlMatchUtil.matchUrl, and its result is used
		// as the GET URL.
		String path = "mypoco/mtmpfile/MobileAPI/User/user_info.php?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		// With a null visitor, vid is left out of the request entirely.
		if (visitorId != null) {
			params.put("vid", visitorId);
		}
		String url = UrlMatchUtil.matchUrl(path, params);
		InputStream inStream = HttpManager.executeGet(url);
		UserMessage userMessage;
		// The finally closes the stream even when parsing throws. parseXML has already closed it
		// on success, so a second close follows.
		try {
			userMessage = parseXML(inStream);
		} finally {
			inStream.close();
		}
		// A reply without user-name, for example an unknown uid, leaves the cached row for that
		// uid as it was.
		if (context != null && userMessage.getUserName() != null) {
			saveToDB(uid, userMessage);
		}
		return userMessage;
	}

	/**
	 * 上传头像
	 * 
	 * @return 新头像地址；失败时为 null
	 */
	public String changeUserIcon(String uid, String fileName, File file) throws Exception {
		// Upload steps in order: part header, raw file bytes, CRLF, closing delimiter. The body is
		// flushed and closed before getResponseCode is read.
		String path = "mypoco/mtmpfile/MobileAPI/User/upload_icon.php?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		String url = UrlMatchUtil.matchUrl(path, params);

		// A random UUID as boundary. For boundary b the body opens with "--b\r\n" and ends with
		// "--b--\r\n".
		String boundary = UUID.randomUUID().toString();
		String prefix = "--";
		String linend = "\r\n";

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Read timeout 60 s, connect timeout 30 s.
		conn.setReadTimeout(60 * 1000);
		conn.setConnectTimeout(30 * 1000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

		DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
		StringBuilder sb = new StringBuilder();
		sb.append(prefix).append(boundary).append(linend);
		sb.append("Content-Disposition: form-data; name=\"icon\"; filename=\"" + fileName + "\"" + linend);
		sb.append("Content-Type: image/jpeg" + linend);
		sb.append(linend);
		// The header is encoded as UTF-8, so a non-ASCII fileName is sent as UTF-8 bytes inside
		// filename="...".
		outStream.write(sb.toString().getBytes("UTF-8"));
		// The file bytes go in unchanged between the blank header line and the CRLF written next.
		HttpManager.copy(new FileInputStream(file), outStream);
		outStream.write(linend.getBytes());
		// The closing delimiter is the boundary with "--" on both sides.
		outStream.write((prefix + boundary + prefix + linend).getBytes());
		outStream.flush();
		outStream.close();

		// Any status other than 200 gives null without reading the body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return null;
		}
		String icon = ResponseResult.parseField(conn.getInputStream(), "user-icon");
		conn.disconnect();
		return icon;
	}

	/**
	 * 解析 user_info.php 的返回。元素可在任意层级。
	 */
	private UserMessage parseXML(InputStream inStream) throws Exception {
		// The object is created on START_DOCUMENT, the first event, so it already exists when any
		// START_TAG arrives.
		UserMessage userMessage = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(inStream, "UTF-8");
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				userMessage = new UserMessage();
				break;
			case XmlPullParser.START_TAG:
				String name = pullParser.getName();
				if ("user-id".equals(name)) {
					// Tags are matched by name at any depth. root, result and unknown tags fall
					// through, and nextText leaves the parser on the element's end tag.
					userMessage.setUserId(pullParser.nextText());
				} else if ("login-name".equals(name)) {
					userMessage.setUserLoginName(pullParser.nextText());
				} else if ("user-name".equals(name)) {
					userMessage.setUserName(pullParser.nextText());
				} else if ("user-icon".equals(name)) {
					userMessage.setUserIcon(pullParser.nextText());
				} else if ("sex".equals(name)) {
					userMessage.setUserSex(pullParser.nextText());
				} else if ("city".equals(name)) {
					userMessage.setUserCity(pullParser.nextText());
				} else if ("location-id".equals(name)) {
					userMessage.setUserLocation(pullParser.nextText());
				} else if ("user-sign".equals(name)) {
					userMessage.setUserSign(pullParser.nextText());
				} else if ("following".equals(name)) {
					userMessage.setUserFollowing(pullParser.nextText());
				} else if ("followed".equals(name)) {
					userMessage.setUserFollowed(pullParser.nextText());
				} else if ("total-blog".equals(name)) {
					userMessage.setUserTotalBlog(pullParser.nextText());
				} else if ("total-state".equals(name)) {
					userMessage.setUserTotalState(pullParser.nextText());
				} else if ("is-followed".equals(name)) {
					// The text is trimmed and compared to "1": " 1 " gives 1, while "0", "" or
					// "yes" give 0.
					userMessage.setUserIsFollowed("1".equals(pullParser.nextText().trim()) ? 1 : 0);
				}
				break;
			default:
				break;
			}
			event = pullParser.next();
		}
		inStream.close();
		return userMessage;
	}

	/**
	 * 把取到的资料写入 user.db（同一用户只保留最新一条）
	 */
	private void saveToDB(String uid, UserMessage userMessage) {
		// Called only while context is set, after a reply that contains user-name.
		UserDb userDb = new UserDb(context);
		try {
			ContentValues values = new ContentValues();
			values.put(UserDb.KEY_UID, uid);
			values.put(UserDb.KEY_LOGIN_NAME, userMessage.getUserLoginName());
			values.put(UserDb.KEY_NAME, userMessage.getUserName());
			values.put(UserDb.KEY_ICON, userMessage.getUserIcon());
			values.put(UserDb.KEY_SEX, userMessage.getUserSex());
			values.put(UserDb.KEY_CITY, userMessage.getUserCity());
			values.put(UserDb.KEY_LOCATION, userMessage.getUserLocation());
			values.put(UserDb.KEY_SIGN, userMessage.getUserSign());
			values.put(UserDb.KEY_FOLLOWING, userMessage.getUserFollowing());
			values.put(UserDb.KEY_FOLLOWED, userMessage.getUserFollowed());
			values.put(UserDb.KEY_TOTAL_BLOG, userMessage.getUserTotalBlog());
			values.put(UserDb.KEY_TOTAL_STATE, userMessage.getUserTotalState());
			// replace deletes any row with the same uid primary key before inserting, so each user
			// keeps one row: the latest. userIsFollowed is not stored.
			userDb.getWritableDatabase().replace(UserDb.TABLE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			userDb.close();
		}
	}

	/**
	 * user.db：按 uid 缓存的用户资料
	 */
	private static class UserDb extends SQLiteOpenHelper {
		private static final String DB_NAME = "user.db";
		/**
		 * Raising this version runs onUpgrade, which drops the table and recreates it empty, so
		 * every cached profile is lost.
		 */
		private static final int DB_VERSION = 1;
		static final String TABLE = "usermessage";
		static final String KEY_UID = "uid", KEY_LOGIN_NAME = "login_name", KEY_NAME = "name",
				KEY_ICON = "icon", KEY_SEX = "sex", KEY_CITY = "city", KEY_LOCATION = "location",
				KEY_SIGN = "sign", KEY_FOLLOWING = "following", KEY_FOLLOWED = "followed",
				KEY_TOTAL_BLOG = "total_blog", KEY_TOTAL_STATE = "total_state";

		UserDb(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every column is TEXT, counts included, and uid is the primary key that replace in
			// saveToDB relies on.
			db.execSQL("CREATE TABLE " + TABLE + " (" + KEY_UID + " TEXT PRIMARY KEY,"
					+ KEY_LOGIN_NAME + " TEXT," + KEY_NAME + " TEXT," + KEY_ICON + " TEXT,"
					+ KEY_SEX + " TEXT," + KEY_CITY + " TEXT," + KEY_LOCATION + " TEXT,"
					+ KEY_SIGN + " TEXT," + KEY_FOLLOWING + " TEXT," + KEY_FOLLOWED + " TEXT,"
					+ KEY_TOTAL_BLOG + " TEXT," + KEY_TOTAL_STATE + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}
