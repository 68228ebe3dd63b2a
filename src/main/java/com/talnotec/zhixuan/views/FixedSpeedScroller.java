/*
 * A Scroller whose five-argument startScroll ignores the requested duration and uses mDuration
 * (250 ms unless changed), so each such scroll takes the same time whatever the distance.
 */
package com.talnotec.zhixuan.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定滚动时长的 Scroller，用来控制 ViewPager 翻页的速度（通过反射替换 ViewPager 的 mScroller）。
 */
public class FixedSpeedScroller extends Scroller {

	private int mDuration = 250;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	/** 不管调用者给的时长，都用 mDuration */
	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	public void setmDuration(int duration) {
		// Applies only to scrolls started after this call.
		mDuration = duration;
	}
}
