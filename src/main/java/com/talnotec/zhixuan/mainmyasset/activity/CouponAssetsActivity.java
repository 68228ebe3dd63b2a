/*
 * Lists the user's vouchers, which come from the "juans" array of the user-info response fetched
 * by mobile number. When the screen is opened from the payment detail, the user can confirm one
 * voucher or decline, and the choice goes back as an activity result. The comeFrom intent extra
 * decides whether the confirm/cancel bar shows and sets the static isImage_select flag. The chosen
 * row index lives in the static CouponAdapter.selector. onClick reads it, and onDestroy resets it
 * to -2.
 */
package com.talnotec.zhixuan.mainmyasset.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.pullToRefresh.libray.PullToRefreshBase;
import com.rallerel.pullToRefresh.libray.PullToRefreshListView;
import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.enums.YeMianCome;
import com.talnotec.zhixuan.interfaces.JsonInterface;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.mainmyasset.adapter.CouponAdapter;
import com.talnotec.zhixuan.mainmyasset.model.CouponBean;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的代金券
 * 
 */
public class CouponAssetsActivity extends BaseActivity implements View.OnClickListener , PullToRefreshBase.OnPullRefreshListener<ListView>{

	private TextView tv_cancel_coupon;
	private TextView tv_ok_coupon;
	private RelativeLayout rl_delete_cancel_coupon;
	private CouponAdapter adapter;

	/**
	 * Static, so the value outlives this activity. It is set true for MY_ASSET and false when a
	 * PAY_DETAIL load returns vouchers, and it is never reset on destroy.
	 */
	public static boolean isImage_select;
	private List<CouponBean> list = new ArrayList<CouponBean>();
	//来自于哪个页面，从我的资产进来还是购买页面
	private int comeFrom = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		setContentView(R.layout.activity_coupon_assets);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		setTitle("我的代金券");
		tv_cancel_coupon = (TextView) findViewById(R.id.tv_cancel_coupon);
		tv_ok_coupon = (TextView) findViewById(R.id.tv_ok_conpon);
		rl_delete_cancel_coupon = (RelativeLayout) findViewById(R.id.rl_delete_cancel_coupon);
		listView = (PullToRefreshListView) findViewById(R.id.lv_coupon);
		getLeftBtn().setOnClickListener(this);
		listView.setOnRefreshListener(this);
		tv_cancel_coupon.setOnClickListener(this);
		tv_ok_coupon.setOnClickListener(this);
	}
	
	@Override
	public void initDataAfterOnCreate() {
		// 判断从哪里进来的代金券
		comeFrom = getIntent().getIntExtra("comeFrom", 0);
		listView = Utils.initListView(listView, this, screen_width);
		// Pull-from-start only, so onPullUpToRefresh can stay empty.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setRefreshing();
		// Starts with a null list; the callback fills it through refreshData.
		adapter = new CouponAdapter(mContext, null);
		listView.setAdapter(adapter);
		
		// For any other origin, the bar keeps its layout visibility until a load decides it for
		// PAY_DETAIL.
		if (comeFrom == YeMianCome.MY_ASSET.getValue()) {
			rl_delete_cancel_coupon.setVisibility(View.GONE);
			isImage_select = true;
		} 		
	}
	
	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
		// The mobile number comes from the "user_code" setting and defaults to an empty string.
		params.put("mobile", Settings.getString("user_code", "", false));
		requestData("u/getUserInfoByMobile", null, requestCallBack);
	}

	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
	}
	
	RequestCallBack requestCallBack = new RequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int code, String msg, boolean success) {
			if (success) {
				// Cleared on every successful response, so a missing jData or juans still empties
				// the displayed list below.
				list.clear();
				if (jData != null) {
					JSONArray juans = jData.optJSONArray("juans");
					if (juans != null) {
						Utils.JSonArray(juans, records_of_page, new JsonInterface() {
							@Override
							public void parse(JSONObject obj, final int i) {
								// Entries missing either date are skipped, so list positions can
								// differ from positions in juans. CouponAdapter.selector indexes
								// list, not the raw array.
								if (obj != null && !TextUtils.isEmpty(obj.optString("enddate")) && !TextUtils.isEmpty(obj.optString("startdate"))) {
									list.add(CouponBean.parseJson(obj));
								} 
							}
						});
						adapter.refreshData(list);
						listView.onRefreshComplete();
						
						// Only for PAY_DETAIL: an empty result hides the bar, and a non-empty
						// result shows it and clears isImage_select.
						if (comeFrom == YeMianCome.PAY_DETAIL.getValue() && list.size() == 0) {
							rl_delete_cancel_coupon.setVisibility(View.GONE);
						} else if (comeFrom == YeMianCome.PAY_DETAIL.getValue() && list.size() > 0) {
							rl_delete_cancel_coupon.setVisibility(View.VISIBLE);
							isImage_select = false;
						}
					} else {
						adapter.refreshData(list);
						listView.onRefreshComplete();
					}
				} else {
					adapter.refreshData(list);
					listView.onRefreshComplete();
				}
			} else {
				// On failure the previous list stays on screen.
				listView.onRefreshComplete();
			}
		}		
	};	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok_conpon:
			// 点击后，将数据设置到支付界面
			if (list != null && CouponAdapter.selector >= 0 && CouponAdapter.selector < list.size()) {
				Intent intent = new Intent();
				intent.putExtra("juanAccount", list.get(CouponAdapter.selector).juanAccount);
				intent.putExtra("juanId", list.get(CouponAdapter.selector).juanId);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				toShow("请选择一个优惠券");
			}
			break;
		case R.id.tv_cancel_coupon:
			// 点击后，将数据设置到支付界面，代金券显示为不使用
			Intent intent = new Intent();
			// "-1" with an empty juanId is the result that tells the caller no voucher is used.
			intent.putExtra("juanAccount", "-1");
			intent.putExtra("juanId", "");
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_left:
			Utils.toRightAnim(mContext);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Reset after super.onDestroy so the next instance starts with no selection.
		CouponAdapter.selector = -2;
	}
}
