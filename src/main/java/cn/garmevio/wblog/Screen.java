/*
 * Reads the activity's default display metrics once, when constructed, and keeps only the width in
 * pixels, which getWidth returns afterwards.
 */
package cn.garmevio.wblog;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of the activity's display in pixels.
 */
public class Screen {
	private final int width;

	public Screen(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
	}

	public int getWidth() {
		return width;
	}
}
