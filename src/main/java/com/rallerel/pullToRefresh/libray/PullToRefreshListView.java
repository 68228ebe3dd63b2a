/*
 * Specialises the pull container for a ListView. It creates the list, decides when the list sits
 * at its top or bottom edge so that a pull may begin, and forwards adapter, click and scroll
 * listeners to it. setEmptyView moves the given view into the wrapper frame over the list and lets
 * the list show or hide it.
 */
package com.rallerel.pullToRefresh.libray;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView。适配器、空视图、点击和滚动监听都交给里面的 ListView。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements EmptyViewMethodAccessor {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	/** 列表为空，或第一项完整显示在顶部 */
	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = mRefreshableView;
		// The top counts as reached only when the first visible row is position 0 and its top is
		// not cut off; a negative top means the row is partly scrolled away.
		return lv.getChildCount() == 0 || (lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= 0);
	}

	/** 列表为空，或最后一项完整显示在底部 */
	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = mRefreshableView;
		int n = lv.getChildCount();
		// getCount() - 1 is the last adapter position, and the last child must also end within the
		// list's height. An empty list counts as being at both edges, so a pull in either
		// direction may start.
		return n == 0 || (lv.getLastVisiblePosition() >= lv.getCount() - 1 && lv.getChildAt(n - 1).getBottom() <= lv.getHeight());
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mRefreshableView.setOnScrollListener(listener);
	}

	/** 空视图移到列表所在的 FrameLayout 里，列表无数据时显示它 */
	@Override
	public void setEmptyView(View emptyView) {
		ViewParent parent = emptyView.getParent();
		// A view already in the wrapper is not added a second time; a view in another parent is
		// detached first, because a view can have only one parent.
		if (parent != mWrapper) {
			if (parent != null) {
				((ViewGroup) parent).removeView(emptyView);
			}
			mWrapper.addView(emptyView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// Runs in every case, so the list shows the empty view when its adapter has no items and
		// hides it otherwise.
		setEmptyViewInternal(emptyView);
	}

	@Override
	public void setEmptyViewInternal(View emptyView) {
		mRefreshableView.setEmptyView(emptyView);
	}
}
