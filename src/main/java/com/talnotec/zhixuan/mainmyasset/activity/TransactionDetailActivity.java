/*
 * Shows one investment transaction on a detail screen. The bitId extra, set by the transaction
 * list's row click, goes into the inherited params for the u/userBitfinancingDetail request. The
 * callback fills the labels and stores finId and isSuccess in fields. Clicks on the product name
 * or its row read those two fields to open the product detail screen, so they do nothing until a
 * successful response has set isSuccess.
 */
package com.talnotec.zhixuan.mainmyasset.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.maintemai.activity.ProductDetailActivity;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout rl_name_transactionDetail;
	private TextView tv_biao_detal,tv_time_buy,tv_money_buy,tv_money_total,tv_qixian_buy,tv_lead_time,tv_name_transactionDetail,tv_issuccess_transactionDetail,tv_jixishijian_transactionDetail;
	private TextView tv_issuccess;
	private String bitId;
	
	/**
	 * Both stay null until the detail response arrives, and the click handler treats null as "no
	 * data yet".
	 */
	private String finId,isSuccess;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when the base class
		// takes over.
		setContentView(R.layout.activity_transaction_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		setTitle("交易记录详情");
		getLeftBtn().setOnClickListener(this);
		
		tv_issuccess = (TextView) findViewById(R.id.tv_issuccess_transactionDetail);
		tv_time_buy = (TextView) findViewById(R.id.tv_time_transactionDetail);
		tv_name_transactionDetail = (TextView) findViewById(R.id.tv_name_transactionDetail);
		tv_money_buy = (TextView) findViewById(R.id.tv_buymoney_transactionDetail);
		tv_money_total = (TextView) findViewById(R.id.tv_totalmoney_transactionDetail);
		tv_qixian_buy = (TextView) findViewById(R.id.tv_buyqixian_transactionDetail);
		tv_lead_time = (TextView) findViewById(R.id.tv_leadtime_transactionDetail);
		rl_name_transactionDetail = (RelativeLayout) findViewById(R.id.rl_name_transactionDetail);
		tv_issuccess_transactionDetail = (TextView) findViewById(R.id.tv_issuccess_transactionDetail);
		tv_jixishijian_transactionDetail = (TextView) findViewById(R.id.tv_jixishijian_transactionDetail);
		
		tv_name_transactionDetail.setOnClickListener(this);
		rl_name_transactionDetail.setOnClickListener(this);
		tv_name_transactionDetail.setOnClickListener(this);
		
	
	}

	@Override
	public void initDataAfterOnCreate() {
		bitId = this.getIntent().getStringExtra("bitId");
		Log.v("--->", "--->" + bitId);

		// A missing extra gives a null bitId here.
		params.put("bitId", bitId);
		requestData("u/userBitfinancingDetail", null,
				requestCallBack);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			Utils.toRightAnim(mContext	);
			
			break;
		case R.id.rl_name_transactionDetail:
			// Navigation happens only for a loaded transaction whose isSuccess is not "9", the
			// value the callback labels a finished project; finished ones stay on this screen.
			if (isSuccess != null && !isSuccess.equals("9")) {
				intent = new Intent(mContext, ProductDetailActivity.class);
				intent.putExtra("finId", finId);
				Utils.toLeftAnim(mContext, intent, false);
			}
			break;
		case R.id.tv_name_transactionDetail:
			if (isSuccess != null && !isSuccess.equals("9")) {
				intent = new Intent(mContext, ProductDetailActivity.class);
				intent.putExtra("finId", finId);
				Utils.toLeftAnim(mContext, intent, false);
			}
			break;

		default:
			break;
		}

	}

	RequestCallBack requestCallBack = new RequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray,
				String jStrData, int code, String msg, boolean success) {
			if (success && jData != null) {
				tv_name_transactionDetail.setText(jData.optString("finname"));
				// bitAmount is shown as received with ".00元" appended, so 500 shows as 500.00元.
				tv_money_buy.setText(jData.optString("bitAmount") + ".00元");
				String TOTALPROFIT = jData.optString("TOTALPROFIT");
				// keep at most two decimal places
				int dot = TOTALPROFIT.indexOf(".");
				int end = dot < 0 ? TOTALPROFIT.length() : Math.min(dot + 3, TOTALPROFIT.length());
				tv_money_total.setText(TOTALPROFIT.substring(0, end));
				tv_time_buy.setText(Utils.getSimpleDateStr(jData.optString("buyingTime")));
				// bitLimit is in milliseconds and becomes whole days by integer division, so
				// 2592000000 shows as 30天 and any part of a day is dropped.
				tv_qixian_buy.setText(String.valueOf(jData.optLong("bitLimit")/1000/60/60/24) + "天");
				tv_lead_time.setText(Utils.getSimpleDateStr(jData.optString("returndate")));
				finId = jData.optString("finId");
				tv_jixishijian_transactionDetail.setText(jData.optString("valuedate"));
				// optString returns an empty string for a missing key, so isSuccess is non-null
				// from here on, and an empty value counts as an active project.
				isSuccess = jData.optString("isSuccess");
				if(isSuccess.equals("9")){
					tv_issuccess_transactionDetail.setText("完成项目");
				}else{
					tv_issuccess_transactionDetail.setText("在投项目");
				}
			}
		}
	};

}
