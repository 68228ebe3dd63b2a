/*
 * Shows a pull-to-refresh product list from "o/actBowBillList", with the same wiring as the
 * long-term list. Pull-down sets startPage "0", while the refresh broadcast sets orderStatus "0"
 * and re-requests. Both paths end in rawCallBack, which rebuilds list and derives has_more from
 * its size. Pulling up only posts handler message 0. The receiver is registered in
 * initDataAfterOnCreate and unregistered in onDestroy.
 */
package com.talnotec.zhixuan.mainlicai.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.rallerel.pullToRefresh.libray.PullToRefreshBase;
import com.rallerel.pullToRefresh.libray.PullToRefreshListView;
import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.interfaces.JsonInterface;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.mainzhifu.adapter.NoDateSellAdapter;
import com.talnotec.zhixuan.mainzhifu.model.ProductDetailBean;
import com.talnotec.zhixuan.system.BaseFragment;
import com.talnotec.zhixuan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoDateSellFragment extends BaseFragment implements PullToRefreshBase.OnPullRefreshListener<ListView> {

	private int page = 0;
	private List<ProductDetailBean> list = new ArrayList<ProductDetailBean>();
	private NoDateSellAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContenLayout(R.layout.pulltorefresh_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		listView = (PullToRefreshListView) contentView.findViewById(R.id.refresh_list);
	}

	@Override
	public void initDataAfterOnCreate() {
		mActivity.registerReceiver(receiver,
				new IntentFilter("com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW"));
		listView = Utils.initListView(listView, mActivity, screen_width);
		// Created without a list; rawCallBack supplies the data through refreshData.
		adapter = new NoDateSellAdapter(mActivity);
		listView.setOnRefreshListener(this);
		listView.setClickable(true);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setRefreshing();
		listView.setAdapter(adapter);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pull_down = true;
		// Keys written into params persist, so the broadcast path sends whatever startPage was
		// last set here, plus its own orderStatus.
		params.put("startPage", "0");
		requestFirstData("o/actBowBillList", rawCallBack);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pull_down = false;
		handler.sendEmptyMessage(0);
	}

	// 收到刷新广播时重新请求列表
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW")) {
				// Writes orderStatus rather than the startPage key used on pull-down.
				params.put("orderStatus", "0");
				
				requestData("o/actBowBillList", null, rawCallBack);
			}
		}
	};

	private RequestCallBack rawCallBack = new RequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int code, String msg, boolean success) {
			if (success) {
				// Each response replaces the list contents; pages are never accumulated.
				list.clear();
				Utils.JSonArray(jArray, records_of_page, new JsonInterface() {
					@Override
					public void parse(JSONObject obj, final int i) {
						list.add(ProductDetailBean.parserInfo(obj));
					}
				});
				// has_more is true when the count is a multiple of the page size. If
				// records_of_page were 10, then 10 items give true and 7 give false. An empty
				// result also gives true, because 0 % 10 == 0.
				has_more = list.size()%records_of_page == 0 ;
				adapter.refreshData(list);
			}
			handler.sendEmptyMessage(0);
		}
	};

	@Override
    public void onDestroy() {
        mActivity.unregisterReceiver(receiver);
        super.onDestroy();
    }
	
}
