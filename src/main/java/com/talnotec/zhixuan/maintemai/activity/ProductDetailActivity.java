/*
 * Shows one financial product chosen by the finId intent extra, and lets the user estimate
 * earnings and start a purchase. Two requests fill the screen: the detail request sets the term,
 * rate, buyer count, amount label and the deleted/full/expired flags, and a second request
 * supplies three page URLs that open in WebViewActivity. The calculator reads finRate and
 * bitLimit, which the detail callback stores. Both buy buttons check the flags and then the stored
 * token. With no token they go straight to login; otherwise requestCallBackToken chooses between
 * the confirm screen and login, passing the same product extras either way. Pulling down repeats
 * both requests.
 */
package com.talnotec.zhixuan.maintemai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rallerel.pullToRefresh.libray.PullToRefreshBase;
import com.rallerel.pullToRefresh.libray.PullToRefreshScrollView;
import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.dialogs.ConfirmDialog;
import com.talnotec.zhixuan.enums.YeMianCome;
import com.talnotec.zhixuan.http.RequestURL;
import com.talnotec.zhixuan.interfaces.ConfirmInterface;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.main.activity.LoginActivity;
import com.talnotec.zhixuan.main.activity.MainActivity;
import com.talnotec.zhixuan.mainzhifu.activity.RepaymentConfirmActivity;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailActivity extends BaseActivity
		implements View.OnClickListener, PullToRefreshBase.OnPullRefreshListener<ScrollView> {
	private ImageView iv_jisuanqi_bottom, iv_jisuanqi_center;
	private TextView tv_qixian, tv_buy_man_num, tv_percent, tv_product_introduce, tv_gongyingshang, tv_zichan_safe,
			tv_money_product;
	private PullToRefreshScrollView scrollview;
	/**
	 * finRate, bitLimit, endDate and indexData are set by requestCallBack and stay null until the
	 * detail response arrives. touzi holds the current calculator input.
	 */
	private String finId, touzi, finRate, bitLimit, endDate, indexData;
	private ConfirmDialog confirmDialog;
	private LinearLayout ll_submit, ll_isVisible_isNo, ll_submit_center;
	private EditText et_caculater_touzi, et_caculater_shoyi;
	private TextView tv_submit, tv_submit_center;
	/**
	 * Reused for every navigation; each branch builds a new Intent into it.
	 */
	private Intent intent;
	/**
	 * Starts at "0", so the purchase extras carry a value even before the detail response.
	 */
	private String sellamount = "0";
	private String url1, url2, url3, finname;
	/**
	 * A value of 1 blocks purchase with the matching message. Each defaults to 0, which allows
	 * purchase.
	 */
	private int isdelete, isfull, isout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_product_detail);
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initViewAfterOnCreate() {
		scrollview = (PullToRefreshScrollView) findViewById(R.id.scrollview);
		confirmDialog = new ConfirmDialog(mContext, confirmInterface, false);
		tv_qixian = (TextView) findViewById(R.id.tv_qixian);
		tv_buy_man_num = (TextView) findViewById(R.id.tv_buy_man_num);
		tv_percent = (TextView) findViewById(R.id.tv_percent);
		tv_product_introduce = (TextView) findViewById(R.id.tv_product_introduce);
		tv_gongyingshang = (TextView) findViewById(R.id.tv_gongyingshang);
		tv_zichan_safe = (TextView) findViewById(R.id.tv_zichan_safe);
		ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
		tv_money_product = (TextView) findViewById(R.id.tv_money_product);
		ll_isVisible_isNo = (LinearLayout) findViewById(R.id.ll_isVisible_isNo);
		ll_submit_center = (LinearLayout) findViewById(R.id.ll_submit_center);
		iv_jisuanqi_bottom = (ImageView) findViewById(R.id.jisuanqi_bottom);
		iv_jisuanqi_center = (ImageView) findViewById(R.id.jisuanqi_center);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		et_caculater_touzi = (EditText) findViewById(R.id.et_caculater_touzi);
		et_caculater_shoyi = (EditText) findViewById(R.id.et_caculater_shoyi);
		tv_submit_center = (TextView) findViewById(R.id.tv_submit_center);

		iv_jisuanqi_bottom.setOnClickListener(this);
		iv_jisuanqi_center.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		getLeftBtn().setOnClickListener(this);
		ll_submit.setOnClickListener(this);
		tv_product_introduce.setOnClickListener(this);
		tv_gongyingshang.setOnClickListener(this);
		tv_zichan_safe.setOnClickListener(this);
		scrollview.setOnRefreshListener(this);
		tv_submit_center.setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		intent = getIntent();
		finId = intent.getStringExtra("finId");
		// finId goes into the shared params before both requests are sent. The detail result
		// arrives in requestCallBack and the URL result in requestSpecialCallBack.
		params.put("finId", finId);
		requestData("o/getSingleProfit", "", requestCallBack);
		requestSpecialData(RequestURL.MAKE_FIN_H5_PAGE, "", requestSpecialCallBack);
		et_caculater_touzi.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The amount is re-read on every change. A length of 7 or more, such as 1000000,
				// is rejected, so the largest whole amount accepted is 999999.
				touzi = et_caculater_touzi.getText().toString().trim();
				if (touzi.length() >= 7) {
					toShow("您输入的金额不正确，请重新输入");
					// Clearing the text fires this listener again at once. That nested call sets
					// touzi to "" and the result to 0.00, so when control returns here touzi is
					// empty and the else branch runs.
					et_caculater_touzi.setText("");
					et_caculater_shoyi.setText("0.00");
				}
				// Example: finRate 5.00, bitLimit 30 and 1000 entered give 150000 / 36500 =
				// 4.1095…, which is shown as 4.10.
				if (!TextUtils.isEmpty(touzi)) {
					// rate% / 365 × days × amount, computed exactly and cut to two decimals, never rounded
					BigDecimal shouyi = new BigDecimal(finRate).multiply(new BigDecimal(bitLimit))
							.multiply(new BigDecimal(touzi)).divide(BigDecimal.valueOf(36500), 2, RoundingMode.DOWN);
					et_caculater_shoyi.setText(shouyi.toPlainString());
				} else {
					et_caculater_shoyi.setText("0.00");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	RequestCallBack requestCallBack = new RequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int code, String msg,
				boolean success) {

			if (success) {
				if (jData != null) {
					// On success the refresh indicator is ended only when a body came back; a
					// failure ends it in the else branch.
					scrollview.onRefreshComplete();
					/* jData解析 */

					finname = jData.optString("finname", "0");
					setTitle(finname);
					bitLimit = jData.optString("bitLimit", "0");
					tv_qixian.setText(bitLimit + "天");
					tv_buy_man_num.setText(jData.optString("upedbuyer", "0") + "人");
					finRate = jData.optString("finRate", "0.00");
					tv_percent.setText(finRate);
					sellamount = jData.optString("sellamount", "0");
					// optInt returns 0 for a missing flag, so an absent flag never blocks
					// purchase.
					isdelete = jData.optInt("isdelete");
					isfull = jData.optInt("isfull");
					isout = jData.optInt("isout");
					endDate = jData.optString("endDate");
					indexData = jData.optString("indexData", "1");

					// indexData "1" shows the 100 label; any other value shows the 1000 label.
					if (indexData.equals("1"))
						tv_money_product.setText("100元");
					else
						tv_money_product.setText("1000元");
				}
			} else {
				toShow(msg);
				scrollview.onRefreshComplete();
			}
		}
	};

	private RequestCallBack requestSpecialCallBack = new RequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int code, String msg,
				boolean success) {

			if (success) {
				if (jData != null) {
					/* jData解析 */
					url1 = jData.optString("url1", "");
					url2 = jData.optString("url2", "");
					url3 = jData.optString("url3", "");
				}
			} else {
				toShow(msg);
				scrollview.onRefreshComplete();
			}
		}
	};

	RequestCallBack requestCallBackToken = new RequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int code, String msg,
				boolean success) {

			// Success here means the stored token was accepted. Both branches pass the same
			// product extras, with an empty bitLimit replaced by "0" and an empty indexData by
			// "1".
			if (success) {
				// 跳转参数 id 和购买份额
				intent = new Intent(mContext, RepaymentConfirmActivity.class);
				intent.putExtra("finId", finId);
				intent.putExtra("sellamount", sellamount);
				intent.putExtra("finname", finname);
				intent.putExtra("bitLimit", TextUtils.isEmpty(bitLimit) ? "0" : bitLimit);
				intent.putExtra("finRate", finRate);
				intent.putExtra("comeFrom", YeMianCome.PRODUCT_DETAIL.getValue());
				intent.putExtra("indexData", TextUtils.isEmpty(indexData) ? "1" : indexData);
				Utils.toLeftAnim(mContext, intent, false);
			} else {
				// A rejected token marks the user as logged out before the login screen opens.
				Settings.setBoolean("user_is_login", false, true);
				intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("finId", finId);
				intent.putExtra("sellamount", sellamount);
				intent.putExtra("finname", finname);
				intent.putExtra("bitLimit", TextUtils.isEmpty(bitLimit) ? "0" : bitLimit);
				intent.putExtra("finRate", finRate);
				intent.putExtra("comeFrom", YeMianCome.PRODUCT_DETAIL.getValue());
				intent.putExtra("indexData", TextUtils.isEmpty(indexData) ? "1" : indexData);
				Utils.toLeftAnim(mContext, intent, false);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The two calculator icons swap layouts. The bottom one hides ll_isVisible_isNo and
		// ll_submit and shows ll_submit_center; the center one does the reverse, so only one
		// submit bar is visible at a time.
		case R.id.jisuanqi_bottom:
			ll_isVisible_isNo.setVisibility(View.GONE);
			ll_submit_center.setVisibility(View.VISIBLE);
			ll_submit.setVisibility(View.GONE);
			break;
		case R.id.jisuanqi_center:
			ll_isVisible_isNo.setVisibility(View.VISIBLE);
			ll_submit_center.setVisibility(View.GONE);
			ll_submit.setVisibility(View.VISIBLE);
			break;

		case R.id.tv_submit_center:
			// The flags are checked in the order deleted, full, expired, and only the first match
			// is reported. With isfull and isout both 1, only the full message shows.
			if (isdelete == 1) {
				toShow("当前标已经删除，不能购买");
			} else if (isfull == 1) {
				toShow("当前标已经满标，不能购买");
			} else if (isout == 1) {
				toShow("当前标已经过期 ，不能购买");
			} else {
				// An empty stored token skips the check request: the login flag is cleared and
				// login opens directly.
				if (TextUtils.isEmpty(Settings.getString("TOKEN", "", false))) {
					// 重新登录
					Settings.setBoolean("user_is_login", false, true);
					intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("finId", finId);
					intent.putExtra("sellamount", sellamount);
					intent.putExtra("finname", finname);
					intent.putExtra("bitLimit", TextUtils.isEmpty(bitLimit) ? "0" : bitLimit);
					intent.putExtra("finRate", finRate);
					intent.putExtra("comeFrom", YeMianCome.PRODUCT_DETAIL.getValue());
					intent.putExtra("indexData", TextUtils.isEmpty(indexData) ? "1" : indexData);
					Utils.toLeftAnim(mContext, intent, false);
				} else {
					// 校验登录状态
					requestData("u/getUserLoingInfoByTOKEN", "", requestCallBackToken);
				}
			}
			break;
		case R.id.tv_product_introduce:
			intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("comeFrom", YeMianCome.PRODUCT_INTRODUCE.getValue());
			intent.putExtra("url", url1);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.tv_gongyingshang:
			intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("comeFrom", YeMianCome.GONGYINGSHANG.getValue());
			intent.putExtra("url", url2);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.tv_zichan_safe:
			intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("comeFrom", YeMianCome.ZICHAN_SAFE.getValue());
			intent.putExtra("url", url3);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.tv_submit:
			// Unlike the center button, this one first reports an empty finId as sold out, and its
			// login path also passes endDate.
			if (TextUtils.isEmpty(finId)) {
				toShow("已售罄");
			} else {
				if (isdelete == 1) {
					toShow("当前标已经删除，不能购买");
				} else if (isfull == 1) {
					toShow("当前标已经满标，不能购买");
				} else if (isout == 1) {
					toShow("当前标已经过期 ，不能购买");
				} else {
					if (TextUtils.isEmpty(Settings.getString("TOKEN", "", false))) {
						// 重新登录
						Settings.setBoolean("user_is_login", false, true);
						intent = new Intent(mContext, LoginActivity.class);
						intent.putExtra("finId", finId);
						intent.putExtra("sellamount", sellamount);
						intent.putExtra("finname", finname);
						intent.putExtra("bitLimit", TextUtils.isEmpty(bitLimit) ? "0" : bitLimit);
						intent.putExtra("finRate", finRate);
						intent.putExtra("comeFrom", YeMianCome.PRODUCT_DETAIL.getValue());
						intent.putExtra("indexData", TextUtils.isEmpty(indexData) ? "1" : indexData);
						intent.putExtra("endDate", endDate);
						Utils.toLeftAnim(mContext, intent, false);
					} else {
						// 校验登录状态
						requestData("u/getUserLoingInfoByTOKEN", "", requestCallBackToken);
					}
				}
			}
			break;
		// The keyboard is hidden before the back animation starts.
		case R.id.btn_left:
			Utils.hidenSoftInput(mContext, et_caculater_touzi, et_caculater_shoyi);
			Utils.toRightAnim(mContext);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// pull_down is set before both requests are sent again.
		pull_down = true;
		requestData("o/getSingleProfit", "", requestCallBack);
		requestSpecialData(RequestURL.MAKE_FIN_H5_PAGE, "", requestSpecialCallBack);
		// With no network the indicator is ended here at once instead of waiting for a callback.
		if (!Utils.netWorkAvaliable(mContext)) {
			scrollview.onRefreshComplete();
		}
	}

	/**
	 * Pulling up has no action.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
	
	}

	private ConfirmInterface confirmInterface = new ConfirmInterface() {
		// A false result leaves the screen as it is.
		@Override
		public void operation(boolean result) {
			// result为true:点击"确定"
			if (result) {
				intent = new Intent(mContext, MainActivity.class);
				Utils.toRightAnim(mContext, intent);
			}
		}
	};
	
	@Override
	protected void onStop() {
		// Hides the keyboard for both calculator fields whenever the screen stops.
		Utils.hidenSoftInput(mContext, et_caculater_touzi, et_caculater_shoyi);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Ends any running refresh indicator before the activity is destroyed.
		scrollview.onRefreshComplete();
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While any view has focus, a touch that reaches the activity hides the keyboard and
		// returns that result without calling super. Only touches with nothing focused get the
		// default handling.
		if (getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
	
}
