/*
 * A three-item bottom bar that inflates the bottom_bar layout, listens for clicks on its three
 * TextViews and keeps exactly the clicked one selected. Items 0 and 1 notify OnItemChangedListener
 * with their index on every click. Item 2 calls AssetLoginListener only when it was not already
 * selected. Both listeners are called without null checks, so they must be set before the first
 * click.
 */
package com.talnotec.zhixuan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnotec.zhixuan.R;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout implements View.OnClickListener {

	private Context mContext;
	
	private OnItemChangedListener onItemChangedListener;
	
	private List<View> itemList;
	
	private AssetLoginListener assetLoginListener;
	
	private int lastItem = 0;

	public BottomBar(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		View layout = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.bottom_bar, null);
		// Explicit fill-parent params are set because the layout is inflated without a parent.
		layout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		TextView tvItemOne = (TextView) layout.findViewById(R.id.tv_item_one);
		TextView tvItemTwo = (TextView) layout.findViewById(R.id.tv_item_two);
		TextView tvItemThree = (TextView) layout.findViewById(R.id.tv_item_three);
		tvItemOne.setOnClickListener(this);
		tvItemTwo.setOnClickListener(this);
		tvItemThree.setOnClickListener(this);
		// The list order fixes the indexes 0, 1 and 2 that the click callbacks report.
		itemList = new ArrayList<View>();
		itemList.add(tvItemOne);
		itemList.add(tvItemTwo);
		itemList.add(tvItemThree);
		addView(layout);
		// The first item starts selected without calling any listener.
		tvItemOne.setSelected(true);
	}
	
	@Override
	public void onClick(View v) {
		for(int i=0;i<itemList.size();i++) {
			if(itemList.get(i) == v) {
				if(i != 2) {
					itemList.get(i).setSelected(true);
					onItemChangedListener.onItemChanged(i);
				} else if(!itemList.get(i).isSelected()) {
					// the third item goes through the asset login callback
					itemList.get(i).setSelected(true);
					assetLoginListener.assetLogin(2);
				}
			} else {
				itemList.get(i).setSelected(false);
			}
		}
	}
	
	/**
	 * Changes only the highlight and calls no listener; any position outside 0 to 2 deselects all
	 * three items.
	 */
	public void refreshToItem(int position) {
		for(int i=0;i<3;i++) {
			if(i == position) {
				itemList.get(position).setSelected(true);
			} else {
				itemList.get(i).setSelected(false);
			}
		}
	}
	
	public void setOnItemChangedListener(OnItemChangedListener listener) {
		this.onItemChangedListener = listener;
	}
	
	public interface OnItemChangedListener {
		public void onItemChanged(int position);
	}
	
	/**
	 * Notifies the listener only; the selection highlight is left unchanged.
	 */
	public void setSelectedState(int index) {
		onItemChangedListener.onItemChanged(index);
	}
	
	public void setAssetLoginListener(AssetLoginListener listener) {
		this.assetLoginListener = listener;
	}
	
	public interface AssetLoginListener {
		public void assetLogin(int position);
	}

}
