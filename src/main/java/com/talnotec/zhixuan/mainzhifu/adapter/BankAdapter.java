/*
 * Binds a list of Bank rows, each showing the bank's logo and name, with a tick on the one
 * selected row. The choice is kept in each Bank's isSelected flag and in the static selector
 * index. On the first binding pass, the row whose name equals the bankName passed in is marked;
 * when no name was passed, row 0 is marked. After that, a tap clears every flag, marks the tapped
 * bank and redraws the list. Logos load through the shared ImageLoader, with a default bank
 * drawable for stub, empty and failed loads.
 */
package com.talnotec.zhixuan.mainzhifu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.mainzhifu.model.Bank;
import com.talnotec.zhixuan.system.TBaseAdapter;

import java.util.List;

public class BankAdapter extends TBaseAdapter<Bank> {

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ViewHolder holder;
	private String bankName;
	/**
	 * Static, so the index is shared by every BankAdapter and outlives any one adapter. It is set
	 * by the row-0 default and by each tap.
	 */
	public static int selector;

	public BankAdapter(Context mContext, List<Bank> list, ImageLoader imageLoader, ListView lv_banklist) {
		// Delegates with a null bankName, which makes row 0 the default selection.
		this(mContext, list, imageLoader, lv_banklist, null);
	}

	@Override
	public void refreshData(List<Bank> list) {
		super.refreshData(list);
	}

	public BankAdapter(Context mContext, List<Bank> list, ImageLoader imageLoader, ListView lv_banklist, String bankName) {
		super(mContext, list);
		this.imageLoader = imageLoader;
		options = getOptionsLunbo();
		this.bankName = bankName;
	}

	/**
	 * Assigns the options field as a side effect before returning it.
	 */
	public DisplayImageOptions getOptionsLunbo() {
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.bank_logo_default) // 加载过程中显示的图片
				.showImageForEmptyUri(R.drawable.bank_logo_default) // 图片为空显示的图片
				.showImageOnFail(R.drawable.bank_logo_default) // 加载失败显示的图片
				.cacheInMemory(true) // 是否缓存到内存
				.cacheOnDisc(true) // 是否缓存到磁盘存储卡
				.build(); // 创建图片显示选项
		return options;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_bank_list, null);

			holder.iv_logo_banklist = (ImageView) convertView.findViewById(R.id.iv_logo_banklist);
			holder.iv_select_banklist = (ImageView) convertView.findViewById(R.id.iv_select_banklist);
			holder.tv_bankname_banklist = (TextView) convertView.findViewById(R.id.tv_bankname_banklist);
			holder.rl_item_banklist = (RelativeLayout) convertView.findViewById(R.id.rl_item_banklist);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Bank bank = list.get(position);
		imageLoader.displayImage(list.get(position).logoPath, holder.iv_logo_banklist, options);
		// Preselection runs until a row is marked; then bankName becomes "no", so the empty branch
		// and its row-0 default are not taken again. When a name is given, selector keeps its
		// previous value.
		if (!TextUtils.isEmpty(bankName)) {
			if (bank.bankname.equals(bankName)) {
				bank.isSelected = true;
				bankName = "no";
			}
		} else {
			if (position == 0) {
				bank.isSelected = true;
				selector = position;
				bankName = "no";
			}
		}
		// Both branches set the colour and the tick visibility, because convertView may come from
		// a row that was shown selected before.
		if (bank.isSelected) {
			holder.tv_bankname_banklist.setTextColor(mContext.getResources().getColor(R.color.text_color_deep));
			holder.iv_select_banklist.setVisibility(View.VISIBLE);
		} else {
			holder.tv_bankname_banklist.setTextColor(mContext.getResources().getColor(R.color.text_color_gray));
			holder.iv_select_banklist.setVisibility(View.INVISIBLE);
		}

		holder.tv_bankname_banklist.setText(bank.bankname);
		holder.rl_item_banklist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only one bank can be selected, so every flag is cleared before the tapped one is
				// set.
				for (Bank b : list) {
					b.isSelected = false;
				}
				bank.isSelected = true;
				// Removing and reinserting the same bank at position leaves the list order
				// unchanged.
				list.remove(position);
				list.add(position, bank);
				selector = position;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {

		private TextView tv_bankname_banklist;
		private ImageView iv_logo_banklist;
		private ImageView iv_select_banklist;
		private RelativeLayout rl_item_banklist;
	}

}
