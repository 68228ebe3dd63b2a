/*
 * Wraps one POST call through AsyncHttpClient: a constructor stores the URL, either ready-made
 * RequestParams or a raw map, a loading message and a RequestCallBack, and doWork checks the
 * network, sends the request and shows a loading dialog between start and finish. Each reply is
 * reduced to code, msg and data and handed to the callback, with data split into object, array or
 * plain string. Non-200 codes then go through requestError, which stores a message readable
 * through getFailInfo or, for 220, opens the shared re-login dialog. Building any instance
 * replaces the re-login dialog held by Global.
 */
package com.talnotec.zhixuan.http;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.comm.util.Global;
import com.talnotec.zhixuan.dialogs.ConfirmDialog;
import com.talnotec.zhixuan.dialogs.LoadingDialog;
import com.talnotec.zhixuan.interfaces.ConfirmInterface;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.main.activity.LoginActivity;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class AsyncRequest {
	protected Global global;
	private LoadingDialog loadingDialog;
	protected AsyncHttpClient client;
	private String action_url;
	private RequestParams requestParams;
	private HashMap<String, String> params;
	private String toastText;
	protected Context mContext;
	private RequestCallBack requestCallBack;
	private boolean hasMore = true;
	// 错误提示类型
	private String failInfo;
	private Intent intent;
	/**
	 * Confirming clears the dialog from Global, marks the user logged out, broadcasts a home-view
	 * action and starts LoginActivity in a fresh task; cancelling does nothing.
	 */
	private ConfirmInterface confirmInterface = new ConfirmInterface() {

		@Override
		public void operation(boolean isConfirm) {
			if (isConfirm) {
				global.setReLoginDialog(null);
				Settings.setBoolean("user_is_login", false, true);
				mContext.sendBroadcast(new Intent(
						"com.rongxin.goodcredit.comm.util.ACTION_HOME_VIEW"));
				Settings.setBoolean("user_is_login", false, true);
				intent = new Intent(mContext, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				mContext.startActivity(intent);
			}
		}

	};

	public AsyncRequest(Context context, String action_url,
			RequestParams requestParams, String toastText,
			RequestCallBack requestCallBack) {
		this.mContext = context;
		client = new AsyncHttpClient();
		loadingDialog = new LoadingDialog(context, client);
		global = Global.getInstance(context);
		this.action_url = action_url;
		this.requestParams = requestParams;
		this.toastText = toastText;
		this.requestCallBack = requestCallBack;
		// Each new request installs a fresh non-cancelable dialog in Global, so the dialog shown
		// for code 220 belongs to the latest instance's context.
		global.setReLoginDialog(new ConfirmDialog(mContext, confirmInterface,
				true));
		global.getReLoginDialog().setCancelable(false);
	}

	/**
	 * Same as the other constructor, but keeps a raw map that doWork merges with common parameters
	 * before sending.
	 */
	public AsyncRequest(Context context, String action_url,
			HashMap<String, String> params, String toastText,
			RequestCallBack requestCallBack) {
		this.mContext = context;
		client = new AsyncHttpClient();
		loadingDialog = new LoadingDialog(context, client);
		global = Global.getInstance(context);
		this.action_url = action_url;
		this.params = params;
		this.toastText = toastText;
		this.requestCallBack = requestCallBack;
		global.setReLoginDialog(new ConfirmDialog(mContext, confirmInterface,
				true));
		global.getReLoginDialog().setCancelable(false);
	}

	/**
	 * 执行后台请求处理
	 */
	public void doWork() {
		// 是否有网络检查
		if (!Utils.netWorkAvaliable(mContext)) {
			// Without a network no request is sent and the callback is never called.
			Toast.makeText(mContext, R.string.network_disable,
					Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams requestParam;
		// Ready-made params are sent as given with a 60-second timeout; otherwise the map goes
		// through Utils.addCommonParams and the client keeps its default timeout.
		if (null != requestParams) {
			requestParam = requestParams;
			client.setTimeout(60000);
		} else {
			requestParam = Utils.addCommonParams(params);
		}

		client.post(mContext, action_url, requestParam,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject response) {
						// A JSON error body is passed on with code -1, while no body gives code
						// -11 with a fixed failure message; success is false either way and
						// setOnFailure may then toast.
						if (response != null) {
							requestCallBack.callBack(response, null, null, -1,
									null, false);
							setOnFailure(throwable);
						} else {
							requestCallBack.callBack(response, null, null, -11,
									"网络请求失败", false);
							setOnFailure(throwable);
						}
						super.onFailure(statusCode, headers, throwable,
								response);
					}

					@Override
					public void onFinish() {
						hideLoading();
						super.onFinish();
					}

					@Override
					public void onStart() {
						showLoading(toastText);
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// These defaults send a null response to the default branch as code -1.
						int code = -1;
						String msg = null;
						String data = null;

						if (response != null) {
							code = response.optInt("code", -1);
							msg = response.optString("msg");
							data = response.optString("data", "");
						}
						switch (code) {
						case 200:
							// optString renders nested JSON as text, so the first character picks
							// the shape: {"code":200,"data":{"id":1}} reaches the object branch,
							// "data":[1] the array branch and "data":"ok" the string branch.
							if (data.startsWith("{")) {
								requestCallBack.callBack(
										response.optJSONObject("data"), null,
										null, code, msg, true);
							} else if (data.startsWith("[")) {
								requestCallBack.callBack(null,
										response.optJSONArray("data"), null,
										code, msg, true);
							} else if (!TextUtils.isEmpty(data)) {
								requestCallBack.callBack(null, null, data,
										code, msg, true);
							} else {
								// A 200 reply with empty or missing data is reported as a failure.
								Toast.makeText(mContext,
										R.string.request_invalid_data,
										Toast.LENGTH_SHORT).show();
								requestCallBack.callBack(response, null, null,
										code, msg, false);

							}

							break;

						default:
							requestCallBack
									.callBack(response, null, null, code, msg, false);
							// The callback runs before requestError, so failInfo is not yet
							// updated while the callback executes.
							requestError(code);
							break;
						}
						super.onSuccess(statusCode, headers, response);
					}
				});

	}

	/**
	 * 处理请求失败
	 * 
	 * @param throwable
	 */
	protected void setOnFailure(Throwable throwable) {
		// Three timeout kinds share one message; throwables of any other type show no toast.
		if (throwable instanceof TimeoutException) {
			Toast.makeText(mContext, R.string.connect_time_out,
					Toast.LENGTH_SHORT).show();
		} else if (throwable instanceof SocketTimeoutException) {
			Toast.makeText(mContext, R.string.connect_time_out,
					Toast.LENGTH_SHORT).show();
		} else if (throwable instanceof ConnectTimeoutException) {
			Toast.makeText(mContext, R.string.connect_time_out,
					Toast.LENGTH_SHORT).show();
		} else if (throwable instanceof ConnectException) {
			Toast.makeText(mContext, R.string.cant_connect_server,
					Toast.LENGTH_SHORT).show();
		} else if (throwable instanceof HttpResponseException) {
			Toast.makeText(mContext, R.string.sever_error, Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * 显示loadingdialog
	 */
	protected void showLoading(String loadingMsg) {
		// Non-empty text is shown in the dialog, the empty string shows the default dialog, and
		// null shows nothing.
		if (null != loadingDialog) {
			if (!TextUtils.isEmpty(loadingMsg)) {
				loadingDialog.showDialog(loadingMsg);
			} else if ("".equals(loadingMsg)) {
				loadingDialog.showDialog();
			}
		}
	}

	/**
	 * 隐藏loadingdialog
	 */
	protected void hideLoading() {
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public String getFailInfo() {
		return failInfo;
	}

	protected void setFailInfo(String failInfo) {
		this.failInfo = failInfo;
	}

	/**
	 * 请求访问服务器出错处理信息
	 */
	protected void requestError(int codeValue) {
		// Known codes store a localized message in failInfo; any other code leaves the previous
		// value in place.
		switch (codeValue) {
		case 300:
			setFailInfo(mContext
					.getString(R.string.error_un_login));
			break;
		case 500:// 系统执行异常
			setFailInfo(mContext
					.getString(R.string.system_error));
			break;
		case 100:// 未获得到token
			setFailInfo(mContext
					.getString(R.string.system_error_no_token));
			break;
		case 400:// 权限验证未通过，操作未授权
			setFailInfo(mContext
					.getString(R.string.system_error_no_Privilege));
			break;
		case 333:
			setFailInfo(mContext
					.getString(R.string.login_timed));
			break;
		case 880:// 根据IMEI未找到相关信息
			setFailInfo(mContext
					.getString(R.string.imei_not_exit));
			break;
		case 888:// 未找到用户
			setFailInfo(mContext
					.getString(R.string.user_not_exit));
			break;
		case 999:// 缺少usernames
			setFailInfo(mContext
					.getString(R.string.username_not_empty));
			break;
		case 220:
			// The dialog is shown only if not already open, so repeated 220 replies do not stack
			// dialogs.
			if (!global.getReLoginDialog().isShowing()) {
				global.getReLoginDialog().showDialog(
						R.string.without_login);
			}
			break;
		default:
			break;
		}

	}

}
