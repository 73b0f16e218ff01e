/*
 * Rounds an avatar's corners. It paints an anti-aliased rounded rectangle on a transparent
 * ARGB_8888 bitmap of the same size, then draws the source over it with SRC_IN, so only pixels
 * inside the shape are kept.
 */
package cn.garmevio.wblog.user.img;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 圆角头像
 */
public class RoundedCornerImage {

	/**
	 * A copy with corners rounded by a tenth of the shorter side; null gives null.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// For example, a 120×80 bitmap gets a corner radius of 80 / 10 = 8 px.
		float roundPx = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the rounded shape already has alpha, so the
		// corners stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
