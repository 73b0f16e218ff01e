package cn.garmevio.wblog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The root of the app's task (singleTask in the manifest): starting it clears every screen above
 * it, and it then acts on its statics, set by whoever started it:
 * isfinish - close the app (FinishAct's exit);
 * is_swicth - show a home again: HomeLoginA when islogin, else HomeUnloginA (login, register,
 * logout, and the splash). isOK says islogin was decided by the caller; without it the saved
 * login (SplashActivity.hasuser) decides.
 * Coming back here with nothing to do means the home has gone, so the app closes too.
 */
public class TopActivity extends Activity {
	public static boolean isfinish = false;
	public static boolean is_swicth = false;
	public static boolean isOK = false;
	public static boolean islogin = false;

	private boolean homeShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			homeShown = savedInstanceState.getBoolean("homeShown", false);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("homeShown", homeShown);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isfinish) {
			isfinish = false;
			is_swicth = false;
			SplashActivity.initstar = false;
			finish();
			return;
		}
		if (is_swicth || !homeShown) {
			boolean login = (is_swicth && isOK) ? islogin : SplashActivity.hasuser == 1;
			is_swicth = false;
			isOK = false;
			homeShown = true;
			startActivity(new Intent(this, login ? HomeLoginA.class : HomeUnloginA.class));
			return;
		}
		finish();
	}
}
