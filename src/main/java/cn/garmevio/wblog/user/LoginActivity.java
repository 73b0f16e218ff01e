/*
 * Lets a user sign in with a name/Email or a POCO number and a password, or hand off to OAuth2Auth
 * or BindQQ for third-party sign-in. A login click hashes the password with MD5, calls
 * LoginService on a background thread, and posts the outcome to handler as a message code. Handler
 * runs on the main thread. On a "0000" result handler stores the returned POCO id in the "POCOer"
 * preferences and starts getUserMessage. That lookup's own worker posts GET_USER_MESSAGE, and only
 * then is the icon saved, the static flags in SplashActivity, TopActivity and CustomAppInActivity
 * set, and TopActivity started. Worker threads write returnData and userMessage, and handler reads
 * them after the matching message arrives.
 */
package cn.garmevio.wblog.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.garmevio.tongji_poco.Tongji;
import cn.garmevio.wblog.CustomAppInActivity;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.SplashActivity;
import cn.garmevio.wblog.TopActivity;
import cn.garmevio.wblog.blog.BindQQ;
import cn.garmevio.wblog.blog.OAuth2Auth;
import cn.garmevio.wblog.user.net.MD5;

/**
 * 微博账号登录页面
 */
public class LoginActivity extends Activity {

	private Button loginButton;//登录按钮

	private Button loginModeButton;

	private Button registerButton;
	private TextView registerView;

	private Button loginByQQButton;

	private EditText userIdText;
	private EditText passText;

	private ButtonListener listener;

	private ToggleButton prefenceButton;

	private ToggleButton loginDialogPreButton;

	private SharedPreferences spuser;
	private android.content.SharedPreferences.Editor editor;

	private Dialog dialog;

	private ProgressDialog progressDialog;

	private LoginData returnData;

	private String sinaUserName;
	private String sinaPassWord;

	private LinearLayout loginByQQLayout;

	private LinearLayout loginBySinaLayout;

	/**
	 * Values of msg.what that handler switches on; each worker thread picks one according to how
	 * its network call ended.
	 */
	private static final int MESSAGE_SUCCESS = 1;
	private static final int MESSAGE_ERROR = 2;
	private static final int GET_USER_MESSAGE = 3;
	private static final int GET_USER_MESSAGE_ERROR = 4;
	private static final int MESSAGE_IE = 5;
	private static final int LOGIN_BY_SINA_SUCCESS = 6;
	private static final int LOGIN_BY_SINA_ERROR = 7;
	private static final int CHANGE_BIND_ERROR = 8;
	private static final int CHANGE_BIND_FAIL = 9;

	private String pocoId;

	/**
	 * Set by the login-mode dialog: true for name/Email input, false for POCO number. Even when
	 * true, an input that parses as an int is sent as an id.
	 */
	private boolean loginByName = true;

	private boolean bindByName = true;

	private LayoutInflater layoutInflater;

	private UserMessageService userMessageService;
	private boolean getFromDBFlg;
	private UserMessage userMessage;

	/**
	 * MD5 of the typed password, set on each login click and read by the worker thread started
	 * from that click.
	 */
	private String pass;

	private boolean shareFlag;
	/**
	 * Static so RegisterActivity can set isreginOK after a successful registration; onCreate
	 * clears it and onResume finishes this activity when it is set.
	 */
	public static boolean ismiss = false;
	public static boolean isreginOK = false;
	public static String reginID;
	/**
	 * Request codes for the two third-party sign-in screens; onActivityResult treats both the same
	 * way.
	 */
	private static final int REQUEST_SINA = 1;
	private static final int REQUEST_QQ = 2;

