/*
 * Loads the full bank list from "ut/getAllBankList" into a ListView and returns the chosen bank to
 * the caller. Selection is tracked by the adapter's static selector index; the submit button sends
 * that bank's name, id and limits back with result code 3, which AddBankActivity matches.
 */
package com.talnotec.zhixuan.mainzhifu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.interfaces.JsonInterface;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.mainzhifu.adapter.BankAdapter;
import com.talnotec.zhixuan.mainzhifu.model.Bank;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankListActivity extends BaseActivity implements View.OnClickListener {
	private ListView listView;
	private BankAdapter adapter;
	private TextView tv_submit_banklist;
	public List<Bank> list;
	private View headView;
	private String bankName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bank_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		setTitle("选择银行");
		getLeftBtn().setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_banklist);
		tv_submit_banklist = (TextView) findViewById(R.id.tv_submit_banklist);
		tv_submit_banklist.setOnClickListener(this);
		headView = LayoutInflater.from(mContext).inflate(R.layout.item_header_banklist, null);
	}

	@Override
	public void initDataAfterOnCreate() {
		bankName = getIntent().getStringExtra("bank_name");
		Log.v("--->", "--->"+bankName);
		list = new ArrayList<Bank>();
		// The adapter starts with no rows and is given the caller's current bank name; rows arrive
		// later through refreshData.
		adapter = new BankAdapter(mContext, null, imageLoader, listView,bankName);
		listView.setItemsCanFocus(false);
		listView.setAdapter(adapter);
		requestData("ut/getAllBankList", null, requestCallBack);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit_banklist:
			// Bounds-checking selector against list covers no selection or any index outside the
			// loaded rows; then the activity still finishes but sets no result, so the caller
			// keeps its previous bank.
			if(list != null && BankAdapter.selector >= 0 && BankAdapter.selector < list.size()){
				Intent addIntent = new Intent();
				addIntent.putExtra("bankname", list.get(BankAdapter.selector).bankname);
				addIntent.putExtra("bankid", list.get(BankAdapter.selector).bankid);
				addIntent.putExtra("limits", list.get(BankAdapter.selector).limits);
				setResult(3, addIntent);
			}
			finish();
			break;
		case R.id.btn_left:
			// The back button leaves without setting a result.
			Utils.toRightAnim(mContext);
			break;
		default:
			break;
		}
	}
	
	RequestCallBack requestCallBack = new RequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int code, String msg, boolean success) {
			if(success && jArray != null){
				// Each parsed bank is appended and the adapter refreshed once per row; the list is
				// not cleared first, so it relies on this request being made once per screen.
				Utils.JSonArray(jArray,records_of_page,new JsonInterface() {
					
					@Override
					public void parse(JSONObject jData, int i) {
						list.add(Bank.parse(jData));
						adapter.refreshData(list);
					}
				});
			}
		}
	};
	
}
