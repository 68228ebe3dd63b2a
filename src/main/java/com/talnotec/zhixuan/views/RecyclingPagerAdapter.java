/*
 * A PagerAdapter that keeps the views of removed pages in a queue and hands the oldest one back to
 * getView as convertView when a new page is made, so subclasses can refill a view instead of
 * creating a new one.
 */
package com.talnotec.zhixuan.views;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * 复用页面视图的 PagerAdapter：移除的页面留着，下一页由 getView 重新填充。
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final LinkedList<View> recycled = new LinkedList<View>();

	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// poll returns null when nothing has been recycled, and getView must then create a view.
		View view = getView(position, recycled.poll(), container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Views are queued only after removal from the container, so a reused view has no parent
		// when it is added again.
		recycled.add((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
