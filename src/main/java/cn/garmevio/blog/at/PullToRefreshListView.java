/*
 * Turns vertical drags at the top of a ListView into a refresh request through a small state
 * machine kept in mRefreshState. While the finger scrolls, onScroll compares the header's position
 * with its measured height, moves the state between pull and release, and flips the arrow. On
 * moves, onTouchEvent stretches the header's top padding; on lift it either starts the refresh or
 * resets the header and scrolls it away. onScrollStateChanged records the scroll state that
 * onScroll reads, and both scroll callbacks are passed on to the caller's own listener. The state
 * stays REFRESHING until onRefreshComplete resets it.
 */
package cn.garmevio.blog.at;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garmevio.wblog.R;

/**
 * 下拉刷新列表（@好友列表用）。
 * A ListView whose first row is the header R.layout.atpull_to_refresh_header (ids
 * pull_to_refresh_text, pull_to_refresh_image, pull_to_refresh_progress, pull_to_refresh_updated_at).
 * Pulling the header down past its height and letting go, or tapping it, calls
 * OnRefreshListener.onRefresh(); the owner calls onRefreshComplete() when done.
 * setRefreshViewVisible(false) hides the header and turns pulling off; setHeadView(true) keeps the
 * header on screen for short lists, false scrolls it out of sight after each load.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * The four values of mRefreshState; while it is REFRESHING, taps, pulls and scroll-driven
	 * changes are ignored until resetHeader puts it back to TAP_TO_REFRESH.
	 */
	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private OnRefreshListener mOnRefreshListener;
	/**
	 * The caller's scroll listener; the list itself stays registered with ListView and forwards
	 * each callback here.
	 */
	private AbsListView.OnScrollListener mOnScrollListener;

	private View mRefreshView;
	private TextView mRefreshViewText;
	private ImageView mRefreshViewImage;
	private ProgressBar mRefreshViewProgress;
	private TextView mRefreshViewLastUpdated;

	/**
	 * Last state from onScrollStateChanged, which onScroll uses to tell a finger drag from a
	 * fling.
	 */
	private int mCurrentScrollState;
	private int mRefreshState;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	/**
	 * Measured once in init; both the release threshold and the padding formula use it.
	 */
	private int mRefreshViewHeight;
	private int mRefreshOriginalTopPadding;
	/**
	 * Y of the last ACTION_DOWN, the origin of the pull distance.
	 */
	private int mLastMotionY;
	/**
	 * Set when a fling reaches the top so its later frames keep scrolling the header away; cleared
	 * on every touch event and when scrolling goes idle.
	 */
	private boolean mBounceHack;

	/** 头部是否可用 */
	private boolean mRefreshViewVisible = true;
	/** 列表较短时保持头部显示 */
	private boolean mHeadView = false;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		// Inflated against the list with attachToRoot false so it gets list layout params without
		// being added as a child; addHeaderView below makes it row 0.
		mRefreshView = LayoutInflater.from(context).inflate(R.layout.atpull_to_refresh_header, this, false);
		mRefreshViewText = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_text);
		mRefreshViewImage = (ImageView) mRefreshView.findViewById(R.id.pull_to_refresh_image);
		mRefreshViewProgress = (ProgressBar) mRefreshView.findViewById(R.id.pull_to_refresh_progress);
		mRefreshViewLastUpdated = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_updated_at);
		mRefreshViewImage.setMinimumHeight(50);
		mRefreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRefreshViewVisible && mRefreshState != REFRESHING) {
					prepareForRefresh();
					onRefresh();
				}
			}
		});
		// Captured before any padding change so resetHeaderPadding has the layout's own value to
		// restore.
		mRefreshOriginalTopPadding = mRefreshView.getPaddingTop();
		mRefreshState = TAP_TO_REFRESH;

		addHeaderView(mRefreshView);
		// Goes to super because the override below only stores a caller's listener; storing this
		// list there would make onScroll forward to itself without end.
		super.setOnScrollListener(this);

		// Measured by hand because the view has no height before its first layout, yet the
		// thresholds need it from the first touch.
		measureView(mRefreshView);
		mRefreshViewHeight = mRefreshView.getMeasuredHeight();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		hideHeader();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// A new adapter starts with the header scrolled out, as on attach.
		hideHeader();
	}

	/** 滚出头部（除非要求保持显示） */
	private void hideHeader() {
		// The header stays in view only when setHeadView(true) was called and the header is
		// enabled; otherwise row 1, the first adapter row, is selected so the header scrolls out.
		if (!mHeadView || !mRefreshViewVisible) {
			setSelection(1);
		}
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mOnScrollListener = l;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/** 最后更新时间；null隐藏 */
	public void setLastUpdated(String lastUpdated) {
		// An empty string is treated like null and hides the line.
		if (lastUpdated != null && lastUpdated.length() > 0) {
			mRefreshViewLastUpdated.setVisibility(View.VISIBLE);
			mRefreshViewLastUpdated.setText(lastUpdated);
		} else {
			mRefreshViewLastUpdated.setVisibility(View.GONE);
		}
	}

	/** 显示或隐藏下拉头部；隐藏时不能下拉刷新 */
	public void setRefreshViewVisible(boolean visible) {
		mRefreshViewVisible = visible;
		if (visible) {
			mRefreshView.setVisibility(View.VISIBLE);
			resetHeaderPadding();
		} else {
			// Reset first so a pull in progress ends in TAP_TO_REFRESH before the header
			// disappears.
			resetHeader();
			mRefreshView.setVisibility(View.GONE);
			// a GONE header row still takes its padding, so it is squeezed to nothing
			mRefreshView.setPadding(mRefreshView.getPaddingLeft(), -mRefreshViewHeight, mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
		}
	}

	/** 头部文字 */
	public void setRefreshViewText(String text) {
		mRefreshViewText.setText(text);
	}

	/** true: 列表较短时头部保持显示（点击可刷新）；false: 加载后滚出头部 */
	public void setHeadView(boolean show) {
		mHeadView = show;
		if (show && mRefreshViewVisible) {
			mRefreshViewText.setText(R.string.pull_to_refresh_tap_label);
			// Row 0 is the header, so this scrolls it into view.
			setSelection(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mRefreshViewVisible) {
			return super.onTouchEvent(event);
		}
		final int y = (int) event.getY();
		// Any finger input ends the fling hiding started in onScroll.
		mBounceHack = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Turns back on the scrollbar that applyHeaderPadding may have hidden during a pull.
			if (!isVerticalScrollBarEnabled()) {
				setVerticalScrollBarEnabled(true);
			}
			if (getFirstVisiblePosition() == 0 && mRefreshState != REFRESHING) {
				// RELEASE_TO_REFRESH is only set by onScroll once the bottom passed height plus
				// 20, so with a 60 px header, lifting at bottom 70 refreshes, while bottom 50
				// falls to the reset branch and the header scrolls away.
				if ((mRefreshView.getBottom() >= mRefreshViewHeight || mRefreshView.getTop() >= 0)
						&& mRefreshState == RELEASE_TO_REFRESH) {
					// prepareForRefresh runs before the listener so that a listener calling
					// onRefreshComplete at once finds REFRESHING and resets it; in the other order
					// the state would stay REFRESHING.
					prepareForRefresh();
					onRefresh();
				} else if (mRefreshView.getBottom() < mRefreshViewHeight || mRefreshView.getTop() <= 0) {
					resetHeader();
					hideHeader();
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Padding only grows while the state is RELEASE_TO_REFRESH.
			applyHeaderPadding(event);
			break;
		}
		return super.onTouchEvent(event);
	}

	/** 拉动时加大头部上边距 */
	private void applyHeaderPadding(MotionEvent ev) {
		// getHistorySize counts the batched earlier positions of this move, not pointers; each
		// sets the padding in turn so the newest wins, and a move with no history changes nothing.
		int pointerCount = ev.getHistorySize();
		for (int p = 0; p < pointerCount; p++) {
			if (mRefreshState == RELEASE_TO_REFRESH) {
				if (isVerticalFadingEdgeEnabled()) {
					setVerticalScrollBarEnabled(false);
				}
				int historicalY = (int) ev.getHistoricalY(p);
				// The pull beyond the header's height, divided by 1.7 so the header trails the
				// finger: down at y 100, sample at 300, height 60 gives (200 - 60) / 1.7 = 82 px.
				int topPadding = (int) (((historicalY - mLastMotionY) - mRefreshViewHeight) / 1.7);
				mRefreshView.setPadding(mRefreshView.getPaddingLeft(), topPadding, mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
			}
		}
	}

	private void resetHeaderPadding() {
		mRefreshView.setPadding(mRefreshView.getPaddingLeft(), mRefreshOriginalTopPadding, mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
	}

	private void resetHeader() {
		// Does nothing when already TAP_TO_REFRESH, so repeated calls from scrolling and
		// onRefreshComplete leave the views alone.
		if (mRefreshState != TAP_TO_REFRESH) {
			mRefreshState = TAP_TO_REFRESH;
			resetHeaderPadding();
			mRefreshViewText.setText(R.string.pull_to_refresh_tap_label);
			// Puts back the arrow that prepareForRefresh cleared.
			mRefreshViewImage.setImageResource(R.drawable.atic_pulltorefresh_arrow);
			mRefreshViewImage.clearAnimation();
			mRefreshViewImage.setVisibility(View.GONE);
			mRefreshViewProgress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Header changes follow only finger drags, never flings, and not during a refresh.
		if (mRefreshViewVisible && mCurrentScrollState == SCROLL_STATE_TOUCH_SCROLL && mRefreshState != REFRESHING) {
			if (firstVisibleItem == 0) {
				mRefreshViewImage.setVisibility(View.VISIBLE);
				// The extra 20 px makes release need a deeper pull than the header itself: with a
				// 60 px header the bottom must reach 80, or the header's top reach 0.
				if ((mRefreshView.getBottom() >= mRefreshViewHeight + 20 || mRefreshView.getTop() >= 0)
						&& mRefreshState != RELEASE_TO_REFRESH) {
					mRefreshViewText.setText(R.string.pull_to_refresh_release_label);
					mRefreshViewImage.clearAnimation();
					mRefreshViewImage.startAnimation(mFlipAnimation);
					mRefreshState = RELEASE_TO_REFRESH;
				} else if (mRefreshView.getBottom() < mRefreshViewHeight + 20 && mRefreshState != PULL_TO_REFRESH) {
					mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);
					// The reverse flip only runs when leaving RELEASE_TO_REFRESH; from
					// TAP_TO_REFRESH the arrow is still unrotated.
					if (mRefreshState != TAP_TO_REFRESH) {
						mRefreshViewImage.clearAnimation();
						mRefreshViewImage.startAnimation(mReverseFlipAnimation);
					}
					mRefreshState = PULL_TO_REFRESH;
				}
			} else {
				// Dragged past the header, so it drops back to the tap state.
				mRefreshViewImage.setVisibility(View.GONE);
				resetHeader();
			}
		} else if (mCurrentScrollState == SCROLL_STATE_FLING && firstVisibleItem == 0 && mRefreshState != REFRESHING) {
			hideHeader();
			mBounceHack = true;
		} else if (mBounceHack && mCurrentScrollState == SCROLL_STATE_FLING) {
			hideHeader();
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mCurrentScrollState = scrollState;
		// Idle ends the fling hiding.
		if (mCurrentScrollState == SCROLL_STATE_IDLE) {
			mBounceHack = false;
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private void prepareForRefresh() {
		resetHeaderPadding();
		mRefreshViewImage.setVisibility(View.GONE);
		// Clearing the drawable leaves only the progress bar; resetHeader sets the arrow again.
		mRefreshViewImage.setImageDrawable(null);
		mRefreshViewProgress.setVisibility(View.VISIBLE);
		mRefreshViewText.setText(R.string.pull_to_refresh_refreshing_label);
		mRefreshState = REFRESHING;
	}

	private void onRefresh() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/** 刷新结束：头部复位并滚出 */
	public void onRefreshComplete() {
		resetHeader();
		// Only scrolls away when the header row is still on screen; invalidateViews redraws the
		// rows first.
		if (mRefreshView.getBottom() > 0) {
			invalidateViews();
			hideHeader();
		}
	}

	/**
	 * Measures a view not yet laid out: the width spec comes from a zero, unspecified parent spec,
	 * and the height is exact when the params give a positive height, otherwise unspecified so the
	 * view takes its content's height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// A view inflated without layout params is measured as full width by wrap content.
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/** 下拉刷新回调 */
	public interface OnRefreshListener {
		/**
		 * Called after a header tap or a release past the threshold, each time once the state has
		 * become REFRESHING.
		 */
		public void onRefresh();
	}
}
