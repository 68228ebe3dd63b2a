/*
 * Shows the user's trade records from "u/userTradeList", keyed by the stored uid, and refreshes
 * only by pulling down. The callback clears lists and refills it from the response's "finList".
 * When the list is empty, an empty view appears, and tapping it broadcasts the main refresh action
 * and closes this screen.
 */
package com.talnotec.zhixuan.mainmyasset.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerel.pullToRefresh.libray.PullToRefreshBase;
import com.rallerel.pullToRefresh.libray.PullToRefreshListView;
import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.interfaces.JsonInterface;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.mainmyasset.adapter.TransactionAdapter;
import com.talnotec.zhixuan.model.TransactionBean;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  交易记录
 */

public class TransactionActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnPullRefreshListener<ListView>  {

	private TransactionAdapter adapter;

	private  TextView tv_total_transaction;
	private View emptyView;
	private TextView tv_empty_data_myasset;
	
	private List<TransactionBean> lists = new ArrayList<TransactionBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_transaction);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		setTitle("交易记录");
		listView = (PullToRefreshListView) findViewById(R.id.lv_transction);
		tv_total_transaction = (TextView) findViewById(R.id.tv_total_transaction);
		getLeftBtn().setOnClickListener(this);
		listView.setOnRefreshListener(this);
		// The adapter starts with a null list and receives lists through refreshData.
		adapter = new TransactionAdapter(mContext , null);
		listView.setAdapter(adapter);
	    // Inflated without a parent; setEmptyView in initDataAfterOnCreate attaches it.
	    emptyView = View.inflate(mContext,R.layout.view_no_data, null);
		tv_empty_data_myasset = (TextView) emptyView.findViewById(R.id.tv_empty_data_myasset);
		tv_empty_data_myasset.setVisibility(View.VISIBLE);
		tv_empty_data_myasset.setOnClickListener(this);
		
	}
	
	@Override
	public void initDataAfterOnCreate() {
		// setRefreshing here starts the first load, after the empty view and mode are set.
		listView.setEmptyView(emptyView);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setRefreshing();
	}
	RequestCallBack requestCallBack = new RequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String jStrData,
				int code, String msg, boolean success) {
			if (success) {
				// Cleared as soon as success is known, so a response without jData or finList
				// shows an empty list and therefore the empty view.
				lists.clear();
				if (jData != null) {
					JSONArray finList = jData.optJSONArray("finList");
					if (finList != null) {
						Utils.JSonArray(finList, records_of_page, new JsonInterface() {
							@Override
							public void parse(JSONObject obj, final int i) {
								lists.add(TransactionBean.parseJson(obj));
							}
						});
						adapter.refreshData(lists);
						listView.onRefreshComplete();
					}
				} else {
					listView.onRefreshComplete();
				}
				// Runs on every success path, including a missing jData or finList, so the cleared
				// list always reaches the adapter.
				adapter.refreshData(lists);
				listView.onRefreshComplete();
			} else {
				// On failure the old records stay in the adapter.
				listView.onRefreshComplete();
				
			}
			// Runs on every path, so the refresh indicator is always stopped once a response
			// arrives.
			listView.onRefreshComplete();
		}
	};
	
	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
		// With no network, no request is sent and the refresh indicator is stopped at once.
		if (!Utils.netWorkAvaliable(this)) {
			Toast.makeText(this, R.string.net_work_disable, Toast.LENGTH_SHORT).show();
			listView.onRefreshComplete();
		} else {
			// userId comes from the "uid" setting and defaults to "0".
			params.put("userId", Settings.getString("uid", "0", false));
			requestData("u/userTradeList", null, requestCallBack);
		}		
	}
	
	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			Utils.toRightAnim(mContext);
			break;
		case R.id.tv_empty_data_myasset:
			// This is the action that LongDateSellFragment and NoDateSellFragment register for, so
			// a live instance of either re-requests its list.
			Intent broadIntent = new Intent(
					"com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW");
			// The receivers in those fragments check only the action and do not read this extra.
			broadIntent.putExtra("data", 1);
			mContext.sendBroadcast(broadIntent);
			TransactionActivity.this.finish();
			break;
		default:
			break;
		}
	}
	
}
