package cn.garmevio.wblog.blog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.garmevio.blog.at.Configure;
import cn.garmevio.blog.at.Parameter;
import cn.garmevio.blog.at.Weibo;
import cn.garmevio.blog.util.HttpManager;
import cn.garmevio.blog.util.QUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 绑定腾讯微博（OAuth 1.0a，XAuth：用帐号密码直接换 access token）。
 * The screen (R.layout.share_oauth: share_oauth_back, share_oauth_layout) asks for the QQ account
 * and password, then
 *   GET http://open.t.qq.com/cgi-bin/access_token?<signed query>
 *   with x_auth_username, x_auth_password, x_auth_mode=client_auth and the OAuth parameters
 *   (oauth_consumer_key = Configure.qqConsumerKey, source, oauth_nonce, oauth_signature_method=HMAC-SHA1,
 *   oauth_timestamp, oauth_version=1.0, oauth_signature; signed by blog.at.Weibo with
 *   Configure.qqConsumerSecret and no token secret)
 *   reply (form-encoded): oauth_token=...&oauth_token_secret=...&name=<QQ weibo account name>;
 *   a refused login is any status other than 200.
 * The pair is stored with QUtil.saveQQToken. Result code 1 = bound. Started for a result while
 * nobody is logged in (LoginActivity's "login with QQ"), it also logs in to POCO
 * (OAuth2Auth.loginPoco with type "qq" and uid = name).
 */
public class BindQQ extends Activity {

	private static final String URL_ACCESS_TOKEN = "http://open.t.qq.com/cgi-bin/access_token";

	private EditText etName, etPass;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EditText[] form = OAuth2Auth.initForm(this, "腾讯微博授权", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAuth();
			}
		});
		etName = form[0];
		etPass = form[1];
	}

	private void onAuth() {
		final String name = etName.getText().toString().trim();
		final String pass = etPass.getText().toString();
		if (name.length() == 0 || pass.length() == 0) {
			Toast.makeText(this, "请输入帐号和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		final boolean loginPoco = getCallingActivity() != null && QUtil.getPocoId(this) == null;
		progressDialog = ProgressDialog.show(this, null, "正在授权...", true, false);
		new Thread() {
			public void run() {
				Map<String, String> reply;
				try {
					reply = requestToken(name, pass);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(OAuth2Auth.MSG_ERROR);
					return;
				} catch (Exception e) {
					// HttpManager 对非200抛出：帐号或密码不对
					e.printStackTrace();
					handler.sendEmptyMessage(OAuth2Auth.MSG_REFUSED);
					return;
				}
				String token = reply.get("oauth_token");
				String secret = reply.get("oauth_token_secret");
				if (token == null || token.length() == 0 || secret == null) {
					handler.sendEmptyMessage(OAuth2Auth.MSG_ERROR);
					return;
				}
				QUtil.saveQQToken(BindQQ.this, token, secret);
				if (loginPoco) {
					String account = reply.get("name") == null ? name : reply.get("name");
					try {
						if (OAuth2Auth.loginPoco(BindQQ.this, "qq", account, token) == null) {
							QUtil.removeQQToken(BindQQ.this);
							handler.sendEmptyMessage(OAuth2Auth.MSG_REFUSED);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						QUtil.removeQQToken(BindQQ.this);
						handler.sendEmptyMessage(OAuth2Auth.MSG_ERROR);
						return;
					}
				}
				handler.sendEmptyMessage(OAuth2Auth.MSG_OK);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			OAuth2Auth.showResult(BindQQ.this, msg.what);
		}
	};

	/** XAuth 换取 token，返回应答的各个字段 */
	private static Map<String, String> requestToken(String name, String pass) throws Exception {
		List<Parameter> params = new ArrayList<Parameter>();
		params.add(new Parameter("x_auth_username", name));
		params.add(new Parameter("x_auth_password", pass));
		params.add(new Parameter("x_auth_mode", "client_auth"));
		String url = new Weibo().getWeiboFridensUrl("GET", URL_ACCESS_TOKEN, params,
				Configure.qqConsumerKey, Configure.qqConsumerSecret, null, null);
		byte[] body = HttpManager.readAll(HttpManager.executeGet(url));
		Map<String, String> reply = new HashMap<String, String>();
		for (String pair : new String(body, "UTF-8").trim().split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				reply.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return reply;
	}
}
