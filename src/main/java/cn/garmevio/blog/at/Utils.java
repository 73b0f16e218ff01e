/*
 * Static helpers for screen metrics, app and device info, EXIF rotation, relative time text, and
 * bitmap cropping and scaling. init must run first: it stores screen size and density in static
 * fields that getScreenW, getScreenH and the getRealPixel methods read, and these are 0 before it
 * runs.
 */
package cn.garmevio.blog.at;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

	public static int sScreenW;
	public static int sScreenH;
	public static float sDensity;
	public static float sDensityDpi;
	public static int sCount;

	public static void init(Activity activiy) {
		Display dis = activiy.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		dis.getMetrics(dm);
		int h = dis.getHeight();
		int w = dis.getWidth();
		// sScreenW always gets the shorter side and sScreenH the longer, whatever the current
		// orientation.
		sScreenW = w < h ? w : h;
		sScreenH = w >= h ? w : h;
		sDensity = dm.density;
		sDensityDpi = dm.densityDpi;
	}

	public static int getScreenW() {
		return sScreenW;
	}

	public static int getScreenH() {
		return sScreenH;
	}

	public static int getMaxMemory() {
		long max = Runtime.getRuntime().maxMemory();
		// Converts bytes to whole megabytes, truncated; for example, 67,108,864 bytes gives 64.
		max = (long) (max/1024.0f/1024.0f);
		return (int) max;
	}

	public static String getAppVersion(Context context) {
		PackageManager pm = context.getPackageManager();
		// Returns null when there is no PackageManager or the package is not found.
		if(pm != null) {
			try {
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				if(pi != null) {
					return pi.versionName;
				}
			} catch (PackageManager.NameNotFoundException e) {

			}
		}
		return null;
	}

	public static String getSdcardPath() {
		File sdcard = Environment.getExternalStorageDirectory();
		return sdcard == null ? null : sdcard.getAbsolutePath();
	}

	public static int getJpgRotation(String img) {
		int rotation = 0;
		// Only names ending in .jpg, .JPG or .dat are read; other files, missing tags, other
		// orientation values and read errors all give 0.
		if( img != null && ( img.endsWith(".jpg") || img.endsWith(".JPG") || img.endsWith(".dat") ) ) {
			try {
				ExifInterface ei = new ExifInterface(img);
				String v = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
				if(v != null && v.length() > 0) {
					int ori = Integer.parseInt(v);
					switch(ori) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotation = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotation = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotation = 270;
						break;
					}
				}
			} catch (Exception e) {

			}
		}
		return rotation;
	}

	/**
	 * Turns a same-day time into minutes-ago or hours-ago text; any other day, or a string that
	 * does not parse with strFormat, is returned as given.
	 */
	public static String timeOffset(String strTime, String strFormat) {
		SimpleDateFormat df = new SimpleDateFormat(strFormat, Locale.CHINA);
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		Date dateNow = calendar.getTime();
		Date dateOld;
		try {
			dateOld = df.parse(strTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return strTime;
		}
		// getDate() is the day of the month, so this matches the same day, month and year. A
		// negative offset (later time) leaves the string unchanged.
		if (dateNow.getDate() == dateOld.getDate() 
				&& dateNow.getMonth() == dateOld.getMonth() 
				&& dateNow.getYear() == dateOld.getYear()) {
			// Example: now 14:05 and old 12:30 give 845 − 750 = 95 minutes, shown as 1小时前; a
			// 0-minute difference is shown as 1分钟前.
			int minuOffset = dateNow.getHours()*60+dateNow.getMinutes();
			minuOffset -= dateOld.getHours()*60+dateOld.getMinutes();
			if (minuOffset >= 60) {
				strTime = String.format("%d小时前", minuOffset/60);
			}
			if (minuOffset >= 0 && minuOffset < 60) {
				minuOffset = minuOffset==0?1:minuOffset;
				strTime = String.format("%d分钟前", minuOffset);
			}
		}
		return strTime;
	}

	public static Bitmap clipBitmap(Bitmap bitmap, double rwh, Bitmap.Config config) {
		Bitmap bmp = null;
		int bmpW = bitmap.getWidth();
		int bmpH = bitmap.getHeight();
		// Center-crops to width/height ratio rwh. Example: 400×300 with rwh 1.0 has ratio 1.33 ≥
		// 1, so h = 300, w = 300, x = 50, y = 0.
		float ratio = (float)bmpW/bmpH;
		int w = 0, h = 0;
		if (ratio < rwh) {
			w = bmpW;
			h = (int) (w/rwh);
		}
		else {
			h = bmpH;
			w = (int) (h*rwh);
		}
		int x = (bmpW-w)/2;
		int y = (bmpH-h)/2;
		bmp = clipBitmap(bitmap, x, y, w, h, config);
		return bmp;
	}

	public static Bitmap clipBitmap(Bitmap bitmap, int x, int y, int w, int h, Bitmap.Config config) {
		Bitmap bmp = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bmp);
		// Drawing at (−x, −y) places the wanted region at the new bitmap's origin; pixels outside
		// it are cut off.
		canvas.drawBitmap(bitmap, -x, -y, null);
		return bmp;
	}

	public static Bitmap scaleBitmap(Bitmap bmp, int size) {
		return scaleBitmap(bmp, size, Bitmap.Config.ARGB_8888);
	}

	public static Bitmap scaleBitmap(Bitmap bmp, int size, Bitmap.Config config) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int dw = 0, dh = 0;
		// Bitmaps smaller than size on both sides are returned unchanged. Example: 800×400 with
		// size 200 has ratio 2, so the result is 200×100.
		if (w >= size || h >= size) {
			float ratio = (float)w/h;
			if (ratio < 1.0f) {
				dh = size;
				dw = (int) (ratio * dh);
			}
			else {
				dw = size;
				dh = (int) (dw/ratio);
			}
			bmp = scaleBitmap(bmp, dw, dh, config);
		}
		return bmp;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h, Bitmap.Config config) {
		Bitmap bmp = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bmp);
		// Filtering and anti-aliasing smooth the scaled image; a null source rect draws the whole
		// bitmap stretched into w×h.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		Rect rect = new Rect(0, 0, w, h);
		canvas.drawBitmap(bitmap, null, rect, null);
		return bmp;
	}

	public static int getRealPixel(int pxSrc) {
		// Scales relative to density 1.5; for example, 30 at density 3.0 gives 60.
		return (int) (pxSrc*sDensity/1.5);
	}
	
	public static int getRealPixel2(int pxSrc) {
		// Multiplies before dividing to keep precision; on a 720-wide screen, 100 becomes 150.
		return sScreenW*pxSrc/480;
	}
	
	public static int getRealPixel_w(int pxSrc) {
		return sScreenW*pxSrc/480;
	}
	
	public static int getRealPixel_h(int pxSrc) {
		// Scales against an 800-pixel reference height.
		return sScreenH*pxSrc/800;
	}

	/**
	 * 获取大图压缩比：长边除以640
	 * @return 压缩比
	 */
	public static  int computeSampleSize(int w, int h)
	{
		// Integer division: a 1920×1080 image gives 3, and anything with its longer side under 640
		// gives 0.
		int max = (w > h) ? w : h;
		return max / 640;
	}
}
