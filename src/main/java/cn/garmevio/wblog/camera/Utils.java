/*
 * Holds static helpers for a camera screen. init caches the screen size and density from an
 * Activity, and the getRealPixel methods scale layout values from those cached fields, so init
 * must run before they are used. The bitmap helpers crop to a width/height ratio, downscale,
 * decode files with sampling and EXIF rotation, and stamp the current date. decodeFile relies on
 * getJpgRotation, and the clipBitmap and scaleBitmap overloads delegate to Canvas-based versions.
 * Other helpers copy files, read streams, format relative times, show dialogs through the main
 * looper, and convert blend-mode and alignment names to and from integer codes.
 */
package cn.garmevio.wblog.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;

import cn.garmevio.image.PocoCompositeOperator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Utils {
	/**
	 * Shorter and longer display sides, filled by init. Both stay 0 until init runs, so every size
	 * derived from them is 0 before then.
	 */
	public static int sScreenW;
	public static int sScreenH;
	public static int sCount;
	/**
	 * Density scale and dpi copied from DisplayMetrics by init; sDensity feeds getRealPixel.
	 */
	public static float sDensity;
	public static float sDensityDpi;
	/**
	 * Orders the sides so sScreenW is always the smaller one, whatever the current orientation: a
	 * 1080x1920 portrait display and a 1920x1080 landscape display both give sScreenW 1080 and
	 * sScreenH 1920.
	 */
	public static void init(Activity activiy) {
		Display dis = activiy.getWindowManager().getDefaultDisplay();
		
		DisplayMetrics dm = new DisplayMetrics();
        dis.getMetrics(dm);  
		
		int h = dis.getHeight();
		int w = dis.getWidth();		
		sScreenW = (w<h)?w:h;
		sScreenH = (w>=h)?w:h;
		
		sDensity = dm.density;
		sDensityDpi = dm.densityDpi;
		
	}
	public static int getScreenW() {
		return sScreenW;
	}
	
	public static int getScreenH() {
		return sScreenH;
	}
	
	/**
	 * Converts the VM heap limit from bytes to whole megabytes, truncating; 268435456 bytes gives
	 * 256.
	 */
	public static int getMaxMemory() {
		return (int)(Runtime.getRuntime().maxMemory()/1024.f/1024.f);
	}
	
	/**
	 * Linear scan that returns the first matching index, so with duplicates the lowest index wins;
	 * -1 means no match or an empty array.
	 */
	public static int arraySearch(int[] in, int search) {
		for (int i = 0; i < in.length; i ++) 
			if (in[i] == search) return i;
		return -1;
	}
	
	public static String getSdcardPath() {
		String ret = null;
		File sdcard = Environment.getExternalStorageDirectory();
		if(sdcard != null) ret = sdcard.getAbsolutePath();
		return ret;
	}
	
	/**
	 * Only paths ending in .jpg, .JPG or .dat are read. The EXIF orientation tag maps to clockwise
	 * degrees 90, 180 or 270. Any other value, a missing tag, an unparsable number or any
	 * exception while reading gives 0.
	 */
	public static int getJpgRotation(String img) {
		int ret = 0;
		if(img !=  null && (img.endsWith(".jpg") || img.endsWith(".JPG") || img.endsWith(".dat"))) {
			try {
				ExifInterface exif = new ExifInterface(img);  
				String r = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
				if (r != null && r.length() > 0) {
					int ori = Integer.parseInt(r);
					switch (ori)
					{
						case ExifInterface.ORIENTATION_ROTATE_90: ret = 90; break;
						case ExifInterface.ORIENTATION_ROTATE_180: ret = 180; break;
						case ExifInterface.ORIENTATION_ROTATE_270: ret = 270; break;
					}
				}
			} catch(Exception ex) {}
		}
		return ret;
	}
	
	/**
	 * Parses strTime with strFormat and replaces it with a minutes- or hours-based label only when
	 * it falls on today's calendar date. Otherwise, or on a parse failure, the input string is
	 * returned unchanged.
	 */
	static public String timeOffset(String strTime, String strFormat) {
		String strRet = strTime;
		SimpleDateFormat df = new SimpleDateFormat(strFormat, Locale.CHINA);
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		Date dateNow = calendar.getTime();
		Date dateOld = null;
		try {
			dateOld = df.parse(strTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return strTime;
		}
		if(dateNow.getDate() == dateOld.getDate() && dateNow.getMonth() ==dateOld.getMonth()
				 && dateNow.getYear() ==dateOld.getYear()){
			// Difference in minutes of the day. For example, now 14:30 and old 12:05 gives 870 -
			// 725 = 145, which takes the first branch and prints 145/60 = 2. A zero difference
			// prints 1. A negative one, meaning a time later today, matches neither branch and
			// keeps strTime.
			int minuOffset = dateNow.getHours() * 60 + dateNow.getMinutes();
			minuOffset -= dateOld.getHours() * 60 + dateOld.getMinutes();		
			if(minuOffset >=60)
			{
				strRet = String.format("%d小时前", minuOffset/60);
			}
			if(minuOffset >= 0&&minuOffset<60){
				strRet = String.format("%d分钟前", minuOffset == 0? 1 : minuOffset);
			}		
		}
		return strRet;
	}
	
	/**
	 * Finds the largest centered rectangle whose width/height equals rwh and copies it into a new
	 * bitmap of the given config. Example: an 800x600 source with rwh 1.0 gives r1 1.333, which is
	 * not below rwh, so h = 600, w = 600, x = 100, y = 0.
	 */
	static public Bitmap clipBitmap(Bitmap bitmap, double rwh, Bitmap.Config config) {
			int w, h;
			int bmpW = bitmap.getWidth();
			int bmpH = bitmap.getHeight();
			float r1 = (float)bmpW/(float)bmpH;
			
			if(r1 < rwh) {
				w = bmpW;
				h = (int)((double)bmpW/rwh);
			} else {
				h = bmpH;
				w = (int)((double)bmpH*rwh);
			}
			
			int x = (bmpW-w)/2;
			int y = (bmpH-h)/2;

			Bitmap bmp = clipBitmap(bitmap, x, y, w, h, config);
		return bmp;
	}
	
	/**
	 * Draws the source shifted by (-x, -y) onto a w x h canvas, so source pixel (x, y) lands at
	 * the origin. Areas the source doesn't cover keep the new bitmap's initial pixels.
	 */
	public static Bitmap clipBitmap(Bitmap bitmap, int x, int y, int w, int h, Bitmap.Config config) {
		Bitmap bmp = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(bitmap, -x, -y, null);
		return bmp;
	}
	
	public static Bitmap scaleBitmap(Bitmap bmp, int size) {
		// Bitmap.getConfig can return null for some bitmaps, in which case ARGB_8888 is used.
		Bitmap.Config config = bmp.getConfig();
		if(config == null) config = Bitmap.Config.ARGB_8888;
		return scaleBitmap(bmp, size, config);
	}
	
	/**
	 * Fits the longer side to size while keeping the aspect ratio, but only if either side is
	 * already at least size; smaller bitmaps come back as the same object. Example: 1200x800 with
	 * size 600 gives r1 1.5, dw 600, dh 400. A bitmap that is exactly size on one side is still
	 * redrawn at its own size.
	 */
	public static Bitmap scaleBitmap(Bitmap bmp, int size, Bitmap.Config config) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		if (w >= size || h >= size) {
			float r1 = (float) w / h;
			int dw, dh;
			if (r1 < 1.0f) {
				dh = size;
				dw = (int) (size * r1);
			}
			else {
				dw = size;
				dh = (int) (size / r1);
			}
			bmp = scaleBitmap(bmp, dw, dh, config);
		}
		return bmp;
	}
	
	public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h, Bitmap.Config config) {
		Bitmap bmp = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bmp);
		// Turns on anti-aliasing and bitmap filtering for the stretched draw, so resizing is
		// smoothed rather than nearest-sampled.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), null);
		return bmp;
	}
	
	public static int getRealPixel(int pxSrc){
		// Scales by sDensity relative to 1.5 and truncates; at density 3.0 an input of 20 gives
		// 40.
		return (int)(pxSrc*sDensity/1.5);
		
	}
	
	public static int getRealPixel2(int pxSrc){
		// Scales by the short screen side against 480. With sScreenW 1080, 100 becomes 225. The
		// product is computed in int before the division, so any fraction is dropped.
		return sScreenW*pxSrc/480;
		
	}
	
	public static int getRealPixel_w(int pxSrc){
		return (int)(sScreenW*pxSrc/480);
		
	}
	public static int getRealPixel_h(int pxSrc){
		// Same scheme using the long side against 800: with sScreenH 1920, 100 maps to 240.
		return (int)(sScreenH*pxSrc/800);
		
	}
	
	/**
	 * Integer ratio of the longer side to 640. For example, 3000x2000 gives 4, and images under
	 * 640 on both sides give 0.
	 */
	public static int computeSampleSize(int w, int h){
		int c1 = w>h?w:h;
		return c1/640;
	}
	
	/**
	 * Copies src into dir under the same file name and returns the destination path, or null when
	 * either argument is null or src doesn't exist. A trailing slash is appended when missing, and
	 * an existing file of that name is overwritten. IO errors propagate to the caller after the
	 * opened streams are closed.
	 */
	static public String copyFile(String src, String dir) throws Exception {
		String dst = null;
		if (src != null && dir != null) {
			File fsrc = new File(src);
			if (fsrc.exists()) {
				if (dir.lastIndexOf('/') != dir.length() - 1) dir += "/";
				dst = dir + fsrc.getName();
				FileInputStream fis = new FileInputStream(fsrc);
				try {
					FileOutputStream fos = new FileOutputStream(dst);
					try {
						byte[] buffer = new byte[10240];
						int size;
						// Reads in 10 KB chunks until read returns -1. Only the bytes actually
						// read are written, so a short final chunk isn't padded.
						while (true) {
							size = fis.read(buffer, 0, buffer.length);
							if (size != -1) {
								fos.write(buffer, 0, size);
							}
							else {
								break;
							}
						}
					} finally {
						fos.close();
					}
				} finally {
					fis.close();
				}
			}
		}
		return dst;
	}

	public static Bitmap decodeFile(String file, BitmapFactory.Options opts) {
		// Decodes with the caller's options first, then rotates JPEG-like or .dat names by their
		// EXIF angle using a new bitmap.
		Bitmap bmp = BitmapFactory.decodeFile(file, opts);
		if (file.endsWith(".jpg") || file.endsWith(".JPG")
				|| file.endsWith(".jpeg") || file.endsWith(".JPEG")
				|| file.endsWith(".dat")) {
			// 根据EXIF信息旋转图象
			int rotation = getJpgRotation(file);
			// A null bitmap, from a failed decode or from caller options with inJustDecodeBounds
			// set, skips rotation and is returned as is.
			if (rotation != 0 && bmp != null) {
				Matrix m = new Matrix();
				m.setRotate(rotation);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), m, false);
			}
		}
		return bmp;
	}
	
	/**
	 * r is normalized to at most 1 so it can be compared with the source's short/long ratio. When
	 * the wanted ratio is wider than the source's, the short side becomes the reference; otherwise
	 * the long side is used. inSampleSize is ref/size when ref exceeds size. Example: a 4000x3000
	 * source with r 1.0 and size 1000 gives srcr 0.75 < 1.0, so ref is 3000 and inSampleSize is 3.
	 */
	public static Bitmap decodeFileWithRatio(String file, double r, int size) {    
	    if(r > 1.0) r = 1.0/r;
		Bitmap bmp1 = null;
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    // The first pass reads only outWidth and outHeight without allocating pixels. The same
	    // options object is reused for the real decode once inJustDecodeBounds is cleared.
	    opt.inJustDecodeBounds = true;
	    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(file, opt);
		int ref;
		if(opt.outWidth > opt.outHeight) ref = opt.outWidth;
		else ref = opt.outHeight;
	    double srcr = (double)opt.outWidth/(double)opt.outHeight;
		if(srcr > 1.0) srcr = 1.0/srcr;
		if(r > srcr) {
			if(opt.outWidth > opt.outHeight) ref = opt.outHeight;
			else ref = opt.outWidth;
		}
		if(ref > size) opt.inSampleSize = ref/size;
		opt.inJustDecodeBounds = false;
		bmp1 = BitmapFactory.decodeFile(file, opt);
	    return bmp1;
	} 
	
	/**
	 * Uses the same centered-crop math as the config-taking overload, but cuts with
	 * Bitmap.createBitmap and then copies to a mutable ARGB_8888 bitmap, so the result can be
	 * drawn on.
	 */
	public static Bitmap clipBitmap(Bitmap bitmap, double rwh) {
	    int w, h;
	    int bmpW = bitmap.getWidth();
	    int bmpH = bitmap.getHeight();
	    float r1 = (float)bmpW/(float)bmpH;
	    
	    if(r1 < rwh) {
	        w = bmpW;
	        h = (int)((double)bmpW/rwh);
	    } else {
	        h = bmpH;
	        w = (int)((double)bmpH*rwh);
	    }
	    
	    int x = (bmpW-w)/2;
	    int y = (bmpH-h)/2;
	    Bitmap bmp = Bitmap.createBitmap(bitmap, x, y, w, h, null, false);
	    Bitmap bmp1 = bmp.copy(Bitmap.Config.ARGB_8888, true);

	    return bmp1;
	}
	
	/**
	 * Crops the centered rwh rectangle, scales it so its longer side is at most size (never
	 * enlarging), rotates it by rotate degrees, and returns a mutable ARGB_8888 copy. Example: a
	 * 1000x500 source with rwh 1.0 and size 250 gives a 500x500 crop at x 250 and a scale of 0.5.
	 */
	public static Bitmap createBitmap(Bitmap bitmap, double rwh, int size, int rotate) {
	    int w, h;
	    int bmpW = bitmap.getWidth();
	    int bmpH = bitmap.getHeight();
	    float r1 = (float)bmpW/(float)bmpH;
	    
	    if(r1 < rwh) {
	        w = bmpW;
	        h = (int)((double)bmpW/rwh);
	    } else {
	        h = bmpH;
	        w = (int)((double)bmpH*rwh);
	    }
	    
	    int x = (bmpW-w)/2;
	    int y = (bmpH-h)/2;
	    
	    float scale = (float)size/(w > h ? w : h);
	    if(scale > 1.0f) scale = 1.0f;
	    
	    Matrix mtx = new Matrix();
	    // Scale is applied first and the rotation second; filtering is on for the resampling.
	    mtx.postScale(scale, scale);
	    mtx.postRotate(rotate, w/2, h/2);
	    Bitmap bmp = Bitmap.createBitmap(bitmap, x, y, w, h, mtx, true);
	    Bitmap bmp1 = bmp.copy(Bitmap.Config.ARGB_8888, true);

	    return bmp1;
	}
	
	/**
	 * Shows a one-button dialog. When the current thread's id is 1, the dialog is built right
	 * away. Any other thread posts the same construction to the main looper, so the call returns
	 * before the dialog appears. The button has a null listener, so it only dismisses the dialog.
	 */
	static public void msgBox(final Context context, final String content) {
		if(Thread.currentThread().getId() == 1) {
			AlertDialog dlg = new AlertDialog.Builder(context).create();
			dlg.setTitle("提示");
			dlg.setMessage(content);
			dlg.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener)null);
			dlg.show();
		} else {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(
				new Runnable() {
					@Override
					public void run() { 
						AlertDialog dlg = new AlertDialog.Builder(context).create();
						dlg.setTitle("提示");
						dlg.setMessage(content);
						dlg.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener)null);
						dlg.show();			
					}
				}
			);
		}
	}

	public static String get_machine_mode()
	{
		String ret = "";
		ret = Build.MODEL;				
		return ret;
	}
	
	/**
	 * Reads the whole stream into memory in 10 KB chunks and returns it, or returns null for a
	 * null stream. The stream itself is not closed here.
	 */
	static public byte[] getBytesFromInputStream(InputStream input) throws IOException {
		byte[] ret = null;
		if(input != null) {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[10240];
			int len = 0;
			while(true) {
				int l = input.read(buffer, 0, buffer.length);
				if(l == -1) break;
				byteStream.write(buffer, 0, l);
				len += l;
			}
			ret = byteStream.toByteArray();
			byteStream.close();
		}
		return ret;
	}
	
	/**
	 * Draws today's date, in medium style and the default locale, near the bottom-right corner of
	 * bmp, which must be mutable for the Canvas. The text color comes from the average RGB of a
	 * sample block that starts at (width - 93, height - 27), is clamped to the bitmap and spans at
	 * most 90x14.
	 */
	public static void attachDate(Bitmap bmp) {
		String time = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date());
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setTextSize(14);
		p.setFakeBoldText(true);
		int x = bmp.getWidth() - 93;
		int y = bmp.getHeight() - 27;
		if(x < 0) x = 0;
		if(y < 0) y = 0;
		int w = bmp.getWidth() - x;
		int h = bmp.getHeight() - y;
		if(w > 90) w = 90;
		if(h > 14) h = 14;
		// Alpha is masked out of each sum, and the averages use integer division. On a 200x100
		// bitmap the block spans x 107..196 and y 73..86, and the text baseline sits at y 73.
		int len = w*h;
		int[] pixels = new int[len];
		bmp.getPixels(pixels, 0, w, x, y, w, h);
		int r = 0, g = 0, b = 0;
		for(int i = 0; i < len; i ++) {
			int pixel = pixels[i];
			r += (pixel&0xFF0000) >> 16;
			g += (pixel&0xFF00) >> 8;
			b += pixel&0xFF;
		}
		r = r/len;
		g = g/len;
		b = b/len;
		// dark text on a bright background, white text otherwise
		p.setColor((r + g + b)/765.0f > 0.5 ? 0xFF000000 : 0xFFFFFFFF);
		Canvas c = new Canvas(bmp);
		c.drawText(time, x, y, p);
	}

	/**
	 * Converts a YUV frame to ARGB through the native routines. initTable runs again only when the
	 * frame size differs from the previous call's, which is tracked in sWidth and sHeight. The
	 * result is created height pixels wide and width pixels tall from the same pixel array.
	 */
	public static Bitmap Yuv2Rgb(byte[] yuvData, int width, int height) {
		int[] pixels = new int[width*height];
		if(sWidth != width || sHeight != height) {
			initTable();
			sWidth = width;
			sHeight = height;
		}
		yuv2rgb(width, height, pixels.length, yuvData, pixels);
		Bitmap bitmap = Bitmap.createBitmap(pixels, height, width, Bitmap.Config.ARGB_8888);
		return bitmap;
	}
	public static native void initTable();
	public static native void yuv2rgb(int width, int height, int pixelCount, byte[] yuv, int[] pixels);
	/**
	 * Frame size of the last conversion. Both start at 0, so the table is built on first use.
	 */
	private static int sWidth = 0;
	private static int sHeight = 0;
	
	private final static char[] HEX_DIGITS = new char[] {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
	};

	/**
	 * Writes each byte as two lowercase hex digits, high nibble first. Masking with 0xf0 before
	 * the unsigned shift avoids sign extension, so byte -1 gives "ff". Any byte array is accepted.
	 */
	public static String md5ToHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
    }
	
	/**
	 * Maps a blend-mode name to its PocoCompositeOperator code by exact, case-sensitive match. A
	 * null or unknown name falls back to NoCompositeOp, the same code as "normal".
	 */
	public static int parseComposite(String composite) {
		if(composite != null) {
			if(composite.equals("diejia")) {
				return PocoCompositeOperator.OverlayCompositeOp;
			} else if(composite.equals("lvse")) {
				return PocoCompositeOperator.ScreenCompositeOp;
			} else if(composite.equals("ysjd")) {
				return PocoCompositeOperator.ColorDodgeCompositeOp;
			} else if(composite.equals("ysjs")) {
				return PocoCompositeOperator.ColorBurnCompositeOp;
			} else if(composite.equals("normal")) {
				return PocoCompositeOperator.NoCompositeOp;
			} else if(composite.equals("bianan")) {
				return PocoCompositeOperator.DarkenCompositeOp;
			} else if(composite.equals("qiangguang")) {
				return PocoCompositeOperator.HardLightCompositeOp;
			} else if(composite.equals("bianliang")) {
				return PocoCompositeOperator.LightenCompositeOp;
			} else if(composite.equals("zpdd")) {
				return PocoCompositeOperator.MultiplyCompositeOp;
			} else if(composite.equals("rouguang")) {
				return PocoCompositeOperator.SoftLightCompositeOp;
			} else if(composite.equals("xxjd")) {
				return PocoCompositeOperator.LinearDodgeCompositeOp;
			} else if(composite.equals("chazhi")) {
				return PocoCompositeOperator.DifferenceCompositeOp;
			} else if(composite.equals("paichu")) {
				return PocoCompositeOperator.ExclusionCompositeOp;
			} else if(composite.equals("xxguang")) {
				return PocoCompositeOperator.LinearLightCompositeOp;
			} else if(composite.equals("liangguang")) {
				return PocoCompositeOperator.VividLightCompositeOp;
			}
		}
		return PocoCompositeOperator.NoCompositeOp;
	}
	
	/**
	 * Reverse lookup for parseComposite(int), built on its first call and kept afterwards.
	 */
	private static HashMap<Integer, String> sMapCompositeToString;
	
	/**
	 * Inverse of parseComposite(String): each listed code maps back to the name that produces it,
	 * and unknown codes give "normal".
	 */
	public static String parseComposite(int composite) {
		if(sMapCompositeToString == null) {
			sMapCompositeToString = new HashMap<Integer, String>();
			sMapCompositeToString.put(PocoCompositeOperator.OverlayCompositeOp, "diejia");
			sMapCompositeToString.put(PocoCompositeOperator.ScreenCompositeOp, "lvse");
			sMapCompositeToString.put(PocoCompositeOperator.ColorDodgeCompositeOp, "ysjd");
			sMapCompositeToString.put(PocoCompositeOperator.ColorBurnCompositeOp, "ysjs");
			sMapCompositeToString.put(PocoCompositeOperator.NoCompositeOp, "normal");
			sMapCompositeToString.put(PocoCompositeOperator.DarkenCompositeOp, "bianan");
			sMapCompositeToString.put(PocoCompositeOperator.HardLightCompositeOp, "qiangguang");
			sMapCompositeToString.put(PocoCompositeOperator.LightenCompositeOp, "bianliang");
			sMapCompositeToString.put(PocoCompositeOperator.MultiplyCompositeOp, "zpdd");
			sMapCompositeToString.put(PocoCompositeOperator.SoftLightCompositeOp, "rouguang");
			sMapCompositeToString.put(PocoCompositeOperator.LinearDodgeCompositeOp, "xxjd");
			sMapCompositeToString.put(PocoCompositeOperator.DifferenceCompositeOp, "chazhi");
			sMapCompositeToString.put(PocoCompositeOperator.ExclusionCompositeOp, "paichu");
			sMapCompositeToString.put(PocoCompositeOperator.LinearLightCompositeOp, "xxguang");
			sMapCompositeToString.put(PocoCompositeOperator.VividLightCompositeOp, "liangguang");
		}
		String strComposite = sMapCompositeToString.get(composite);
		if(strComposite == null) strComposite = "normal";
		return strComposite;
	}
	
	/**
	 * Maps alignment names to codes 1 through 12. Code 12 covers "stretch" and is also the result
	 * for null and unrecognized names. cut_right is 2 and cut_top is 3, so the codes don't follow
	 * the order of the checks.
	 */
	public static int parseAlign(String align) {
		int ret = 12;
		if(align != null && !align.equals("stretch")) {
			if(align.equals("cut_left")) {
				ret = 1;
			} else if(align.equals("cut_top")) {
				ret = 3;
			} else if(align.equals("cut_right")) {
				ret = 2;
			} else if(align.equals("cut_bottom")) {
				ret = 4;
			} else if(align.equals("cut_leftright")) {
				ret = 5;
			} else if(align.equals("cut_topbottom")) {
				ret = 6;
			} else if(align.equals("left")) {
				ret = 7;
			} else if(align.equals("top")) {
				ret = 8;
			} else if(align.equals("right")) {
				ret = 9;
			} else if(align.equals("bottom")) {
				ret = 10;
			} else if(align.equals("middle")) {
				ret = 11;
			}
		}
		return ret;
	}
	
	/**
	 * Inverse of parseAlign(String). Any code outside 1..11 yields "stretch", so a round trip of a
	 * known name returns the same name.
	 */
	public static String parseAlign(int align) {
		String ret = "stretch";
		switch(align) {
			case 1: ret = "cut_left"; break;
			case 2: ret = "cut_right"; break;
			case 3: ret = "cut_top"; break;
			case 4: ret = "cut_bottom"; break;
			case 5: ret = "cut_leftright"; break;
			case 6: ret = "cut_topbottom"; break;
			case 7: ret = "left"; break;
			case 8: ret = "top"; break;
			case 9: ret = "right"; break;
			case 10: ret = "bottom"; break;
			case 11: ret = "middle"; break;
			case 12: ret = "stretch"; break; 
		}
		return ret;
	}
	
	public static int parseEffect(String effect) {
		return -1;
	}
	
	public static String parseEffect(int effect) {
		return "";
	}
}
