/*
 * Binds product rows in loan_apply_pro_item: the name, whole days left, the rate text, a badge
 * when iste is "1", and a ring showing lateMountPresent as a percentage. A row whose
 * lateMountPresent parses to exactly 100 is drawn as sold out. The ring gives way to the sold-out
 * image, every text takes the sold-out colour, and a tap shows a toast. Otherwise a tap opens
 * ProductDetailActivity with the row's finId. Every bind first restores the normal colours and
 * visibility, because rows are recycled.
 */
package com.talnotec.zhixuan.mainzhifu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.maintemai.activity.ProductDetailActivity;
import com.talnotec.zhixuan.mainzhifu.model.ProductDetailBean;
import com.talnotec.zhixuan.system.TBaseAdapter;
import com.talnotec.zhixuan.utils.Utils;
import com.talnotec.zhixuan.views.RoundProgressBar;

import java.util.List;

public class NoDateSellAdapter extends TBaseAdapter<ProductDetailBean>

{

	public NoDateSellAdapter(Context mContext, List<ProductDetailBean> list) {
		super(mContext, list);
	}

	/**
	 * Starts with a null list, so a list must be supplied before getView runs, since getView reads
	 * list.get(position).
	 */
	public NoDateSellAdapter(Context context) {
		super(context, null);
		mContext = context;

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Captured as final for the click listener, which re-reads its fields when the row is
		// tapped.
		final ProductDetailBean entity= list.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.loan_apply_pro_item, null);
			holder = new ViewHolder();
			holder.tv_nodate_sell_title = (TextView) convertView.findViewById(R.id.tv_nodate_sell_title);
			holder.tv_nodate_time = (TextView) convertView.findViewById(R.id.tv_nodate_time);
			holder.tv_shouyi_percent = (TextView) convertView.findViewById(R.id.tv_shouyi_percent);
			holder.tv_shengyu_percent=(RoundProgressBar) convertView.findViewById(R.id.tv_shengyu_percent);
			holder.ll_nodate_sell=(RelativeLayout) convertView.findViewById(R.id.ll_nodate_sell);
			holder.iv_out_progress = (ImageView) convertView.findViewById(R.id.iv_out_progress);
			holder.iv_temaitital_loan = (ImageView) convertView.findViewById(R.id.iv_temaitital_loan);
			holder.tv_baifenhao = (TextView) convertView.findViewById(R.id.tv_baifenhao);
			holder.tv_startBuy_loan = (TextView) convertView.findViewById(R.id.tv_startBuy_loan);
			holder.tv_nodate_qixian = (TextView) convertView.findViewById(R.id.tv_nodate_qixian);
			holder.tv_nodate_tian = (TextView) convertView.findViewById(R.id.tv_nodate_qixian_tian);
			holder.tv_nodate_shouyi = (TextView) convertView.findViewById(R.id.tv_nodate_shouyi);
			holder.tv_startBuy_end = (TextView) convertView.findViewById(R.id.tv_startBuy_end);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_nodate_sell_title.setText(entity. proName);
		// Milliseconds are divided by 86,400,000 and truncated: 172,800,000 shows "2" and
		// 86,399,999 shows "0".
		holder.tv_nodate_time.setText(String.valueOf(entity.lastDateLong/(24*3600*1000)));
		holder.tv_shouyi_percent.setText(entity.finRate);
		
		String isNewcomer = entity.iste;
		// The badge shows only for the exact string "1"; null or any other value hides it.
		holder.iv_temaitital_loan.setVisibility(isNewcomer!=null&&isNewcomer.equals("1") ? View.VISIBLE : View.GONE);
		
		// Values strictly between 0 and 1 become 1 so a small share is still visible on the ring.
		// Others are truncated: 0.5 gives 1, 62.9 gives 62 and 0 gives 0. A null or non-numeric
		// lateMountPresent makes Float.parseFloat throw.
		holder.tv_shengyu_percent.setProgress(Float.parseFloat(entity.lateMountPresent)>0 && Float.parseFloat(entity.lateMountPresent)<1 ? 1: (int) Float.parseFloat(entity.lateMountPresent));
		//完成百分数
		holder.iv_out_progress.setVisibility(View.GONE);
		holder.tv_shengyu_percent.setVisibility(View.VISIBLE);
		// Every field gets its normal colour here, so a recycled row that was sold out does not
		// keep the sold-out colour.
		int red = mContext.getResources().getColor(R.color.text_red);
		int gray = mContext.getResources().getColor(R.color.text_color_gray);
		int deep = mContext.getResources().getColor(R.color.text_color_deep);
		holder.tv_baifenhao.setTextColor(red);
		holder.tv_nodate_qixian.setTextColor(gray);
		holder.tv_nodate_sell_title.setTextColor(deep);
		holder.tv_nodate_shouyi.setTextColor(gray);
		holder.tv_nodate_tian.setTextColor(deep);
		holder.tv_nodate_time.setTextColor(deep);
		holder.tv_shouyi_percent.setTextColor(red);
		holder.tv_startBuy_end.setTextColor(gray);
		holder.tv_startBuy_loan.setTextColor(deep);
	
		//可售金额为0即售罄
		if(Float.parseFloat(entity.lateMountPresent)==100)
		{
			// Only an exact 100 takes this branch; 99.9 stays in the normal state and remains
			// tappable.
			int outColor = mContext.getResources().getColor(R.color.text_licai_out);
			holder.iv_out_progress.setVisibility(View.VISIBLE);
			holder.tv_shengyu_percent.setVisibility(View.GONE);
			// INVISIBLE keeps the badge's space, unlike the GONE used above, so the row layout
			// does not shift.
			holder.iv_temaitital_loan.setVisibility(View.INVISIBLE);
			holder.tv_baifenhao.setTextColor(outColor);
			holder.tv_nodate_qixian.setTextColor(outColor);
			holder.tv_nodate_sell_title.setTextColor(outColor);
			holder.tv_nodate_shouyi.setTextColor(outColor);
			holder.tv_nodate_tian.setTextColor(outColor);
			holder.tv_nodate_time.setTextColor(outColor);
			holder.tv_shouyi_percent.setTextColor(outColor);
			holder.tv_startBuy_end.setTextColor(outColor);
			holder.tv_startBuy_loan.setTextColor(outColor);
			
		}
		// Set on each bind, so a recycled row's tap always acts on the entity bound last.
		holder.ll_nodate_sell.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {

				//可售金额为0即售罄
				if(Float.parseFloat(entity.lateMountPresent)==100)
				{
					Toast.makeText(mContext, "当前标已经售罄", Toast.LENGTH_SHORT).show();
				}else
				{
					
					Intent detailIntent = new Intent(mContext,ProductDetailActivity.class);
		            // finId is the only extra the detail screen receives from this row.
		            detailIntent.putExtra("finId", entity.finId);
		            Utils.toLeftAnim(mContext,detailIntent,false);
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds the row's view references, found once per inflated view and reused through the view's
	 * tag.
	 */
	private class ViewHolder {
		TextView tv_nodate_sell_title;
		TextView tv_nodate_time;
		TextView tv_shouyi_percent;
		RoundProgressBar tv_shengyu_percent;
		RelativeLayout ll_nodate_sell;
		ImageView iv_out_progress;//售罄图片
		ImageView iv_temaitital_loan;
		TextView tv_baifenhao;
		TextView tv_startBuy_loan;
		TextView tv_nodate_qixian;
		TextView tv_nodate_tian;
		TextView tv_nodate_shouyi;
		TextView tv_startBuy_end;
	}
	

}
