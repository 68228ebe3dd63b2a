/*
 * Binds coupon entries to list rows, reusing inflated rows through a ViewHolder stored as the view
 * tag. Each row is styled as expired or valid from isdelete. Its check icon is shown or hidden by
 * the static CouponAssetsActivity.isImage_select flag. Tapping the icon or the row makes that
 * coupon the only selected one, records its position in the static selector field and redraws the
 * list.
 */
package com.talnotec.zhixuan.mainmyasset.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.mainmyasset.activity.CouponAssetsActivity;
import com.talnotec.zhixuan.mainmyasset.model.CouponBean;
import com.talnotec.zhixuan.system.TBaseAdapter;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;

import java.util.List;

public class CouponAdapter extends TBaseAdapter<CouponBean> {
	private ViewHolder holder;
	/**
	 * Holds the position of the last tapped coupon. It starts at -2, which no row position can
	 * equal, and is static, so every adapter instance shares it.
	 */
	public static int selector = -2; 
	
	class ViewHolder {
		TextView tv_yuan, tv_youxiaoqi, tv_money_coupon, tv_validity;RelativeLayout rl_coupon;
		ImageView iv_coupon;
	}

	public CouponAdapter(Context mContext, List<CouponBean> list) {
		super(mContext, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_coupon_asset, null);
			holder.rl_coupon = (RelativeLayout) convertView.findViewById(R.id.rl_coupon);
			holder.tv_yuan = (TextView) convertView.findViewById(R.id.textView01);
			holder.tv_youxiaoqi = (TextView) convertView.findViewById(R.id.tv_youxiaoqi);
			holder.tv_money_coupon = (TextView) convertView.findViewById(R.id.tv_money_coupon);
			holder.tv_validity = (TextView) convertView.findViewById(R.id.tv_validity_coupon);
			holder.iv_coupon = (ImageView) convertView.findViewById(R.id.iv_coupon);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CouponBean couponBean = list.get(position);

		holder.tv_money_coupon.setText(couponBean.juanAccount);
		holder.tv_validity.setText(Utils.getSimpleDateStr(couponBean.enddate));
		Settings.getInt("screen_width",1080, true);
		// "1" marks an expired coupon: grayed background and text, no validity date, label "已过期".
		// Any other gets the valid look back, as a reused row may have shown an expired one.
		if ("1".equals(couponBean.isdelete)) {
			int grayColor = mContext.getResources().getColor(R.color.text_gray_coupon);
			holder.iv_coupon.setVisibility(View.GONE);
			holder.rl_coupon.setBackgroundResource(R.drawable.quan_gray);
			holder.tv_yuan.setTextColor(grayColor);
			holder.tv_youxiaoqi.setTextColor(grayColor);
			holder.tv_money_coupon.setTextColor(grayColor);
			holder.tv_validity.setVisibility(View.GONE);
			holder.tv_youxiaoqi.setText("已过期");
		}else {
			int redColor = mContext.getResources().getColor(R.color.text_red);
			int deepColor = mContext.getResources().getColor(R.color.text_color_deep);
			holder.iv_coupon.setVisibility(View.VISIBLE);
			holder.rl_coupon.setBackgroundResource(R.drawable.quan_normal);
			holder.tv_yuan.setTextColor(redColor);
			holder.tv_youxiaoqi.setTextColor(deepColor);
			holder.tv_money_coupon.setTextColor(redColor);
			holder.tv_validity.setVisibility(View.VISIBLE);
			holder.tv_youxiaoqi.setText("有效期至");
		}
		
		// This runs after the expired/valid branch, so this flag alone settles whether the check
		// icon is visible.
		if (CouponAssetsActivity.isImage_select) {
			holder.iv_coupon.setVisibility(View.GONE);
		}else{
			holder.iv_coupon.setVisibility(View.VISIBLE);
		} 

		// The icon image is set on every bind, so a reused row never keeps the check state of the
		// coupon it showed before.
		if (couponBean.isSelect) {
			holder.iv_coupon.setImageResource(R.drawable.check_message_true);
		} else {
			holder.iv_coupon.setImageResource(R.drawable.check_message_false);
		}

		holder.iv_coupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing every bean first keeps at most one coupon selected; for example, with
				// coupon 0 selected, tapping row 2 leaves only coupon 2 checked after the redraw.
				for (CouponBean bean : list) {
					bean.isSelect = false;
				}

				couponBean.isSelect = true;
				// Removing and re-adding the same bean at the same position leaves the list order
				// unchanged.
				list.remove(position);
				list.add(position, couponBean);
				
				selector = position;

				// Redraws every visible row so the previous selection's icon switches back to
				// unchecked.
				notifyDataSetChanged();
			}
		});
		
		// Tapping anywhere on the coupon body selects it the same way as tapping the icon.
		holder.rl_coupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (CouponBean bean : list) {
					bean.isSelect = false;
				}

				couponBean.isSelect = true;
				list.remove(position);
				list.add(position, couponBean);
				
				selector = position;

				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}
}
