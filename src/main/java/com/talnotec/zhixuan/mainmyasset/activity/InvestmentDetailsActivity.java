/*
 * Shows one investment's details. The bitId from the intent is sent to "u/userBitfinancingDetail",
 * and the parsed TransactionBean fills the text views. Expected earnings come from the intent's
 * bitprofit extra, not from the response. A failed request leaves the views unchanged and shows
 * nothing.
 */
package com.talnotec.zhixuan.mainmyasset.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.model.TransactionBean;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvestmentDetailsActivity extends BaseActivity implements View.OnClickListener {
	
	private  TextView 
				txt_product_name,
				txt_amount,
				txt_cy,
				txt_estimated,
				txt_days,
				txt_buy_time,
				txt_lead_time;
	/**
	 * The expected earnings, read from the intent along with bitId; shown in 预期收益.
	 */
	private  String bitprofit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_investment_details);
		super.onCreate(savedInstanceState);
	}
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			Utils.toRightAnim(mContext);
			break;		
		default:
			break;
		}		
	}

	@Override
	public void initViewAfterOnCreate() {
		setTitle("投资详情");
		getLeftBtn().setOnClickListener(this);
		// The product row is given this listener, but onClick has a case only for btn_left.
		findViewById(R.id.rl_product_name).setOnClickListener(this);
		txt_product_name = (TextView)findViewById(R.id.txt_product_name);
		txt_amount = (TextView)findViewById(R.id.txt_amount);
		txt_cy = (TextView)findViewById(R.id.txt_cy);
		txt_estimated = (TextView)findViewById(R.id.txt_estimated);
		txt_days = (TextView)findViewById(R.id.txt_days);
		txt_buy_time = (TextView)findViewById(R.id.txt_buy_time);
		txt_lead_time = (TextView)findViewById(R.id.txt_lead_time);
	}

	@Override
	public void initDataAfterOnCreate() {		
		// intent is an inherited field, assigned here before both extras are read.
		intent = getIntent(); 
		String bitId = intent.getStringExtra("bitId");
		bitprofit = intent.getStringExtra("bitprofit");
		// bitId goes into the shared params map that requestData sends.
		params.put("bitId", bitId);
		requestData("u/userBitfinancingDetail","",requestCallBack);
	}
	RequestCallBack requestCallBack = new RequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray,
				String jStrData, int code, String msg, boolean success) {
			if (success) {
				TransactionBean transactionBean  = TransactionBean.parseJson(jData);
				txt_product_name.setText(transactionBean.finname);
				// Built by string concatenation, so a null field shows as "null" followed by the
				// unit.
				txt_amount.setText(transactionBean.bitAmount+"元");
				txt_cy.setText(transactionBean.TOTALPROFIT+"元");
				// Uses bitprofit from the intent, so this value does not change with the response.
				txt_estimated.setText(bitprofit+"元");
				txt_days.setText(transactionBean.DIFFDATE+"天");
				txt_buy_time.setText(transactionBean.buyingTime);
				txt_lead_time.setText(transactionBean.endDate);
			}
		}
	};
}
