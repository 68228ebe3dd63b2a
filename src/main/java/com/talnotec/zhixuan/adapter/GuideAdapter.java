/*
 * Shows a list of prepared ImageViews as ViewPager pages, adding the view for a position when the
 * pager asks for it and removing it when the page is dropped.
 */
package com.talnotec.zhixuan.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 引导页图片
 */
public class GuideAdapter extends PagerAdapter {
	private List<ImageView> list;

	public GuideAdapter(List<ImageView> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the view itself, so matching is done by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(list.get(position));
		// The list's view itself is returned as the page key that the pager later passes to
		// destroyItem and isViewFromObject.
		return list.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
