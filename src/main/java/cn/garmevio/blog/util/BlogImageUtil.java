/*
 * Binds a click on a thumbnail that opens the same bitmap in a full-screen black dialog; a tap on
 * the enlarged image dismisses it.
 */
package cn.garmevio.blog.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 点击微博图片查看大图：全屏黑底显示整张图片，再点一下关闭。
 */
public class BlogImageUtil {

	public static void setOnClickListener(final Activity act, ImageView iv, final Bitmap bm) {
		// A null bitmap clears the click listener, so a reused view loses one bound to an earlier
		// bitmap.
		if (bm == null) {
			iv.setOnClickListener(null);
			return;
		}
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipped when the activity is closing or the bitmap was recycled after binding,
				// as drawing a recycled bitmap throws.
				if (act.isFinishing() || bm.isRecycled()) {
					return;
				}
				final Dialog dialog = new Dialog(act, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
				ImageView big = new ImageView(act);
				big.setScaleType(ImageView.ScaleType.FIT_CENTER);
				big.setBackgroundColor(0xff000000);
				big.setImageBitmap(bm);
				big.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setContentView(big, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				dialog.show();
			}
		});
	}
}
