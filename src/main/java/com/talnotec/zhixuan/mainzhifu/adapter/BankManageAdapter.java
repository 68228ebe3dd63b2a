/*
 * Binds the user's bank cards, each with a logo, bank name, holder name and masked card number,
 * plus a checkbox for picking a single card. Checked state lives in the static isCheck array,
 * indexed by list position, not in the cards. refreshData swaps the list and the array together
 * and redraws. The activity's static isVisiblecheck decides whether the checkboxes show. The
 * isFirstListener callback sets isFirst_at, which forces the first card checked while it equals 1.
 */
package com.talnotec.zhixuan.mainzhifu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.mainzhifu.activity.BankManageActivity;
import com.talnotec.zhixuan.mainzhifu.model.BankCard;
import com.talnotec.zhixuan.system.TBaseAdapter;

import java.util.List;

public class BankManageAdapter extends TBaseAdapter<BankCard> implements BankManageActivity.isFirstCallBack {

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ViewHolder holder;
	private LinearLayout ll_item_bankmanage;
	/**
	 * Holds the value last passed to isFirstListener; while it is 1, every getView call sets
	 * isCheck[0] to true.
	 */
	private int isFirst_at;
	/**
	 * Static, so it is shared by every instance. It needs at least as many entries as the list,
	 * since getView and the click handler index it by position.
	 */
	public static boolean[] isCheck;



	public DisplayImageOptions getOptionsLunbo() {
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.bank_logo_default) // 加载过程中显示的图片
				.showImageForEmptyUri(R.drawable.bank_logo_default) // 图片为空显示的图片
				.showImageOnFail(R.drawable.bank_logo_default) // 加载失败显示的图片
				.cacheInMemory(true) // 是否缓存到内存
				.cacheOnDisc(true) // 是否缓存到磁盘存储卡
				.build(); // 创建图片显示选项
		return options;
	}

	/**
	 * This form sets neither imageLoader, options nor isCheck, and getView uses all three.
	 */
	public BankManageAdapter(Context mContext, List<BankCard> list) {
		super(mContext, list);
	}

	public BankManageAdapter(Context mContext, List<BankCard> list, boolean[] isChecks, ImageLoader imageLoader) {
		super(mContext, list);
		isCheck=isChecks;
		this.imageLoader = imageLoader;
		options = getOptionsLunbo();
	}
	
	/**
	 * Replaces both the rows and their check flags, so the array must line up with the new list's
	 * positions.
	 */
	public void refreshData(List<BankCard> lists ,boolean[] isChecks){
		list=lists;
		isCheck=isChecks;
		this.notifyDataSetChanged();
	}
	

	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_bank_manage, parent, false);
			holder.tv_bankName = (TextView) convertView.findViewById(R.id.tv_bankname_bankmanage);
			holder.tv_userName = (TextView) convertView.findViewById(R.id.tv_username_bankmanage);
			holder.tv_IDbank = (TextView) convertView.findViewById(R.id.tv_IDbank_bankmanage);
			holder.cb_bank = (CheckBox) convertView.findViewById(R.id.cb_bankmanage);
			holder.iv_logo_bankmanage = (ImageView) convertView.findViewById(R.id.iv_logo_bankmanage);
			ll_item_bankmanage = (LinearLayout) convertView.findViewById(R.id.ll_item_bankmanage);

			convertView.setTag(holder);

		}
		// Read back from the tag on both paths, so a freshly inflated view uses the holder just
		// stored.
		holder = (ViewHolder) convertView.getTag();
		String idBank = list.get(position).cardNum;

		// Masks all but the last four digits with stars, adding a space after every fourth star. A
		// 16-digit number gives "**** **** **** " followed by its last four digits.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < idBank.length() - 4; i++) {
			sb.append("*");
			if ((i + 1) % 4 == 0) {
				sb.append(" ");
			}
		}

		// With four digits or fewer the text is not set, so the field keeps whatever the view
		// showed before.
		if (idBank.length() > 4) {
			sb.append(idBank.substring(idBank.length() - 4));
			holder.tv_IDbank.setText(sb);
		}

		imageLoader.displayImage(list.get(position).logoPath, holder.iv_logo_bankmanage, options);
		holder.tv_bankName.setText(list.get(position).bankName);
		holder.tv_userName.setText(list.get(position).idcardName);
		if (BankManageActivity.isVisiblecheck) {
			holder.cb_bank.setVisibility(View.VISIBLE);
		} else {
			holder.cb_bank.setVisibility(View.GONE);
		}

		// Forced before setChecked below reads the array, so row 0 binds as checked.
		if (isFirst_at == 1) {
			isCheck[0] = true;
		}
		holder.cb_bank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clicking a box that is already checked changes nothing, so a card can't be
				// unchecked by tapping it again. Inside this branch checked is always true.
				if (!isCheck[position]) {
					// A tap raises isFirst_at by one. From 1 it becomes 2, which stops row 0 being
					// forced checked on later binds.
					isFirst_at += 1;

					boolean checked = !isCheck[position];
					// Only the first list.size() entries are cleared, which leaves a single
					// checked card.
					for (int i = 0; i < list.size(); i++) {
						isCheck[i] = false;
					}
					isCheck[position] = checked;
				}
				BankManageAdapter.this.notifyDataSetChanged();
			}
		});

		// Applied on every bind, so a recycled checkbox always matches the array for this
		// position.
		holder.cb_bank.setChecked(isCheck[position]);
		return convertView;
	}

	class ViewHolder {
		private TextView tv_bankName;
		private TextView tv_userName;
		private TextView tv_IDbank;
		private CheckBox cb_bank;
		private ImageView iv_logo_bankmanage;
	}

	@Override
	public void isFirstListener(int isFirst) {
		isFirst_at = isFirst;
	}

}
