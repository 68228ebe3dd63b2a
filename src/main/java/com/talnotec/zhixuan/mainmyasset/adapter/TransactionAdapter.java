/*
 * Binds transaction records to list rows showing amount, time, product name and status, reusing
 * rows through a ViewHolder. A row click opens the transaction detail screen, passing the record's
 * bitId as the intent extra that screen reads to request its data.
 */
package com.talnotec.zhixuan.mainmyasset.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.mainmyasset.activity.TransactionDetailActivity;
import com.talnotec.zhixuan.model.TransactionBean;
import com.talnotec.zhixuan.system.TBaseAdapter;
import com.talnotec.zhixuan.utils.Utils;

import java.util.List;

public class TransactionAdapter extends TBaseAdapter<TransactionBean> {
	private Intent intent;

	public TransactionAdapter(Context mContext, List<TransactionBean> list) {
		super(mContext, list);
	}

	@Override
	public void refreshData(List<TransactionBean> lists) {
        // Replaces the backing list reference instead of copying its items, then redraws, so later
        // changes to the passed list appear on the next redraw.
        this.list = lists;
        this.notifyDataSetChanged();
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_transaction, null);
			viewHolder.tv_money_transaction = (TextView) convertView.findViewById(R.id.tv_money_transaction);
			viewHolder.tv_qici_transaction = (TextView) convertView.findViewById(R.id.tv_qici_transaction);
			viewHolder.tv_time_transaction = (TextView) convertView.findViewById(R.id.tv_time_transaction);
			viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relative_transaction);
			viewHolder.tv_issuccess_transaction = (TextView) convertView.findViewById(R.id.tv_issuccess_transaction);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final TransactionBean bean = list.get(position);
		
		viewHolder.tv_money_transaction.setText(bean.bitAmount);
		viewHolder.tv_time_transaction.setText(Utils.getSimpleDateStr(bean.buyingTime));
		viewHolder.tv_qici_transaction.setText(bean.finname);
		// "9" marks a finished project and any other value an active one, matching the labels on
		// the detail screen.
		if (bean.isSuccess.equals("9")) {
			viewHolder.tv_issuccess_transaction.setText("完成项目");
		}else {
			viewHolder.tv_issuccess_transaction.setText("在投项目");
		}
		// A new listener is set on each bind, so a reused row opens the transaction it now shows,
		// not the one it was first created for.
		viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent field is overwritten on every click, and only the latest one is kept.
				intent = new Intent(mContext, TransactionDetailActivity.class);
				intent.putExtra("bitId", bean.bitId);
				Utils.toLeftAnim(mContext, intent, false);
			}
		});
		
		return convertView;
		
	}
	
	class ViewHolder {
		TextView tv_money_transaction, tv_qici_transaction, tv_time_transaction, tv_issuccess_transaction;RelativeLayout relativeLayout;
	}

}
