/*
 * Tests the registration and login screens. Helpers type into fields, tap the button, and return
 * the latest toast, while pocoId reads the account number the app saves in the POCOer preferences.
 * A successful register or login must save the number, start TopActivity and set the static login
 * flags. setUp clears those flags before each test so no login carries over. Failures must show
 * the field rule or the server's reason and save nothing. A last test covers the login mode dialog
 * and each choice of LoginDialog.
 */
package cn.garmevio.wblog.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.garmevio.stub.State;
import cn.garmevio.wblog.App;
import cn.garmevio.wblog.AppRunner;
import cn.garmevio.wblog.R;
import cn.garmevio.wblog.StateKept;
import cn.garmevio.wblog.SplashActivity;
import cn.garmevio.wblog.TopActivity;

/** Register and log in against the stand-in. */
@RunWith(AppRunner.class)
public class AccountTest {
	@Rule
	public StateKept kept = new StateKept();


	@Before
	public void setUp() throws Exception {
		// These statics outlive activities, so they are reset here; the success tests assert they
		// were set.
		SplashActivity.hasuser = 0;
		TopActivity.islogin = false;
		TopActivity.isOK = false;
		TopActivity.is_swicth = false;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String pocoId() {
		// Null when nothing was saved, which the failure tests assert.
		return RuntimeEnvironment.getApplication().getSharedPreferences("POCOer", 0).getString("POCOID", null);
	}

	/** Types the login and password and taps 登录; waits for the toast that ends the attempt. */
	static String login(Activity login, String user, String pass) {
		// Reset first so the wait sees only the toast of this attempt, not one left from an
		// earlier call.
		ShadowToast.reset();
		type(login, R.id.userId, user);
		type(login, R.id.pass, pass);
		login.findViewById(R.id.loginButton).performClick();
		App.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static String register(Activity reg, String email, String nick, String pass, String confirm) {
		// Same reset-then-wait pattern as login, so each call returns only its own toast.
		ShadowToast.reset();
		type(reg, R.id.register_userName, email);
		type(reg, R.id.register_userMyname, nick);
		type(reg, R.id.register_userPassword_1, pass);
		type(reg, R.id.register_userPassword_2, confirm);
		reg.findViewById(R.id.conmit_button).performClick();
		App.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerMakesAnAccountThatIsLoggedIn() {
		// A fresh name for each run, used as both the e-mail's local part and the nick.
		String n = "r" + System.nanoTime() % 1000000;
		Activity reg = App.launch(RegisterActivity.class);
		assertEquals("注册成功", register(reg, n + "@example.com", n, "secret9", "secret9"));
		// The saved number must name an account in State with the typed nick.
		State.User u = State.user(pocoId());
		assertNotNull("the account is on the server and its number kept", u);
		assertEquals(n, u.nick);
		assertTrue(reg.isFinishing());
		Intent top = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
		// Registering also logs in, so all four flags are set as after a login.
		assertTrue(TopActivity.is_swicth && TopActivity.isOK && TopActivity.islogin && SplashActivity.hasuser == 1);
	}

	@Test
	public void registerChecksEachFieldAndShowsTheServersReason() {
		Activity reg = App.launch(RegisterActivity.class);
		// The first four cases fail the screen's own checks in field order: e-mail, nick length,
		// password length, confirmation.
		assertEquals("邮箱格式不符", register(reg, "", "nick", "secret9", "secret9"));
		assertEquals("昵称输入错误,只允许3-30个字符", register(reg, "a@example.com", "ab", "secret9", "secret9"));
		assertEquals("密码输入错误,只允许3-32个字符", register(reg, "a@example.com", "abc", "123", "123"));
		assertEquals("密码确认不一致", register(reg, "a@example.com", "abc", "secret9", "secret8"));
		// Input that passes every field check but names a registered e-mail gets the server's
		// refusal as its toast.
		assertEquals("注册失败,邮箱已被注册", register(reg, "LIN@example.com", "newnick", "secret9", "secret9"));
		assertEquals(null, pocoId());
	}

	@Test
	public void loginByNumberNameOrEmailKeepsTheAccountInPreferences() {
		Activity login = App.launch(LoginActivity.class);
		// digits go as the POCO number (uid=), anything else as a login name or e-mail (name=)
		for (String user : new String[] { "10003", "wei", "WEI@example.com" }) {
			// Preferences are cleared each round, so the saved number proves this login wrote it.
			RuntimeEnvironment.getApplication().getSharedPreferences("POCOer", 0).edit().clear().commit();
			assertEquals(user, "登录成功", login(login, user, "123456"));
			// The number, the name and the e-mail all resolve to account 10003.
			assertEquals("10003", pocoId());
			assertEquals(State.user("10003").icon,
					RuntimeEnvironment.getApplication().getSharedPreferences("POCOer", 0).getString("POCOUserIcon", null));
			Intent top = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(TopActivity.class.getName(), top.getComponent().getClassName());
		}
		assertTrue(TopActivity.islogin && SplashActivity.hasuser == 1);
	}

	@Test
	public void loginChecksFieldsAndShowsTheServersReason() {
		Activity login = App.launch(LoginActivity.class);
		assertEquals("请输入用户名/Email/POCO号", login(login, "", "123456"));
		assertEquals("请输入密码", login(login, "lin", ""));
		// Wrong password, unknown name and unknown number each show the server's own reason.
		assertEquals("登录失败,密码不正确", login(login, "lin", "654321"));
		assertEquals("登录失败,用户不存在", login(login, "nobody", "123456"));
		assertEquals("登录失败,用户不存在", login(login, "99999", "123456"));
		// No failed attempt saved a number or started an activity.
		assertEquals(null, pocoId());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void loginModeChoiceAndLoginDialogChoice() {
		Activity login = App.launch(LoginActivity.class);
		Button mode = (Button) login.findViewById(R.id.login_mode_button);
		mode.performClick();
		// Item 1 switches to number mode, with the label POCO号码 and a phone keyboard; item 0 below
		// switches back to text input.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("POCO号码", mode.getText().toString());
		assertEquals(InputType.TYPE_CLASS_PHONE, ((EditText) login.findViewById(R.id.userId)).getInputType());
		mode.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) login.findViewById(R.id.userId)).getInputType());

		login.findViewById(R.id.regisButton).performClick();
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// The expected activity for each LoginDialog item: 0 opens login, 1 opens register, 2
		// opens none.
		String[] expect = { LoginActivity.class.getName(), RegisterActivity.class.getName(), null };
		for (int item = 0; item < 3; item++) {
			LoginDialog.dialog(login, login);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(d).clickOnItem(item);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(expect[item], next == null ? null : next.getComponent().getClassName());
		}
		// After the last choice the dialog is no longer showing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
