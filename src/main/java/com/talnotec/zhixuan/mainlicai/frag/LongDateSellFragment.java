/*
 * Shows a pull-to-refresh list of products fetched from "o/longBowBillList" with orderStatus "0".
 * The list reloads when the user pulls down or when the app-wide refresh broadcast arrives. Both
 * paths write into the inherited params map and share rawCallBack, which clears productList,
 * refills it from the response array and hands it to the adapter. Pulling up sends no request and
 * only posts message 0 to the inherited handler. The receiver registered in initDataAfterOnCreate
 * is unregistered in onDestroy, so the two calls must stay paired.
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
import com.talnotec.zhixuan.mainzhifu.adapter.LongDateSellAdapter;
import com.talnotec.zhixuan.mainzhifu.model.ProductDetailBean;
import com.talnotec.zhixuan.system.BaseFragment;
import com.talnotec.zhixuan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 长期理财
 */
public class LongDateSellFragment extends BaseFragment implements  PullToRefreshBase.OnPullRefreshListener<ListView> {
	
	private LongDateSellAdapter adapter;
	private List<ProductDetailBean> productList = new ArrayList<ProductDetailBean>();
	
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
		// Registered on the hosting activity rather than the fragment, so onDestroy must
		// unregister it on the same activity.
		mActivity.registerReceiver(receiver,
				new IntentFilter("com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW"));
		adapter = new LongDateSellAdapter(mActivity, productList);
		// Utils.initListView returns the view it prepared, and the field is reassigned to that
		// result.
		listView = Utils.initListView(listView, mActivity, screen_width);
		listView.setOnRefreshListener(this);
		listView.setClickable(true);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);
		// Calls initListener afterwards, which currently has an empty body.
		listView.setRefreshing();
		initListener();
	}
	
	private void initListener() {
	}	
	
	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
		// params is shared with the broadcast path, which puts the same "0".
		params.put("orderStatus", "0");		
		// pull_down is inherited state: true on pull-down and false on pull-up; the broadcast path
		// leaves it unchanged.
		pull_down = true;
		requestFirstData("o/longBowBillList", rawCallBack);
	}

	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
		pull_down = false;
		handler.sendEmptyMessage(0);
	}	
	
	private RequestCallBack rawCallBack = new RequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int code, String msg, boolean success) {
			if (success) {
				// Clearing first makes each response replace the list instead of appending, so
				// only one page is ever held.
				productList.clear();
				// Utils.JSonArray calls parse once per object in the array, and its return value,
				// computed with records_of_page, becomes has_more.
				has_more = Utils.JSonArray(jArray, records_of_page, new JsonInterface() {
					@Override
					public void parse(JSONObject obj, final int i) {
						productList.add(ProductDetailBean.parserInfo(obj));
					}
				});
				adapter.refreshData(productList);
			} else {
				// On failure the old productList stays in the adapter and only the message is
				// shown.
				toShow(msg);
			}
			// Sent on success and on failure alike, so the handler runs after every response.
			handler.sendEmptyMessage(0);
		}
	};
	
	// 收到刷新广播时重新请求列表
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			 if (intent.getAction().equals("com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW")) {
				 params.put("orderStatus", "0");
				 // Uses requestData instead of requestFirstData, but the same callback, so the
				 // result replaces the list exactly as a pull-down would.
				 requestData("o/longBowBillList", null, rawCallBack);
			 }
		}		
	};
	
	@Override
    public void onDestroy() {
        mActivity.unregisterReceiver(receiver);
        super.onDestroy();
    }
	
}