	/**
	 * Runs on the main thread, so the progress dialog, toasts and activity starts happen here
	 * rather than in the worker threads.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SUCCESS:
				// MESSAGE_SUCCESS only means the request returned. A null response or any result
				// other than "0000" is a failed login, and the server message is shown as the
				// reason when present.
				if (returnData == null || !"0000".equals(returnData.getResult())) {
					progressDialog.dismiss();
					// 服务器说明失败原因（密码不正确、用户不存在……）
					String reason = returnData == null || returnData.getMessage() == null ? "密码不正确" : returnData.getMessage();
					Toast.makeText(LoginActivity.this, "登录失败," + reason, Toast.LENGTH_LONG).show();
					break;
				}
				pocoId = returnData.getPocoId();
				// The progress dialog is left open here; it is closed by GET_USER_MESSAGE or
				// GET_USER_MESSAGE_ERROR from this lookup.
				getUserMessage(pocoId);
				// Persists the id under "POCOID" in the same preferences file that
				// RegisterActivity writes.
				spuser.edit().putString("POCOID", pocoId).commit();
				System.out.println("_____uid" + pocoId);
				UserInfoActivity.UserID = pocoId;
				break;
			case MESSAGE_IE:
				progressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "登录失败,用户名或密码输入格式有误", Toast.LENGTH_LONG).show();
				break;
			case MESSAGE_ERROR:
				progressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "登录失败,请检查网络状态", Toast.LENGTH_LONG).show();
				break;
			case GET_USER_MESSAGE_ERROR:
				progressDialog.dismiss();
				break;
			case GET_USER_MESSAGE:
				progressDialog.dismiss();
				// GET_USER_MESSAGE is only posted when userMessage has a user name. The icon is
				// kept both in UserInfoActivity and in preferences under "POCOUserIcon".
				UserInfoActivity.UserIcon = userMessage.getUserIcon();
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
				spuser.edit().putString("POCOUserIcon", UserInfoActivity.UserIcon).commit();
				System.out.println(">>>>commit" + UserInfoActivity.UserIcon);
				// The same static flags are set by onActivityResult and RegisterActivity after
				// their sign-ins; this path also clears CustomAppInActivity.ispocoCC.
				SplashActivity.hasuser = 1;
				TopActivity.isfinish = false;
				TopActivity.is_swicth = true;
				TopActivity.islogin = true;
				TopActivity.isOK = true;
				SplashActivity.initstar = true;
				CustomAppInActivity.ispocoCC = false;
				startActivity(new Intent(LoginActivity.this, TopActivity.class));
				break;
			// These cases reshow dialog, so it must have been created before one of them is
			// posted.
			case LOGIN_BY_SINA_ERROR:
				Toast.makeText(LoginActivity.this, "登录失败,账号或密码不正确", Toast.LENGTH_LONG).show();
				dialog.show();
				progressDialog.dismiss();
				break;
			case CHANGE_BIND_ERROR:
				progressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "改绑失败,请检查网络状态", Toast.LENGTH_LONG).show();
				dialog.show();
				break;
			case CHANGE_BIND_FAIL:
				progressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "改绑失败,账号或密码不正确", Toast.LENGTH_LONG).show();
				dialog.show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes an event string with the current Unix time in seconds to Tongji.writeStrToFile on
		// every creation.
		Tongji.writeStrToFile(LoginActivity.this, "event_id=102113&event_time=" + System.currentTimeMillis() / 1000L);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loginsmall);
		// Cleared here so a flag left from an earlier registration does not make onResume finish
		// this new instance.
		isreginOK = false;

		// Private preferences file shared with RegisterActivity, holding the POCO id and the icon.
		spuser = getSharedPreferences("POCOer", Context.MODE_PRIVATE);

		getIntent();

		layoutInflater = getLayoutInflater();
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		userIdText = (EditText) findViewById(R.id.userId);

		passText = (EditText) findViewById(R.id.pass);

		registerButton = (Button) findViewById(R.id.regisButton);
		registerView = (TextView) findViewById(R.id.register_button_view);
		loginModeButton = (Button) findViewById(R.id.login_mode_button);
		// One listener serves the login button, the mode button, both sign-in layouts, the toggle
		// and the register text, and dispatches on view id.
		listener = new ButtonListener();

		loginButton = (Button) this.findViewById(R.id.loginButton);
		loginButton.setOnClickListener(listener);

		loginBySinaLayout = (LinearLayout) findViewById(R.id.login_by_sina_button_layout);
		loginBySinaLayout.setOnClickListener(listener);

		loginByQQLayout = (LinearLayout) findViewById(R.id.login_by_qq_button_layout);
		loginByQQLayout.setOnClickListener(listener);

		prefenceButton = (ToggleButton) this.findViewById(R.id.prefenceButton);
		prefenceButton.setOnClickListener(listener);

		prefenceButton.setOnClickListener(listener);
		registerView.setOnClickListener(listener);
		loginModeButton.setOnClickListener(listener);

		registerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
	}

	/**
	 * True only when Integer.parseInt accepts the whole string. For example "12345" gives true,
	 * while "abc", "" and "12345678901" (beyond int range) give false, so long digit strings go to
	 * name login.
	 */
	private boolean isallmun(String sources) {
		boolean allMun = false;
		try {
			Integer.parseInt(sources);
			allMun = true;
		} catch (Exception e) {
			allMun = false;
		}
		return allMun;

	}

