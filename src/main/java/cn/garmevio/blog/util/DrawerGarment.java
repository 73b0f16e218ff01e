package cn.garmevio.blog.util;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Side drawer of the home screens. Built after setContentView: the activity's content moves into
 * this garment, above the drawer layout, and the garment takes its place under
 * android.R.id.content, so findViewById on the activity finds the views of both. Opening slides
 * the content to the right and shows the drawer on the left: by the drawer's own width when it is
 * narrower than the screen, else by 81% of the screen (HomeLoginNavA sizes its panel the same).
 * While open, a tap on the uncovered strip of content closes the drawer, and dragging it moves it.
 * The callbacks run when a slide (or a request for the state it already has) ends.
 */
public class DrawerGarment extends FrameLayout {

	public interface IDrawerCallbacks {
		void onDrawerOpened();

		void onDrawerClosed();
	}

	private static final float OPEN_RATIO = 0.81f;
	private static final int DURATION = 250;
	private static final int SHADOW_WIDTH_DP = 8;

	private final View mDrawer;
	private final FrameLayout mContent;
	private final Handler mHandler = new Handler();
	private final GradientDrawable mShadow;
	private final int mShadowWidth;
	private final int mTouchSlop;
	private IDrawerCallbacks mCallbacks;

	private boolean mOpened = false;
	private float mOffset = 0;
	private SlideRunnable mSlide;
	private float mDownX;
	private float mDownOffset;
	private boolean mDragging;

	public DrawerGarment(Activity activity, int drawerLayout) {
		super(activity);
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		mDrawer = activity.getLayoutInflater().inflate(drawerLayout, this, false);
		addView(mDrawer);
		mDrawer.setVisibility(View.INVISIBLE);

		// 把 Activity 原来的内容搬进来
		mContent = new FrameLayout(activity);
		while (contentParent.getChildCount() > 0) {
			View child = contentParent.getChildAt(0);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			contentParent.removeViewAt(0);
			if (lp == null) {
				mContent.addView(child);
			} else {
				mContent.addView(child, lp);
			}
		}
		addView(mContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		contentParent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		float density = activity.getResources().getDisplayMetrics().density;
		mShadowWidth = (int) (SHADOW_WIDTH_DP * density + 0.5f);
		mShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
				new int[] { 0x55000000, 0x00000000 });
		mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public void setDrawerCallbacks(IDrawerCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	public boolean isDrawerOpened() {
		return mOpened;
	}

	public void toggleDrawer() {
		if (mOpened) {
			closeDrawer();
		} else {
			openDrawer();
		}
	}

	public void openDrawer() {
		slideTo(true);
	}

	public void closeDrawer() {
		slideTo(false);
	}

	/** How far the content moves when open. */
	private int getOpenWidth() {
		int width = getWidth();
		int drawerWidth = mDrawer.getWidth();
		if (drawerWidth > 0 && drawerWidth < width) {
			return drawerWidth;
		}
		return (int) (width * OPEN_RATIO);
	}

	private void slideTo(boolean open) {
		if (mSlide != null) {
			mSlide.stop();
			mSlide = null;
		}
		mDrawer.setVisibility(View.VISIBLE);
		if (getWidth() == 0) {
			// Not laid out yet: onLayout puts the content where it belongs.
			finishSlide(open);
			return;
		}
		float target = open ? getOpenWidth() : 0;
		if (target == mOffset) {
			finishSlide(open);
			return;
		}
		mSlide = new SlideRunnable(mOffset, target, open);
		mHandler.post(mSlide);
	}

	/** Ends every slide, also one that changed nothing, so that callers always hear back. */
	private void finishSlide(boolean open) {
		mOpened = open;
		setOffset(open && getWidth() > 0 ? getOpenWidth() : 0);
		mDrawer.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
		if (mCallbacks != null) {
			if (open) {
				mCallbacks.onDrawerOpened();
			} else {
				mCallbacks.onDrawerClosed();
			}
		}
	}

	private void setOffset(float offset) {
		mOffset = offset;
		mContent.setTranslationX(offset);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mSlide == null && !mDragging) {
			setOffset(mOpened ? getOpenWidth() : 0);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mOffset > 0) {
			int x = (int) mOffset;
			mShadow.setBounds(x - mShadowWidth, 0, x, getHeight());
			mShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mSlide != null) {
			return true;
		}
		// 打开时, 落在内容上的触摸归抽屉处理 (点一下关上, 拖动跟手)
		if (mOpened && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() >= mOffset) {
			mDownX = ev.getX();
			mDownOffset = mOffset;
			mDragging = false;
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mSlide != null) {
			return true;
		}
		if (!mOpened) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (ev.getX() < mOffset) {
				return false;
			}
			mDownX = ev.getX();
			mDownOffset = mOffset;
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mDragging && Math.abs(dx) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				setOffset(Math.max(0, Math.min(getOpenWidth(), mDownOffset + dx)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean wasDragging = mDragging;
			mDragging = false;
			if (wasDragging && mOffset > getOpenWidth() / 2) {
				slideTo(true);
			} else {
				slideTo(false);
			}
			return true;
		}
		return true;
	}

	/** Moves the content from one offset to another in DURATION ms, then ends the slide. */
	private class SlideRunnable implements Runnable {
		private final DecelerateInterpolator mInterpolator = new DecelerateInterpolator();
		private final float mFrom, mTo;
		private final boolean mOpen;
		private long mStart = -1;
		private boolean mStopped;

		SlideRunnable(float from, float to, boolean open) {
			mFrom = from;
			mTo = to;
			mOpen = open;
		}

		@Override
		public void run() {
			if (mStopped) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			if (mStart == -1) {
				mStart = now;
			}
			float t = Math.min(1f, (now - mStart) / (float) DURATION);
			setOffset(mFrom + (mTo - mFrom) * mInterpolator.getInterpolation(t));
			if (t < 1f) {
				mHandler.postDelayed(this, 16);
			} else {
				mSlide = null;
				finishSlide(mOpen);
			}
		}

		void stop() {
			mStopped = true;
			mHandler.removeCallbacks(this);
		}
	}
}
