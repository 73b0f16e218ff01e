package cn.garmevio.wblog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import cn.garmevio.blog.util.QUtil;
import cn.garmevio.tongji_poco.Tongji;

/**
 * The launcher. Keeps the app-wide statics: sc_w (screen width in px; the logged-in drawer is 81%
 * of it), hasuser (1 while a login is saved in prefs "POCOer" key "POCOID", else 0), initstar (the
 * start-up work of this run is done; TopActivity clears it on exit), XW_lat/XW_log (the last place
 * fix of Get_place, "" while unknown).
 * Each launch measures the screen, reads the saved login, starts the statistics once per run
 * (Tongji.start) and hands over to TopActivity, which shows the home that fits the login and stays
 * under it to route later switches and the exit.
 */
public class SplashActivity extends Activity {
	public static int sc_w = 0;
	public static int hasuser = 0;
	public static boolean initstar = false;
	public static String XW_lat = "";
	public static String XW_log = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		sc_w = dm.widthPixels;

		String pocoId = QUtil.getPocoId(this);
		hasuser = (pocoId != null && !"0".equals(pocoId)) ? 1 : 0;

		if (!initstar) {
			initstar = true;
			Tongji.start(this);
		}

		TopActivity.isfinish = false;
		TopActivity.is_swicth = true;
		TopActivity.isOK = true;
		TopActivity.islogin = hasuser == 1;
		startActivity(new Intent(this, TopActivity.class));
		finish();
	}
}
