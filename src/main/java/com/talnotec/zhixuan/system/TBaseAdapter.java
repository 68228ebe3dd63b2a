/*
 * Base list adapter that keeps a replaceable data list and a LayoutInflater for subclasses to use
 * in getView; refreshData swaps the list and tells attached views to redraw.
 */
package com.talnotec.zhixuan.system;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter基类，list可以为null（此时没有行）
 */
public abstract class TBaseAdapter<T> extends BaseAdapter {

	protected List<T> list;
	protected LayoutInflater inflater;
	protected Context mContext;

	public TBaseAdapter(Context mContext, List<T> list) {
		this.mContext = mContext;
		this.list = list;
		inflater = LayoutInflater.from(mContext);
	}

	/** 替换数据并刷新 */
	public void refreshData(List<T> list) {
		this.list = list;
		// Without this call, attached list views keep showing the old rows and the old count.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its ID, so an ID changes whenever rows shift.
		return position;
	}
}
