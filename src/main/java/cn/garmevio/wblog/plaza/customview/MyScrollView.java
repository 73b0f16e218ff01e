package cn.garmevio.wblog.plaza.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可左右滑动翻页的ScrollView
 * The ScrollView of the image detail (layout finalview, id myScrollView). Touches that its children
 * take (the image, the buttons) never reach the view's OnTouchListener, so the gesture detector set
 * here also sees them on their way down; when it reports a gesture (a horizontal fling turns the
 * page) the view takes over the touch from the child.
 */
public class MyScrollView extends ScrollView {

	private GestureDetector gestureDetector;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = super.onInterceptTouchEvent(ev);
		if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return intercept;
	}
}
