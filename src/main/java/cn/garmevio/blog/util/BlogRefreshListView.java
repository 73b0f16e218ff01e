package cn.garmevio.blog.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import cn.garmevio.blog.util.more.PullToRefreshBase;

/**
 * A ListView with the pull-down refresh header of PullToRefreshBase. Used in layouts (the XML
 * attributes such as divider or cacheColorHint go to the inner ListView) and built in code
 * (ImageAdapter). Callers reach the list through getRefreshableView().
 */
public class BlogRefreshListView extends PullToRefreshBase<ListView> {

	public BlogRefreshListView(Context context) {
		super(context);
	}

	public BlogRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = attrs == null ? new ListView(context) : new ListView(context, attrs);
		// The XML id and visibility belong to this container, not to the inner list.
		lv.setId(android.R.id.list);
		lv.setVisibility(View.VISIBLE);
		return lv;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView lv = mRefreshableView;
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty() || lv.getChildCount() == 0) {
			return true;
		}
		if (lv.getFirstVisiblePosition() == 0) {
			View first = lv.getChildAt(0);
			return first != null && first.getTop() >= lv.getPaddingTop();
		}
		return false;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mRefreshableView.setOnScrollListener(listener);
	}
}
