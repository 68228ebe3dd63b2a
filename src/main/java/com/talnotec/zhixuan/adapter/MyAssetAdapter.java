/*
 * List adapter that shows one row per BitfinancingModel, filled from its finname, bitAmount,
 * updays and bitprofit fields. Rows are reused through a ViewHolder stored in the view's tag, and
 * refreshData replaces the list and redraws.
 */
package com.talnotec.zhixuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.model.BitfinancingModel;
import com.talnotec.zhixuan.system.TBaseAdapter;

import java.util.List;

/**
 * 我的资产adapter
 *
 */
public class MyAssetAdapter extends TBaseAdapter<BitfinancingModel>{

	public MyAssetAdapter(Context mContext, List<BitfinancingModel> list) {
		super(mContext, list);
	}
	
	@Override
	public void refreshData(List<BitfinancingModel> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		BitfinancingModel model = list.get(position);
		
		// A new row is inflated and its four TextViews are looked up once. Recycled rows reuse the
		// holder from the tag, so the tag must always hold this holder type.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_asset_list, null);
			holder = new ViewHolder() ;
			convertView.setTag(holder);
			holder.txt_product_name = (TextView) convertView.findViewById(R.id.txt_product_name);
			holder.txt_capital = (TextView) convertView.findViewById(R.id.txt_capital);
			holder.txt_days_buy = (TextView) convertView.findViewById(R.id.txt_days_buy);
			holder.txt_earnings = (TextView) convertView.findViewById(R.id.txt_earnings);
		} else {
			holder = (ViewHolder) convertView.getTag() ;
		}
		// Every field is set on every call, so a recycled row never keeps a previous item's text.
		holder.txt_product_name.setText(model.finname);
		holder.txt_capital.setText(model.bitAmount);
		holder.txt_days_buy.setText(model.updays);
		holder.txt_earnings.setText(model.bitprofit);
		return convertView;
	}

	class ViewHolder {
		TextView txt_product_name ;
		TextView txt_capital ;
		TextView txt_days_buy ;
		TextView txt_earnings ;
		LinearLayout asset_nodate_sell;
	}
}
