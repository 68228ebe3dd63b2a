/*
 * Supplies a fixed array of fragments to a ViewPager, with one page per element in array order.
 */
package com.talnotec.zhixuan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talnotec.zhixuan.system.BaseFragment;

/**
 * ViewPager中的Fragment页面
 */
public class FragPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Kept as passed in and never changed here; getCount follows its length and getItem indexes
	 * into it.
	 */
	private BaseFragment[] fragments;

	public FragPagerAdapter(FragmentManager fm, BaseFragment[] fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}
}
