package cn.garmevio.wblog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Content of the logged-in home (HomeLoginA): holds the page that ImageAdapter builds, full size.
 * The statics tell the page's "more" button (ImageAdapter) and the home list (BlogListAdapter)
 * how the side drawer stands: isopen while it is open, isok while no slide is under way (a tap
 * on "more" clears it; HomeLoginA sets it again when the slide ends).
 */
public class Index_logined_View extends FrameLayout {
	public static boolean isok = true;
	public static boolean isopen = false;

	public Index_logined_View(Context context) {
		super(context);
	}

	public Index_logined_View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Adds one page per item of the adapter, stacked in order. */
	public void setAdapter(Adapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this), new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
}
