/*
 * Wraps a child view made by the subclass between a header and a footer in a vertical
 * LinearLayout, and turns a vertical drag into a pull that grows the header or footer. Touch
 * events first pass through onInterceptTouchEvent, which records the down point and takes over the
 * gesture once checkPull sees the finger pass the touch slop in an allowed direction while the
 * child sits at that edge. onTouchEvent then sizes the header or footer to half the drag, and a
 * release past the threshold calls startRefresh. mRefreshing blocks all pulling until
 * onRefreshComplete collapses both ends, and mDownY and mPulling are reset on each ACTION_DOWN
 * before any move is judged.
 */
package com.rallerel.pullToRefresh.libray;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的容器：竖直排列的头部、可刷新的视图 T（放在一个 FrameLayout 里，空视图也放在这里）、尾部。
 * 拉动时把头部（或尾部）的高度设为手指移动距离的一半，超过 REFRESH_DP 松手即刷新。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * DISABLED stops all pulling, PULL_FROM_START allows only the header, PULL_FROM_END only the
	 * footer, and BOTH allows either; checkPull reads these values.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	/**
	 * startRefresh calls this once per refresh: the down method for the header, whether the
	 * refresh came from a drag or from setRefreshing, and the up method for the footer.
	 */
	public interface OnPullRefreshListener<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 触发刷新的拉动距离，也是刷新时头部的高度 */
	private static final int REFRESH_DP = 50;

	protected T mRefreshableView;
	/**
	 * Holds the refreshable view so that it fills the frame, and lets subclasses stack other
	 * views, such as an empty view, over it.
	 */
	protected FrameLayout mWrapper;
	private LoadingLayout mHeader, mFooter;
	private OnPullRefreshListener<T> mListener;
	private Mode mMode = Mode.PULL_FROM_START;
	/**
	 * True from startRefresh until onRefreshComplete; while it is set, both touch handlers return
	 * false and setRefreshing does nothing.
	 */
	private boolean mRefreshing;
	/** 1 下拉，-1 上拉，0 未拉动 */
	private int mPulling;
	private float mDownY;
	/**
	 * mTouchSlop is the platform distance a finger must move before a drag counts; mRefreshHeight
	 * is REFRESH_DP converted to pixels.
	 */
	private final int mTouchSlop, mRefreshHeight;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Rounds to the nearest pixel: at density 2.0 this is (int)(100 + 0.5) = 100 px, and at
		// 1.5 it is (int)(75.5) = 75 px.
		mRefreshHeight = (int) (REFRESH_DP * getResources().getDisplayMetrics().density + 0.5f);
		// Each end gets its own pull and release labels; the refreshing label keeps the default
		// set in LoadingLayout.
		mHeader = new LoadingLayout(context, "下拉刷新", "松开刷新");
		mFooter = new LoadingLayout(context, "上拉加载更多", "松开加载更多");
		mRefreshableView = createRefreshableView(context);
		mWrapper = new FrameLayout(context);
		mWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// super.addView is needed because this class's addView forwards children into the
		// refreshable view. Header and footer start at height 0, so they stay hidden until a pull
		// sets their height, and the wrapper's weight of 1 gives it all the remaining height.
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		super.addView(mWrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/**
	 * Runs inside the superclass constructor, before any field initialisers of the subclass have
	 * run.
	 */
	protected abstract T createRefreshableView(Context context);

	/** 可刷新的视图滚动在顶部时可以下拉 */
	protected boolean isReadyForPullStart() {
		// The base rule checks only the child's own scroll offset; subclasses with their own
		// scrolling model override it.
		return mRefreshableView.getScrollY() == 0;
	}

	/**
	 * The base never reports the end as reached, so the footer can be pulled only in subclasses
	 * that override this.
	 */
	protected boolean isReadyForPullEnd() {
		return false;
	}

	/** 布局文件里写在本控件中的子视图放进可刷新的视图 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnPullRefreshListener<T> listener) {
		mListener = listener;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** 显示头部的刷新状态并回调 onPullDownToRefresh */
	public void setRefreshing() {
		// A refresh that is already running is left alone, so the listener is not called twice.
		if (!mRefreshing) {
			startRefresh(mHeader);
		}
	}

	public void onRefreshComplete() {
		// The flag is cleared first so touches are accepted again, then both ends are collapsed,
		// because the finished refresh may have come from either one.
		mRefreshing = false;
		mHeader.show(0, mHeader.pullLabel);
		mFooter.show(0, mFooter.pullLabel);
	}

	/** 头部（includeStart）或尾部的提示设置 */
	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		// Only includeStart decides the result: true returns the header and false returns the
		// footer.
		return includeStart ? mHeader : mFooter;
	}

	private void startRefresh(LoadingLayout layout) {
		// The flag is set before the listener runs, so a listener that calls onRefreshComplete at
		// once leaves the view idle again. The layout stays at mRefreshHeight while the refresh
		// runs.
		mRefreshing = true;
		layout.show(mRefreshHeight, layout.refreshingLabel);
		if (mListener != null) {
			if (layout == mHeader) {
				mListener.onPullDownToRefresh(this);
			} else {
				mListener.onPullUpToRefresh(this);
			}
		}
	}

	/** 根据手指位置判断是否开始拉动 */
	private boolean checkPull(MotionEvent ev) {
		// A downward move beyond the slop starts a header pull in PULL_FROM_START or BOTH, since
		// DISABLED never reaches this point. An upward move beyond the slop starts a footer pull
		// in PULL_FROM_END or BOTH. Each case also needs the child at that edge. For example, with
		// a 16 px slop, dy = 10 starts nothing and dy = 20 starts a header pull.
		float dy = ev.getY() - mDownY;
		if (dy > mTouchSlop && mMode != Mode.PULL_FROM_END && isReadyForPullStart()) {
			mPulling = 1;
		} else if (dy < -mTouchSlop && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) && isReadyForPullEnd()) {
			mPulling = -1;
		}
		return mPulling != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the view is refreshing or disabled, every event goes to the child, so a running
		// refresh cannot be dragged.
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Records the start point for checkPull and pullDistance; returning false lets the
			// child receive the down event.
			mDownY = ev.getY();
			mPulling = 0;
			return false;
		case MotionEvent.ACTION_MOVE:
			// Once a pull is detected, returning true takes the rest of the gesture from the child
			// and sends it to onTouchEvent.
			return mPulling != 0 || checkPull(ev);
		default:
			// Up, cancel and other actions are intercepted only while a pull is in progress.
			return mPulling != 0;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = 0;
			// This is reached when no child consumed the down; returning true keeps the rest of
			// the gesture coming here.
			return true;
		case MotionEvent.ACTION_MOVE:
			// The pull is checked again here because, once this view has taken the down itself,
			// later moves arrive without passing through interception.
			if (mPulling != 0 || checkPull(ev)) {
				int d = pullDistance(ev);
				LoadingLayout layout = mPulling > 0 ? mHeader : mFooter;
				// With mRefreshHeight at 100 px, a finger 150 px below the down point gives d = 75
				// and the pull label; at 210 px, d = 105 and the release label shows.
				layout.show(d, d >= mRefreshHeight ? layout.releaseLabel : layout.pullLabel);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling != 0) {
				LoadingLayout layout = mPulling > 0 ? mHeader : mFooter;
				// Only a real lift past the threshold starts a refresh; a cancel always collapses
				// the layout back to height 0.
				if (ev.getAction() == MotionEvent.ACTION_UP && pullDistance(ev) >= mRefreshHeight) {
					startRefresh(layout);
				} else {
					layout.show(0, layout.pullLabel);
				}
				mPulling = 0;
			}
			return true;
		}
		return false;
	}

	/** 拉动距离：手指移动距离的一半，方向不对时为 0 */
	private int pullDistance(MotionEvent ev) {
		// The drag is multiplied by mPulling so that it is positive in the pull direction, then
		// halved. For a footer pull (mPulling = -1) with the finger 180 px above the down point,
		// -180 × -1 / 2 = 90. Moving back past the start gives a negative value, which is clamped
		// to 0.
		return Math.max(0, (int) ((ev.getY() - mDownY) * mPulling / 2));
	}

	/** 头部/尾部：图标、提示文字和上次更新时间，代码里建成 */
	static class LoadingLayout extends LinearLayout implements ILoadingLayout {
		/**
		 * The outer class reads these to choose the text; the ILoadingLayout setters replace them,
		 * and new text appears on the next show call.
		 */
		CharSequence pullLabel, releaseLabel, refreshingLabel = "正在加载...";
		private ImageView image;
		private TextView label, lastUpdated;

		LoadingLayout(Context context, CharSequence pull, CharSequence release) {
			super(context);
			setGravity(Gravity.CENTER);
			pullLabel = pull;
			releaseLabel = release;
			image = new ImageView(context);
			addView(image);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			label = new TextView(context);
			lastUpdated = new TextView(context);
			// Stays hidden until setLastUpdatedLabel receives non-empty text.
			lastUpdated.setVisibility(GONE);
			texts.addView(label);
			texts.addView(lastUpdated);
			addView(texts);
		}

		void show(int height, CharSequence text) {
			// Relies on LayoutParams set when the outer constructor added this layout;
			// requestLayout makes the new height take effect.
			getLayoutParams().height = height;
			label.setText(text);
			requestLayout();
		}

		public void setPullLabel(CharSequence pullLabel) {
			this.pullLabel = pullLabel;
		}

		public void setRefreshingLabel(CharSequence refreshingLabel) {
			this.refreshingLabel = refreshingLabel;
		}

		public void setReleaseLabel(CharSequence releaseLabel) {
			this.releaseLabel = releaseLabel;
		}

		public void setTextTypeface(Typeface tf) {
			label.setTypeface(tf);
		}

		public void setLoadingDrawable(Drawable imageDrawable) {
			image.setImageDrawable(imageDrawable);
		}

		public void setLastUpdatedLabel(CharSequence text) {
			lastUpdated.setText(text);
			// Null or empty text hides the row, so it takes up no space.
			lastUpdated.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
		}
	}
}
