/*
 * Collects an email, a nickname and a password, checks them in registerTip, and on success calls
 * RegisterService on a worker thread. The request carries the typed password and an MD5 signature
 * of email + password + userOperateKey. A "0000" result stores the new POCO id under "POCOID" in
 * the "POCOer" preferences and sets LoginActivity.isreginOK before posting to handler. On the main
 * thread, handler then sets the shared sign-in flags, starts TopActivity and finishes this screen.
 * Other results and exceptions show a toast instead.
 */
package cn.garmevio.wblog.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.tongji_poco.Tongji;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.SplashActivity;
import cn.garmevio.wblog.TopActivity;
import cn.garmevio.wblog.user.net.MD5;

public class RegisterActivity extends Activity {

	private Button conmitButton;
	private Button backButton;

	private LoginData registerData;

	private ProgressDialog progressDialog;

	/**
	 * Output of registerTip: true only when every check passed on the latest submit.
	 */
	private boolean loginFlag = false;

	private EditText userNameText;
	private EditText myuserNameText;
	private EditText passwordText;
	private EditText confirmPasswordText;

	private EditText verifyText;
	private ImageView verifyImageView;
	private TextView verifyRefreshView;

	/**
	 * Appended after the email and password before hashing, forming the signature passed to
	 * register.
	 */
	private String userOperateKey = "YOUR_USER_OPERATE_KEY";

	/**
	 * Codes the worker posts to handler. MESSAGE_FAIL means the server replied with a result other
	 * than "0000".
	 */
	private static final int MESSAGE_SUCCESS = 1;
	private static final int MESSAGE_ERROR = 2;
	private static final int MESSAGE_FAIL = 3;

	private RegisterService registerService;

	private SharedPreferences spuser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tongji.writeStrToFile(RegisterActivity.this, "event_id=102114&event_time=" + System.currentTimeMillis() / 1000L);

		// Window format and the no-title feature are both set before setContentView; the feature
		// request must come before any content.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.register);

		spuser = getSharedPreferences("POCOer", Context.MODE_PRIVATE);

		userNameText = (EditText) this.findViewById(R.id.register_userName);
		myuserNameText = (EditText) this.findViewById(R.id.register_userMyname);
		passwordText = (EditText) this.findViewById(R.id.register_userPassword_1);
		confirmPasswordText = (EditText) this.findViewById(R.id.register_userPassword_2);

		conmitButton = (Button) this.findViewById(R.id.conmit_button);
		backButton = (Button) this.findViewById(R.id.back_button);

		verifyText = (EditText) this.findViewById(R.id.verify_code_edit_text);
		verifyImageView = (ImageView) this.findViewById(R.id.verify_code_image);
		verifyRefreshView = (TextView) this.findViewById(R.id.verify_refresh_view);
		registerService = new RegisterService();

		ClickListener listener = new ClickListener();
		backButton.setOnClickListener(listener);
		conmitButton.setOnClickListener(listener);
		verifyRefreshView.setOnClickListener(listener);
	}

	// 校验注册输入，全部通过时将loginFlag置为true
	private void registerTip() {
		// Reset first so a failed check never keeps a true value from an earlier submit.
		loginFlag = false;
		String userNameTip = userNameText.getText().toString();
		String passwordTip = passwordText.getText().toString();
		String myName = myuserNameText.getText().toString();
		String confirmpassword = confirmPasswordText.getText().toString();

		// 邮箱检查
		if (userNameText.getText().length() > 3 && userNameText.getText().length() < 32 && (userNameTip.matches("\\b([a-zA-Z0-9%_.+\\-]+)@([a-zA-Z0-9.\\-]+?\\.[a-zA-Z]{2,6})\\b"))) {

			// Nickname length must be 3 to 30, inclusive.
			if (myName.length() >= 3 && myName.length() <= 30) {

				// 密码
				if (passwordTip.length() > 3 && passwordTip.length() < 32) {

					// 密码确定
					if (confirmpassword.equals(passwordTip)) {
						loginFlag = true;
					} else {
						Toast.makeText(this, "密码确认不一致", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, "密码输入错误,只允许3-32个字符", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "昵称输入错误,只允许3-30个字符", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "邮箱格式不符", Toast.LENGTH_LONG).show();
		}
	}

	private final class ClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.conmit_button:
				registerTip();
				if (loginFlag) {
					// Cancelling this dialog does not stop the worker; handler still receives its
					// message.
					progressDialog = ProgressDialog.show(RegisterActivity.this, null, "注册中...");
					progressDialog.setCancelable(true);
					// The fields are read on the main thread and captured as finals for the
					// worker.
					final String name = userNameText.getText().toString();
					final String nick = myuserNameText.getText().toString();
					final String pass = passwordText.getText().toString();
					verifyText.getText().toString();

					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								registerData = registerService.register(name, nick, pass, MD5.getMd5s(name + pass + userOperateKey));

								// Preferences and the static flag are written on the worker before
								// the message is posted, so both are in place when handler starts
								// TopActivity.
								if (registerData != null) {
									if ("0000".equals(registerData.getResult())) {
										spuser.edit().putString("POCOID", registerData.getPocoId()).commit();
										LoginActivity.isreginOK = true;
										handler.sendEmptyMessage(MESSAGE_SUCCESS);
									} else {
										handler.sendEmptyMessage(MESSAGE_FAIL);
									}
								}
							} catch (Exception e) {
								// Any exception, including from hashing or the service call, is
								// reported as a network failure.
								e.printStackTrace();
								handler.sendEmptyMessage(MESSAGE_ERROR);
							}
						}
					}).start();
				}
				break;
			}
		}
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SUCCESS:// 注册成功
				progressDialog.dismiss();
				Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();

				// Sets the same static flags that LoginActivity sets after sign-in. This screen
				// then finishes, so back does not return to the form.
				SplashActivity.hasuser = 1;
				TopActivity.isfinish = false;
				TopActivity.is_swicth = true;
				TopActivity.islogin = true;
				TopActivity.isOK = true;
				SplashActivity.initstar = true;
				RegisterActivity.this.startActivity(new Intent(RegisterActivity.this, TopActivity.class));

				RegisterActivity.this.finish();
				break;
			case MESSAGE_ERROR:
				progressDialog.dismiss();
				Toast.makeText(RegisterActivity.this, "注册失败,请检查网络状态", Toast.LENGTH_LONG).show();
				break;
			case MESSAGE_FAIL:
				progressDialog.dismiss();
				// registerData holds the failed response stored by the worker, so its server
				// message is shown as the reason.
				Toast.makeText(RegisterActivity.this, "注册失败," + registerData.getMessage(), Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
