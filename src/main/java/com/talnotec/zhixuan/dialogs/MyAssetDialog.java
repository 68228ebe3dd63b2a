/*
 * Shows yesterday's earnings, total profit and total assets as text, plus three bars whose heights
 * share a 120dp scale, with a close image. showDialog parses the three amounts and sizes the bars.
 * It keeps the bars hidden and registers a show listener that reveals them 300ms after the window
 * appears, growing each from the bottom over 500ms. toShowAnim hands the same bars and labels to
 * an AssetDialogInterface instead. A touch-down outside the central layout also dismisses the
 * dialog.
 */
package com.talnotec.zhixuan.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.interfaces.AssetDialogInterface;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;

public class MyAssetDialog extends Dialog implements android.view.View.OnClickListener {

	private Context mContext;
	private TextView tv_asset_yestoday, tv_asset_all_shouyi, tv_asset_all_zichan;
	private TextView tv_yestoday,tv_shouyi,tv_asset;
	private ImageView tv_close_myasset_dialog;
	private LinearLayout linear_layout;
	public MyAssetDialog(Context context) {
		super(context, R.style.dialog_notitlebar);
		setContentView(R.layout.dialog_myasset_layout);
		mContext = context;
		initView();
	}

	private void initView() {
		getWindow().setWindowAnimations(R.style.load_anim);
		tv_close_myasset_dialog = (ImageView) findViewById(R.id.tv_close_myasset_dialog);
		tv_asset_yestoday = (TextView) findViewById(R.id.tv_asset_yestoday);
		tv_asset_all_shouyi = (TextView) findViewById(R.id.tv_asset_all_shouyi);
		tv_asset_all_zichan = (TextView) findViewById(R.id.tv_asset_all_zichan);
		tv_yestoday = (TextView) findViewById(R.id.tv_yestoday);
		tv_shouyi = (TextView) findViewById(R.id.tv_shouyi);
		tv_asset = (TextView) findViewById(R.id.tv_asset);
		linear_layout = (LinearLayout) findViewById(R.id.linear_layout);
		// The bars start hidden so they never appear at full height before the grow animation.
		tv_asset_yestoday.setVisibility(View.GONE);
		tv_asset_all_shouyi.setVisibility(View.GONE);
		tv_asset_all_zichan.setVisibility(View.GONE);
		tv_close_myasset_dialog.setOnClickListener(this);
	}
	public void showDialog(String DAYAMOUNT,String profit,String capital){
		// Each amount loses its first character and every comma before parsing, so "+1,234.5"
		// becomes 1234.5. An empty string throws StringIndexOutOfBoundsException, and a
		// non-numeric remainder throws NumberFormatException.
		float yestoday = Float.parseFloat(DAYAMOUNT.substring(1).replaceAll(",", ""));
		float allShouyi = Float.parseFloat(profit.substring(1).replaceAll(",", ""));
		float allasset = Float.parseFloat(capital.substring(1).replaceAll(",", ""));
		tv_yestoday.setText(DAYAMOUNT);
		tv_shouyi.setText(profit);
		tv_asset.setText(capital);
		// A zero total becomes 100, so a zero sum does not divide 0 by 0. Bars show sizes, so a
		// loss (a negative profit) counts by its absolute value.
		float total = Math.abs(yestoday) + Math.abs(allShouyi) + Math.abs(allasset);
		if(total==0){
			total = 100;
		}
		// Each bar is 20dp wide and |amount| / total * 120 dp tall, with 5dp added when that is
		// under 10, then truncated to int. For example, 10, 90 and 900 give a total of 1000, so
		// the heights are 1.2 + 5 = 6dp, 10.8 truncated to 10dp, and 108dp.
		RelativeLayout.LayoutParams lpy = new RelativeLayout.LayoutParams(Utils.dip2px(mContext, 20), Utils.dip2px(mContext, (int)(Math.abs(yestoday)/total*120<10? Math.abs(yestoday)/total*120+5:Math.abs(yestoday)/total*120)));
		lpy.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tv_asset_yestoday.setLayoutParams(lpy);
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(Utils.dip2px(mContext, 20), Utils.dip2px(mContext, (int)(Math.abs(allShouyi)/total*120<10? Math.abs(allShouyi)/total*120+5:Math.abs(allShouyi)/total*120)));
		// The middle bar sits right of the first bar with 30dp margins on both sides, and the
		// third bar sits right of the middle one.
		lps.setMargins(Utils.dip2px(mContext, 30), 0, Utils.dip2px(mContext, 30), 0);
		lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lps.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lps.addRule(RelativeLayout.RIGHT_OF,R.id.tv_asset_yestoday);
		tv_asset_all_shouyi.setLayoutParams(lps);
		RelativeLayout.LayoutParams lpz = new RelativeLayout.LayoutParams(Utils.dip2px(mContext, 20), Utils.dip2px(mContext, (int)(Math.abs(allasset)/total*120<10? Math.abs(allasset)/total*120+5:Math.abs(allasset)/total*120)));
		lpz.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpz.addRule(RelativeLayout.RIGHT_OF,R.id.tv_asset_all_shouyi);
		tv_asset_all_zichan.setLayoutParams(lpz);
		// The bars are hidden again here, so a bar left visible by an earlier show starts from
		// zero height on the next show.
		tv_asset_yestoday.setVisibility(View.GONE);
		tv_asset_all_shouyi.setVisibility(View.GONE);
		tv_asset_all_zichan.setVisibility(View.GONE);
		// setOnShowListener replaces any listener from a previous call, so one delayed reveal is
		// scheduled per show.
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				tv_asset_yestoday.postDelayed(new Runnable() {
					public void run() {
						tv_asset_yestoday.setVisibility(View.VISIBLE);
						tv_asset_all_shouyi.setVisibility(View.VISIBLE);
						tv_asset_all_zichan.setVisibility(View.VISIBLE);
						// Scales vertically from 0 to full height around the bar's bottom edge
						// (pivot 0, 1 relative to itself), so each bar grows upward.
						ScaleAnimation sa_yestoday = new ScaleAnimation(1,1,0,1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1);
						sa_yestoday.setDuration(500);
						tv_asset_yestoday.startAnimation(sa_yestoday);
						ScaleAnimation sa_shouyi = new ScaleAnimation(1,1,0,1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1);
						sa_shouyi.setDuration(500);
						tv_asset_all_shouyi.startAnimation(sa_shouyi);
						ScaleAnimation sa_zichan = new ScaleAnimation(1,1,0,1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1);
						sa_zichan.setDuration(500);
						tv_asset_all_zichan.startAnimation(sa_zichan);
					}
				}, 300);
			}
		});
		try {
			show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//把柱状图和金额控件交给回调，由回调展示动画
	public void toShowAnim(AssetDialogInterface assetDialogInterface){
		assetDialogInterface.showDialogAnim(tv_asset_yestoday, tv_asset_all_shouyi, tv_asset_all_zichan, tv_yestoday, tv_shouyi, tv_asset);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Uses the same centred-box test as the image pop-up, but with linear_layout's width
			// and height against the stored screen_height. Every touch is consumed.
			if(event.getX() <= Utils.dip2px(mContext, 40) || event.getX() > (linear_layout.getWidth()+Utils.dip2px(mContext, 40)) || event.getY() < (Settings.getInt("screen_height", 0, true)- linear_layout.getHeight())/2 || event.getY() > Settings.getInt("screen_height", 0, true)-(Settings.getInt("screen_height", 0, true)- linear_layout.getHeight())/2){
				dismiss();
			}
		}
		return true;
	}

	@Override
	public void dismiss() {
		try {
			// Exceptions from the framework's dismiss are printed and swallowed.
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_close_myasset_dialog:
			dismiss();
			break;
		default:
			break;
		}
	}
}
