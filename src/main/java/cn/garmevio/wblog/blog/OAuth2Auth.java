/*
 * Binds Sina Weibo, Renren or QZone accounts by trading an account and password for an OAuth 2.0
 * token, then posts text or pictures and reads friend lists with that token. As an activity it
 * reads the "type" extra and builds its form with initForm. A tap runs requestToken on a new
 * thread, plus loginPoco when asked to, and handler hands the resulting MSG_ code to showResult on
 * the main thread. The static calls read the saved token through needToken, which throws
 * UnAuthException when none is stored, and send through call, which removes the token and throws
 * UnAuthException on HTTP 401. Each platform wrapper then checks the reply's error fields and
 * throws IOException when the platform reports a failure.
 */
package cn.garmevio.wblog.blog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.blog.at.CacheAtUsers;
import cn.garmevio.blog.service.SendBlogService;
import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.blog.util.QUtil;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.user.ResponseResult;
import cn.garmevio.wblog.user.net.UrlMatchUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绑定新浪微博(type 4)、人人网(3)、QQ空间(2)（OAuth 2.0），以及用它们发微博、读好友列表。
 * The screen (R.layout.share_oauth: share_oauth_back, share_oauth_layout) asks for the account and
 * password of the platform named by the int extra "type" and trades them for a token (password
 * grant). Tokens live in SharedPreferences "oauth2_token", keys token_<type> and uid_<type>.
 * Result code 1 = bound. Started for a result while nobody is logged in (LoginActivity's "login
 * with Sina"), it also logs in to POCO with that account (loginPoco).
 *
 * Token: POST form grant_type=password, client_id, client_secret, username, password to
 *   Sina http://api.weibo.com/oauth2/access_token, Renren http://graph.renren.com/oauth/token,
 *   QZone http://graph.qq.com/oauth2.0/token
 *   reply {"access_token":"...","expires_in":86400,"uid":"..."}; a refused login is HTTP 400/401.
 * Sina:
 *   POST http://api.weibo.com/2/statuses/update.json form access_token, status, lat, long
 *   POST http://api.weibo.com/2/statuses/upload.json the same as multipart, plus file part "pic"
 *     reply: the new status {"id":...,"text":"..."}; {"error":"...","error_code":N} = failed
 *   GET  http://api.weibo.com/2/friendships/friends.json?access_token=&uid=&count=200&cursor=
 *     reply {"users":[{"id","screen_name","name","profile_image_url"}...],"next_cursor":N} (0 = last)
 * Renren: POST http://api.renren.com/restserver.do form v=1.0, format=JSON, access_token, method=
 *   status.set (status) -> {"result":1}
 *   photos.upload (caption, multipart file part "upload") -> {"pid":...}
 *   friends.getFriends (page=1, count=500) -> [{"id","name","tinyurl"}...]
 *   {"error_code":N,"error_msg":"..."} = failed
 * QZone: form access_token, oauth_consumer_key, reply {"ret":0,"msg":"ok"} (ret != 0 = failed)
 *   POST http://graph.qq.com/shuoshuo/add_topic  con
 *   POST http://graph.qq.com/photo/upload_pic    photodesc, multipart file part "picture"
 * HTTP 401 from a platform means the token is no longer valid: it is removed.
 *
 * POCO login with a platform account (also used by BindQQ):
 *   GET mypoco/mtmpfile/MobileAPI/User/login_by_openapi.php?type=sina|renren|qzone|qq&uid=&token=
 *   reply as login_md5.php's: <root><result>0000</result><message>ok</message><poco-id>N</poco-id></root>
 */
public class OAuth2Auth extends Activity {

	/**
	 * Type codes, also used as suffixes of the preference keys: a Sina token is stored under
	 * token_4 and its uid under uid_4.
	 */
	public static final int TYPE_QZONE = 2;
	public static final int TYPE_RENREN = 3;
	public static final int TYPE_SINA = 4;

	/**
	 * Preference file that holds every platform's token and uid.
	 */
	private static final String PREFS = "oauth2_token";

	/**
	 * Client credentials sent with each password grant; QZONE_APP_ID also goes out as
	 * oauth_consumer_key on every QZone call.
	 */
	private static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
	private static final String SINA_APP_SECRET = "YOUR_SINA_APP_SECRET";
	private static final String RENREN_APP_KEY = "YOUR_RENREN_APP_KEY";
	private static final String RENREN_APP_SECRET = "YOUR_RENREN_APP_SECRET";
	private static final String QZONE_APP_ID = "YOUR_QZONE_APP_ID";
	private static final String QZONE_APP_KEY = "YOUR_QZONE_APP_KEY";

	/**
	 * Sina and QZone calls append a path to their base; every Renren method goes to the one
	 * restserver endpoint and is chosen by the method field.
	 */
	private static final String SINA_API = "http://api.weibo.com/";
	private static final String RENREN_API = "http://api.renren.com/restserver.do";
	private static final String QZONE_API = "http://graph.qq.com/";

	/** 授权线程的结果（BindQQ 也用） */
	static final int MSG_OK = 1;
	/**
	 * REFUSED stands for rejected credentials (HTTP 400 or 401 on the token request, or a POCO
	 * login answered without an id); ERROR stands for anything else.
	 */
	static final int MSG_REFUSED = 2;
	static final int MSG_ERROR = 3;

	/** 未授权（没有token或token已失效） */
	public static class UnAuthException extends Exception {
		private static final long serialVersionUID = 1L;

		public UnAuthException(String msg) {
			super(msg);
		}
	}

	private int type;
	private EditText etName, etPass;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra reads as 0, which platformName does not know, so the screen closes
		// before showing anything.
		type = getIntent().getIntExtra("type", 0);
		if (platformName(type) == null) {
			finish();
			return;
		}
		EditText[] form = initForm(this, platformName(type) + "授权", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAuth();
			}
		});
		etName = form[0];
		etPass = form[1];
	}

	/** 授权页：返回键，帐号、密码输入框和授权按钮；返回帐号和密码两个输入框（BindQQ 也用） */
	static EditText[] initForm(final Activity ctx, String title, View.OnClickListener onAuth) {
		// Replaces the activity's content and appends a form built in code to share_oauth_layout;
		// the back button finishes the activity without setting a result.
		ctx.setContentView(R.layout.share_oauth);
		ctx.findViewById(R.id.share_oauth_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ctx.finish();
			}
		});
		EditText etName = new EditText(ctx);
		EditText etPass = new EditText(ctx);
		// Masks the password as it is typed.
		etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout form = new LinearLayout(ctx);
		form.setOrientation(LinearLayout.VERTICAL);
		// setPadding takes pixels, so the padding does not scale with screen density.
		form.setPadding(20, 20, 20, 20);
		TextView tvTitle = new TextView(ctx);
		tvTitle.setText(title);
		tvTitle.setTextSize(18);
		form.addView(tvTitle);
		etName.setHint("帐号");
		etName.setSingleLine(true);
		form.addView(etName);
		etPass.setHint("密码");
		etPass.setSingleLine(true);
		form.addView(etPass);
		Button btn = new Button(ctx);
		btn.setText("授权");
		btn.setOnClickListener(onAuth);
		form.addView(btn);
		((ViewGroup) ctx.findViewById(R.id.share_oauth_layout)).addView(form, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Callers rely on this order: index 0 is the account field and index 1 the password field.
		return new EditText[] { etName, etPass };
	}

	private void onAuth() {
		// Only the account is trimmed, so leading or trailing spaces in a password are sent as
		// typed.
		final String name = etName.getText().toString().trim();
		final String pass = etPass.getText().toString();
		if (name.length() == 0 || pass.length() == 0) {
			Toast.makeText(this, "请输入帐号和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// 从登录页来（等结果）且未登录POCO时，顺便登录POCO
		final boolean loginPoco = getCallingActivity() != null && QUtil.getPocoId(this) == null;
		// Indeterminate and not cancelable; handler dismisses it when the thread reports back.
		progressDialog = ProgressDialog.show(this, null, "正在授权...", true, false);
		new Thread() {
			public void run() {
				try {
					// requestToken stores the token and uid first; loginPoco then reads both back
					// from preferences.
					requestToken(OAuth2Auth.this, type, name, pass);
					if (loginPoco && loginPoco(OAuth2Auth.this, platformName(type, true), getUid(OAuth2Auth.this, type),
							getAccessToken(OAuth2Auth.this, type)) == null) {
						// When the POCO login is refused, the new platform token is removed as
						// well, so no binding is left behind.
						removeAccessToken(OAuth2Auth.this, type);
						handler.sendEmptyMessage(MSG_REFUSED);
						return;
					}
					handler.sendEmptyMessage(MSG_OK);
				} catch (SendBlogService.HttpException e) {
					// 400 or 401 on the token request means wrong credentials; any other HTTP
					// status counts as a network failure.
					handler.sendEmptyMessage(e.code == 400 || e.code == 401 ? MSG_REFUSED : MSG_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_ERROR);
				}
			}
		}.start();
	}

	/**
	 * Created on the main thread along with the activity, so dismissing the dialog and showing
	 * toasts happen there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			showResult(OAuth2Auth.this, msg.what);
		}
	};

	/** 授权结果的提示；绑定成功时结果码 1 并关闭（BindQQ 也用） */
	static void showResult(Activity a, int what) {
		// Only MSG_OK sets a result and closes the screen; on the other codes the form stays open
		// for another try.
		switch (what) {
		case MSG_OK:
			Toast.makeText(a, "绑定成功", Toast.LENGTH_SHORT).show();
			a.setResult(1);
			a.finish();
			break;
		case MSG_REFUSED:
			Toast.makeText(a, "授权失败,帐号或密码不正确", Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(a, "授权失败,请检查网络状态", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private static String platformName(int type) {
		return platformName(type, false);
	}

	/** 平台名称；code 为 true 时给出 login_by_openapi 的 type 值 */
	private static String platformName(int type, boolean code) {
		// For example, TYPE_RENREN gives "renren" with code and "人人网" without; any other number
		// gives null.
		switch (type) {
		case TYPE_SINA:
			return code ? "sina" : "新浪微博";
		case TYPE_RENREN:
			return code ? "renren" : "人人网";
		case TYPE_QZONE:
			return code ? "qzone" : "QQ空间";
		}
		return null;
	}

	/** 用帐号密码换 token 并保存 */
	private static void requestToken(Context ctx, int type, String name, String pass) throws Exception {
		String url;
		// A LinkedHashMap keeps the fields in the order they are put when iterated, starting with
		// grant_type.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("grant_type", "password");
		switch (type) {
		case TYPE_SINA:
			url = SINA_API + "oauth2/access_token";
			fields.put("client_id", SINA_APP_KEY);
			fields.put("client_secret", SINA_APP_SECRET);
			break;
		case TYPE_RENREN:
			url = "http://graph.renren.com/oauth/token";
			fields.put("client_id", RENREN_APP_KEY);
			fields.put("client_secret", RENREN_APP_SECRET);
			break;
		// Every type other than Sina and Renren lands here; onCreate only lets the three known
		// types through.
		default:
			url = QZONE_API + "oauth2.0/token";
			fields.put("client_id", QZONE_APP_ID);
			fields.put("client_secret", QZONE_APP_KEY);
			break;
		}
		fields.put("username", name);
		fields.put("password", pass);
		// An HTTP error status arrives as SendBlogService.HttpException, which onAuth sorts by
		// code; a reply without access_token makes getString throw JSONException, which is
		// reported as a network failure.
		JSONObject json = new JSONObject(SendBlogService.post(url, fields, null, null));
		String token = json.getString("access_token");
		if (token.length() == 0) {
			throw new IOException("empty access_token");
		}
		// commit writes synchronously, so loginPoco can read the values right away; a reply
		// without uid stores "".
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token_" + type, token)
				.putString("uid_" + type, json.optString("uid", "")).commit();
	}

	/**
	 * 用平台帐号登录POCO，成功时保存 POCOID（同 LoginActivity）并返回它，被拒绝时返回 null。
	 */
	static String loginPoco(Context ctx, String type, String uid, String token) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("uid", uid);
		params.put("token", token);
		InputStream in = HttpManager.executeGet(
				UrlMatchUtil.matchUrl("mypoco/mtmpfile/MobileAPI/User/login_by_openapi.php?", params));
		// A reply with no poco-id, or an empty one, counts as refused, and nothing is saved.
		String pocoId = ResponseResult.parseField(in, "poco-id");
		if (pocoId == null || pocoId.length() == 0) {
			return null;
		}
		// This is the saved-login file and key described for SplashActivity.hasuser, so the next
		// launch treats the user as logged in.
		ctx.getSharedPreferences("POCOer", Context.MODE_PRIVATE).edit().putString("POCOID", pocoId).commit();
		return pocoId;
	}

	/** 已保存的 token；未绑定为 null */
	public static String getAccessToken(Context ctx, int type) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token_" + type, null);
	}

	private static String getUid(Context ctx, int type) {
		// An unbound or uid-less account gives "", which is then sent as uid.
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("uid_" + type, "");
	}

	public static void removeAccessToken(Context ctx, int type) {
		// Token and uid are dropped together, so getAccessToken returns null afterwards.
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("token_" + type).remove("uid_" + type).commit();
	}

	/** 有 token 才能调用平台接口 */
	private static String needToken(Context ctx, int type) throws UnAuthException {
		String token = getAccessToken(ctx, type);
		// An empty stored token counts as unbound, the same as no token at all.
		if (token == null || token.length() == 0) {
			throw new UnAuthException(platformName(type) + "未绑定");
		}
		return token;
	}

	/** 调用平台接口（fields 为 null 时 GET）；401 时删除 token 并抛 UnAuthException */
	private static String call(Context ctx, int type, String url, Map<String, String> fields, String fileField,
			String file) throws IOException, UnAuthException {
		try {
			// A null fields map means a read: Sina's friend list is fetched with GET, and every
			// other call is a POST.
			if (fields == null) {
				return get(url);
			}
			// The file path becomes a File only when one is given; text posts pass null.
			return SendBlogService.post(url, fields, fileField, file == null ? null : new File(file));
		} catch (SendBlogService.HttpException e) {
			// Only 401 clears the token; other HTTP errors are rethrown for the caller to report.
			if (e.code == 401) {
				removeAccessToken(ctx, type);
				throw new UnAuthException(platformName(type) + "授权已失效");
			}
			throw e;
		}
	}

	/* ---------------- 新浪微博 ---------------- */

	public static String qSinaWeiboPostText(Context ctx, String text, String lat, String lng) throws Exception {
		return sinaPost(ctx, text, null, lat, lng);
	}

	public static String qSinaWeiboPostPic(Context ctx, String text, String file, String lat, String lng) throws Exception {
		return sinaPost(ctx, text, file, lat, lng);
	}

	private static String sinaPost(Context ctx, String text, String file, String lat, String lng) throws Exception {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("access_token", needToken(ctx, TYPE_SINA));
		fields.put("status", text);
		// lat and long are sent only when both are non-empty, so an unknown place ("") posts
		// without a location.
		if (lat != null && lng != null && lat.length() > 0 && lng.length() > 0) {
			fields.put("lat", lat);
			fields.put("long", lng);
		}
		// A file switches the request to upload.json, sent as multipart with the file in part pic.
		String url = SINA_API + (file == null ? "2/statuses/update.json" : "2/statuses/upload.json");
		String reply = call(ctx, TYPE_SINA, url, fields, "pic", file);
		JSONObject json = new JSONObject(reply);
		// A Sina failure is recognised by an error or error_code key in the reply body.
		if (json.has("error_code") || json.has("error")) {
			throw new IOException("sina: " + json.optString("error"));
		}
		return reply;
	}

	/** 关注列表，从 CacheAtUsers.getSinaNextIndex() 起的一页（JSON） */
	public static String qSinaWeiboFriends(Context ctx) throws IOException, UnAuthException {
		String token = needToken(ctx, TYPE_SINA);
		// Token and uid are URL-encoded; count and cursor are taken from CacheAtUsers as they
		// stand.
		String url = SINA_API + "2/friendships/friends.json?access_token=" + URLEncoder.encode(token, "UTF-8")
				+ "&uid=" + URLEncoder.encode(getUid(ctx, TYPE_SINA), "UTF-8")
				+ "&count=" + CacheAtUsers.maxNumPerPage + "&cursor=" + CacheAtUsers.getSinaNextIndex();
		return call(ctx, TYPE_SINA, url, null, null, null);
	}

	/* ---------------- 人人网 ---------------- */

	private static Map<String, String> renrenFields(Context ctx, String method) throws UnAuthException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("v", "1.0");
		fields.put("format", "JSON");
		// needToken throws UnAuthException here, before any request is sent, when Renren is not
		// bound.
		fields.put("access_token", needToken(ctx, TYPE_RENREN));
		fields.put("method", method);
		return fields;
	}

	/** 人人网返回 error_code 时抛出 */
	private static String renrenCheck(String reply) throws Exception {
		String trimmed = reply.trim();
		// Only object replies are checked; a successful friends call returns an array and passes
		// through untouched.
		if (trimmed.startsWith("{")) {
			JSONObject json = new JSONObject(trimmed);
			if (json.has("error_code")) {
				throw new IOException("renren: " + json.optString("error_msg"));
			}
		}
		return reply;
	}

	public static String qRenrenPostText(Context ctx, String text) throws Exception {
		Map<String, String> fields = renrenFields(ctx, "status.set");
		fields.put("status", text);
		return renrenCheck(call(ctx, TYPE_RENREN, RENREN_API, fields, null, null));
	}

	public static String qRenrenPostPic(Context ctx, String text, String file) throws Exception {
		Map<String, String> fields = renrenFields(ctx, "photos.upload");
		fields.put("caption", text);
		return renrenCheck(call(ctx, TYPE_RENREN, RENREN_API, fields, "upload", file));
	}

	/** 好友列表（JSON 数组），一次取完 */
	public static String qRenrenFriends(Context ctx) throws IOException, UnAuthException {
		Map<String, String> fields = renrenFields(ctx, "friends.getFriends");
		fields.put("page", "1");
		// One request for page 1, with up to 500 friends.
		fields.put("count", "500");
		String reply = call(ctx, TYPE_RENREN, RENREN_API, fields, null, null);
		try {
			// Parsed only to check that the reply is a JSON array; anything else, such as an error
			// object, becomes an IOException carrying the raw reply.
			new JSONArray(reply.trim());
		} catch (Exception e) {
			throw new IOException("renren friends: " + reply);
		}
		return reply;
	}

	/* ---------------- QQ空间 ---------------- */

	private static String qzonePost(Context ctx, String api, String textField, String text, String file) throws Exception {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("access_token", needToken(ctx, TYPE_QZONE));
		fields.put("oauth_consumer_key", QZONE_APP_ID);
		fields.put(textField, text);
		String reply = call(ctx, TYPE_QZONE, QZONE_API + api, fields, "picture", file);
		JSONObject json = new JSONObject(reply);
		// A reply without ret reads as -1, so it counts as a failure, like any non-zero ret.
		if (json.optInt("ret", -1) != 0) {
			throw new IOException("qzone: " + json.optString("msg"));
		}
		return reply;
	}

	public static String qQzonePostText(Context ctx, String text) throws Exception {
		return qzonePost(ctx, "shuoshuo/add_topic", "con", text, null);
	}

	public static String qQzonePostPic(Context ctx, String text, String file) throws Exception {
		return qzonePost(ctx, "photo/upload_pic", "photodesc", text, file);
	}

	private static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 30 s to connect and 60 s to read, given in milliseconds.
		conn.setConnectTimeout(30 * 1000);
		conn.setReadTimeout(60 * 1000);
		try {
			int code = conn.getResponseCode();
			// Non-200 throws the same HttpException type as SendBlogService.post, so call handles
			// 401 the same way for GET and POST.
			if (code != 200) {
				throw new SendBlogService.HttpException(code, url);
			}
			return new String(HttpManager.readAll(conn.getInputStream()), "UTF-8");
		} finally {
			// The connection is closed whether reading succeeds or throws.
			conn.disconnect();
		}
	}
}