	private final class ButtonListener implements OnClickListener {
		/**
		 * Last entered account text, kept in a field so the worker thread started from onClick can
		 * read it.
		 */
		private String user;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_mode_button:
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Item 0 is name/Email with a text keyboard; item 1 is the POCO number
						// with a phone keypad.
						if (item == 0) {
							loginByName = true;
							userIdText.setInputType(InputType.TYPE_CLASS_TEXT);
							loginModeButton.setText("用户名/Email" + "    ");
						} else {
							loginByName = false;
							userIdText.setInputType(InputType.TYPE_CLASS_PHONE);
							loginModeButton.setText("POCO号码");
						}
					}
				};

				new AlertDialog.Builder(LoginActivity.this).setTitle("选择登陆方式").setItems(new String[] { "用户名/Email", "POCO号" }, listener).show();
				break;
			case R.id.loginButton:

				user = userIdText.getText().toString();

				try {
					// Only the MD5 of the password is passed to LoginService.
					pass = MD5.getMd5s(passText.getText().toString());
				} catch (Exception e1) {
				}

				// An empty account is checked first, then an empty password; a request starts only
				// when both are filled.
				if ("".equals(user)) {// 判断输入框是否为空
					Toast.makeText(LoginActivity.this, "请输入用户名/Email/POCO号", Toast.LENGTH_LONG).show();
				} else if (!"".equals(user) && "".equals(passText.getText().toString())) {
					Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
				} else { // 传递参数，获取XML
					// The user may cancel this indeterminate dialog, but cancelling does not stop
					// the worker, whose message still reaches handler.
					progressDialog = ProgressDialog.show(LoginActivity.this, null, "登录中...", true);
					progressDialog.setCancelable(true);

					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// POCO-number mode always logs in by id; name mode also does when
								// the text parses as an int.
								if (!loginByName || isallmun(user)) {
									// 通过ID登录
									returnData = LoginService.loginById(user, pass);
									handler.sendEmptyMessage(MESSAGE_SUCCESS);
								} else {
									// 通过用户名登录
									returnData = LoginService.loginByName(user, pass);
									handler.sendEmptyMessage(MESSAGE_SUCCESS);
								}
							} catch (IllegalArgumentException e) {
								handler.sendEmptyMessage(MESSAGE_IE);
							} catch (Exception e) {
								handler.sendEmptyMessage(MESSAGE_ERROR);
							}
						}
					}).start();
				}

				break;

			case R.id.login_by_sina_button_layout:// 新浪账号登录
				// Passes extra "type" with value 4 to OAuth2Auth; the outcome returns through
				// onActivityResult under REQUEST_SINA.
				LoginActivity.this.startActivityForResult(new Intent(LoginActivity.this, OAuth2Auth.class).putExtra("type", 4), REQUEST_SINA);
				Tongji.writeStrToFile(LoginActivity.this, "event_id=102117&event_time=" + System.currentTimeMillis() / 1000L);
				break;
			case R.id.login_by_qq_button_layout:// QQ账号登录
				LoginActivity.this.startActivityForResult(new Intent(LoginActivity.this, BindQQ.class), REQUEST_QQ);
				break;
			}

		}
	}

	// 获取用户信息
	private void getUserMessage(final String pocoId) {
		// A new service is made on each call; the worker reads the locally stored profile before
		// going to the network.
		userMessageService = new UserMessageService();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null user name in the stored profile means nothing usable is cached, so the
				// profile is fetched from the network instead.
				userMessage = userMessageService.getUserMessageFromDB(pocoId, LoginActivity.this);
				if (userMessage.getUserName() == null) {
					try {
						getFromDBFlg = false;
						userMessage = userMessageService.getUserMessage(pocoId, null);

					} catch (Exception e) {
						// After a network failure userMessage still has a null name, so the check
						// below posts nothing more.
						handler.sendEmptyMessage(GET_USER_MESSAGE_ERROR);
					}
				}

				// Handler relies on this check, because it reads userMessage only after
				// GET_USER_MESSAGE.
				if (null != userMessage.getUserName()) {
					handler.sendEmptyMessage(GET_USER_MESSAGE);
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_QQ:
		case REQUEST_SINA:
			// Both sign-in screens report success with result code 1; any other code leaves this
			// screen open as it was.
			if (resultCode == 1) {
				SplashActivity.hasuser = 1;
				TopActivity.isfinish = false;
				TopActivity.is_swicth = true;
				TopActivity.islogin = true;
				TopActivity.isOK = true;
				SplashActivity.initstar = true;
				startActivity(new Intent(LoginActivity.this, TopActivity.class));
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Finishes once after a registration in RegisterActivity has succeeded, and resets the
		// flag so later resumes do not finish.
		if (isreginOK) {
			isreginOK = false;
			finish();
		}
	}
}
