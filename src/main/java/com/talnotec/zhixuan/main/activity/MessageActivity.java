/*
 * Lists the user's messages with pull-to-refresh and lets them select and delete entries. A pull
 * from the top requests the list; requestCallBack rebuilds list and a matching arrayCheck of
 * unchecked flags, hands both to the adapter and then calls u/ReadNewsByUserId. The right button
 * enters selection mode by showing the delete/cancel bar and setting the static visibelCheck,
 * which cancel, a successful delete and onDestroy clear again. Delete asks for confirmation, then
 * sends one request per entry checked in the adapter's static isCheck array.
 */
package com.talnotec.zhixuan.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerel.pullToRefresh.libray.PullToRefreshBase;
import com.rallerel.pullToRefresh.libray.PullToRefreshListView;
import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.adapter.MyMessageAdapter;
import com.talnotec.zhixuan.dialogs.ConfirmDialog;
import com.talnotec.zhixuan.interfaces.ConfirmInterface;
import com.talnotec.zhixuan.interfaces.JsonInterface;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.model.MessageBean;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnPullRefreshListener<ListView> {
	private MyMessageAdapter adapter;
	private List<MessageBean> list = new ArrayList<MessageBean>();
	private ConfirmDialog dialog;
	private int count = 0, isRight = 0;
	private TextView textView_delete, textView_cancel;
	private RelativeLayout layout;
	/**
	 * Position that requestCallBackDelete removes from list on success; set just before each
	 * delete request.
	 */
	private int deleteIndex;
	private boolean isDeleteSuccess;

	/*
	 * 判断all按钮父布局是否可见
	 */
	public static boolean visibelCheck;

	/*
	 * 所有CheckBox初始“未被选中”
	 */
	public boolean[] arrayCheck;

	/**
	 * Clears list only on success, then parses jData's dataList through Utils.JSonArray with
	 * records_of_page; a failed request keeps the old entries. onRefreshComplete also runs after
	 * the branches, so the indicator stops even after a JSONException. The select button appears
	 * only when at least one message is held.
	 */
	RequestCallBack requestCallBack = new RequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray,
				String jStrData, int code, String msg, boolean success) {
			if (success) {
				list.clear();
				if (jData != null) {
					JSONArray array;
					try {
						array = jData.getJSONArray("dataList");
						if (array != null) {
							Utils.JSonArray(array, records_of_page,
									new JsonInterface() {

										@Override
										public void parse(JSONObject jData,
												int index) {
											MessageBean mBean = new MessageBean();
											mBean.parseJson(jData);
											list.add(mBean);
										}
									});
							// One flag per message in list order, so arrayCheck[i] belongs to
							// list.get(i).
							arrayCheck = new boolean[list.size()];
							for (int i = 0; i < list.size(); i++) {
								arrayCheck[i] = false;
							}
							adapter.refreshData(list, arrayCheck);
							listView.onRefreshComplete();
						} else {
							listView.onRefreshComplete();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					listView.onRefreshComplete();
				}

				// Runs after every successful response, including one without data or with a parse
				// error; requestCallBackReaded ignores the result.
				requestData("u/ReadNewsByUserId", null, requestCallBackReaded);
			}
			if (list.size() > 0) {
				getRightBtn("选择").setVisibility(View.VISIBLE);
			}
			listView.onRefreshComplete();
		}
	};
	RequestCallBack requestCallBackDelete = new RequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray,
				String jStrData, int code, String msg, boolean success) {
			// On success this removes the entry at deleteIndex and leaves selection mode. The
			// select button is hidden once the list becomes empty.
			if (success) {
				visibelCheck = false;
				list.remove(deleteIndex);
				isDeleteSuccess = true;
				adapter.refreshData(list, arrayCheck);
				layout.setVisibility(View.GONE);
				if (list.size() == 0) {
					getRightBtn("选择").setVisibility(View.GONE);
				} else {
					getRightBtn("选择").setVisibility(View.VISIBLE);
				}

			} else {
				Toast.makeText(mContext, "遇到未知错误", Toast.LENGTH_SHORT).show();
			}
		}
	};

	RequestCallBack requestCallBackReaded = new RequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray,
				String jStrData, int code, String msg, boolean success) {

		}
	};

	/*
	 * 确定删除选中listView item接口
	 */
	private ConfirmInterface confirmInterface = new ConfirmInterface() {

		@Override
		public void operation(boolean isConfirm) {
			if (isConfirm) {
				// Walks from the last index down. For each entry flagged in
				// MyMessageAdapter.isCheck it puts that entry's mId into params, sets deleteIndex
				// and sends a delete request. Example: with three messages and entries 0 and 2
				// checked, the requests go out for index 2 and then index 0. isCheck needs at
				// least list.size() slots.
				count = list.size();
				for (int i = count - 1; i >= 0; i--) {
					if (MyMessageAdapter.isCheck[i]) {
						if (i < count - 1) {
							arrayCheck[i] = arrayCheck[i + 1];
						}

						params.put("mId", String.valueOf(list.get(i).getmId()));
						deleteIndex = i;
						requestData("u/DelUserNewsByUserId", "",
								requestCallBackDelete);
					}
				}
			}
		}
	};

	/**
	 * The layout is in place before super.onCreate runs the base-class setup.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message);
		super.onCreate(savedInstanceState);
	}

	public void initViewAfterOnCreate() {

		setTitle("消息中心");
		getRightBtn("选择").setOnClickListener(this);
		// The select button starts hidden; requestCallBack shows it once messages arrive.
		getRightBtn("选择").setVisibility(View.GONE);
		getLeftBtn().setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.pllv_message);
		listView.setOnRefreshListener(this);
		layout = (RelativeLayout) findViewById(R.id.rl_delete_cancel_message);
		textView_delete = (TextView) findViewById(R.id.tv_delete_message);
		textView_cancel = (TextView) findViewById(R.id.tv_cancel_message);
		textView_cancel.setOnClickListener(this);
		textView_delete.setOnClickListener(this);

	}

	public void initDataAfterOnCreate() {
		listView = Utils.initListView(listView, this, screen_width);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		adapter = new MyMessageAdapter(mContext, null);
		listView.setAdapter(adapter);
		listView.setRefreshing();
		if (list.size() > 0) {
			getRightBtn("选择").setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_delete_message:
			dialog = new ConfirmDialog(mContext, confirmInterface, false);
			dialog.showDialog(getString(R.string.delete_ok));
			break;
		// Leaves selection mode and unchecks every entry in both arrayCheck and the adapter's
		// isCheck, which need at least list.size() slots each.
		case R.id.tv_cancel_message:
			visibelCheck = false;
			for (int i = 0; i < list.size(); i++) {
				arrayCheck[i] = false;
				MyMessageAdapter.isCheck[i] = false;
			}
			adapter.notifyDataSetChanged();
			layout.setVisibility(View.GONE);
			break;

		case R.id.btn_left:
			Intent broadIntent = new Intent(
					"com.talnotec.zhixuan.comm.util.ACTION_MSG");
			mContext.sendBroadcast(broadIntent);
			finish();
			break;
		case R.id.btn_right:
			visibelCheck = true;
			layout.setVisibility(View.VISIBLE);
			adapter.firstListener(1);
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		// Without a network no request is made, so the indicator is stopped here; otherwise
		// requestCallBack stops it.
		if (!Utils.netWorkAvaliable(this)) {
			Toast.makeText(this, R.string.net_work_disable, Toast.LENGTH_SHORT)
					.show();
			listView.onRefreshComplete();
			return;
		}
		requestData("u/getUserNewsByUserId", "", requestCallBack);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	public interface FirstSingleCallBack {

		public void firstListener(int isFirst);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK return from a started activity reloads the list.
		if (resultCode == Activity.RESULT_OK) {
			listView.setRefreshing();
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// The static flag outlives this instance, so it is reset here and the next message screen
		// does not start in selection mode.
		visibelCheck = false;
	};
}
