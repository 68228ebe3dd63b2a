/*
 * Signs a user in with an 11-digit phone number and password, and also looks up a phone number to
 * start the forgotten-password flow. The launching intent supplies comeFrom plus optional product
 * fields. After a successful login, these decide the next screen: ScreenLockActivity, the calling
 * page or MainActivity. Both network results arrive through the two RequestCallBack fields, which
 * read the typed phone number and write login state to Settings, including the user_code used to
 * prefill the phone box on later launches. The intent field is reused for every navigation, so the
 * launching intent is read only in initDataAfterOnCreate.
 */
package com.talnotec.zhixuan.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.enums.YeMianCome;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.maintemai.activity.ProductDetailActivity;
import com.talnotec.zhixuan.mainzhifu.activity.RepaymentConfirmActivity;
import com.talnotec.zhixuan.setting.SettingsActivity;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	// 输入用户名
	private EditText et_login_user_phone;
	// 输入密码
	private EditText et_login_user_password;
	/**
	 * When true, the title-bar back button is hidden and the hardware back key is swallowed unless
	 * comeFrom is PRODUCT_DETAIL.
	 */
	private boolean isHideLeft = false;
	private TextView tv_login;
	private TextView tv_forget_pwd;

	/**
	 * finId and the fields down to endDate come from the launching intent and are forwarded only
	 * when comeFrom equals PRODUCT_DETAIL.
	 */
	private String finId;
	// 来源页面
	private int comeFrom;
	// 销售数量
	private String sellamount;
	// 销售名称
	private String finname;
	// 产品详情的起投金额
	private String bitLimit;
	// 预期年化利率
	private String finRate;
	// 标签
	private String indexData;
	// 销售截止时间
	private String endDate;

	/**
	 * Set from the inputs on each login tap; the success callback saves userPhone as user_code, so
	 * the saved value is the trimmed text at tap time, not the current box content.
	 */
	private String userPhone;
	private String userPassword;
	/**
	 * Holds the launching intent after initDataAfterOnCreate, then is overwritten by each
	 * navigation intent built in this class.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login_layout);
		super.onCreate(savedInstanceState);
		application.addActivity(this);
	}

	/**
	 * All clickable views share this activity as listener and onClick tells them apart by view id;
	 * a click on the phone box falls through to the default case.
	 */
	@Override
	public void initViewAfterOnCreate() {
		et_login_user_phone = (EditText) findViewById(R.id.et_login_user_phone);
		et_login_user_password = (EditText) findViewById(R.id.et_login_user_password);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		tv_login.setOnClickListener(this);
		tv_forget_pwd.setOnClickListener(this);

		setTitle(R.string.login_title);
		getLeftBtn().setOnClickListener(this);

		getRightBtn("注册").setOnClickListener(this);
		et_login_user_phone.setOnClickListener(this);

	}

	@Override
	public void initDataAfterOnCreate() {
		// comeFrom defaults to 0 when the extra is missing, and isHideLeft defaults to false.
		intent = getIntent();
		finId = intent.getStringExtra("finId");
		comeFrom = intent.getIntExtra("comeFrom", 0);
		sellamount = intent.getStringExtra("sellamount");
		finname = intent.getStringExtra("finname");
		bitLimit = intent.getStringExtra("bitLimit");
		finRate = intent.getStringExtra("finRate");
		indexData = intent.getStringExtra("indexData");
		endDate = intent.getStringExtra("endDate");
		isHideLeft = intent.getBooleanExtra("isHideLeft", false);
		if (isHideLeft) {
			hideLeftBtn();
		}
		// 已保存账号时填入账号并聚焦到密码框
		if (!TextUtils.isEmpty(Settings.getString("user_code", "", false))) {
			et_login_user_phone.setText(Settings.getString("user_code", "",
					false));
			et_login_user_password.setFocusable(true);
			et_login_user_password.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) et_login_user_password
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the down event of the back key is handled here and it is always consumed. From
		// product detail it only plays the right-slide transition without a new intent. From
		// SUOPING, or with isHideLeft set, nothing happens. Otherwise a refresh broadcast with
		// data 0 is sent and MainActivity is brought forward with CLEAR_TOP.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (comeFrom == YeMianCome.PRODUCT_DETAIL.getValue()) {
				Utils.toRightAnim(mContext);
			} else {
				if (comeFrom == YeMianCome.SUOPING.getValue() || isHideLeft) {

				} else {
					Intent broadIntent = new Intent("com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW");
					broadIntent.putExtra("data", 0);
					mContext.sendBroadcast(broadIntent);
					intent = new Intent(mContext, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Utils.toRightAnim(mContext, intent);
				}

			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:// 登录

			// Both inputs are trimmed, so a phone typed with surrounding spaces still passes the
			// 11-character check. The checks stop at the first failure, e.g. an empty phone shows
			// its toast before the password is looked at. Only the length is checked here, not
			// Utils.isAvailableMobilePhone.
			userPhone = et_login_user_phone.getText().toString().trim();
			userPassword = et_login_user_password.getText().toString().trim();

			if (TextUtils.isEmpty(userPhone)) {
				toShow("请输入手机号");
			} else if (userPhone.length() != 11) {
				toShow(R.string.login_user_name_11);
			} else if (TextUtils.isEmpty(userPassword)) {
				toShow(R.string.login_user_password_empty);
			} else {
				// The credentials go into params before requestData posts to o/login with the
				// progress text; the outcome arrives in requestCallBack.
				params.put("username", userPhone);
				params.put("password", userPassword);
				requestData("o/login", mContext.getString(R.string.login_ing), requestCallBack);
			}

			break;
		case R.id.tv_forget_pwd:

			// Validation follows the login checks but adds Utils.isAvailableMobilePhone after the
			// length check, e.g. an 11-character string failing it shows login_user_name_12 and
			// sends no request.
			String user_phone = et_login_user_phone.getText().toString().trim();

			if (TextUtils.isEmpty(user_phone)) {
				Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
			} else {
				if (user_phone.length() != 11) {
					toShow(R.string.login_user_name_11);
				} else {
					if (!Utils.isAvailableMobilePhone(user_phone)) {
						toShow(R.string.login_user_name_12);
					} else {
						// The result, read by requestCallBackUserInfo, decides which variant of
						// ForgetpasswordActivity opens.
						params.put("mobile", user_phone);
						requestData("u/getUserInfoByMobile", null, requestCallBackUserInfo);
					}
				}
			}

			break;
		// 注册
		case R.id.btn_right:
			intent = new Intent(mContext, RegistActivity.class);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.btn_left:// 返回
			Utils.hidenSoftInput(mContext, et_login_user_phone, et_login_user_password);
			// Clears double11dialog before leaving; the success callback also clears it for a
			// returning account from SUOPING or MAKE_MIN.
			Settings.setBoolean("double11dialog", false, true);
			// Unlike the hardware back key, the title back button opens ProductDetailActivity with
			// a fresh intent carrying no product extras. Every other source, including SUOPING and
			// isHideLeft, returns to MainActivity with the data 0 refresh broadcast.
			if (comeFrom == YeMianCome.PRODUCT_DETAIL.getValue()) {
				intent = new Intent(mContext, ProductDetailActivity.class);
				Utils.toRightAnim(mContext, intent);
			} else {
				Intent broadIntent = new Intent("com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW");
				broadIntent.putExtra("data", 0);
				mContext.sendBroadcast(broadIntent);
				intent = new Intent(mContext, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Utils.toRightAnim(mContext, intent);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While any view holds focus, a touch reaching the activity only hides the keyboard and
		// returns that call's result, skipping super.onTouchEvent; without focus the event goes to
		// the base class.
		if (getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			return mInputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onStop() {
		Utils.hidenSoftInput(mContext, et_login_user_phone, et_login_user_password);
		application.addActivity(null);
		super.onStop();
	}

	/**
	 * Handles the o/login result. On success it stores identity, uid, token, login flag and
	 * account, then picks the next screen from comeFrom and the screen-lock settings. On failure
	 * it marks the user logged out and shows the server message.
	 */
	private RequestCallBack requestCallBack = new RequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int code, String msg, boolean success) {
			if (success) {
				global.setNeedRefresh(true);
				// A missing userId is stored as "0" in both user_identity and uid.
				Settings.setString("user_identity", jData.optString("userId", "0"), true);
				// Must run before uid is overwritten below. isFrist is true when no uid was saved
				// yet or a different account signs in, e.g. saved "12" and returned "34" gives
				// true, while the same account gives false.
				boolean isFrist = !Settings.getString("uid", "", false).equals(jData.optString("userId", "0"));
				Settings.setString("uid", jData.optString("userId", "0"), false);
				Settings.setString("TOKEN", jData.optString("tokenId"), false);
				Settings.setBoolean("user_is_login", true, true);
				// 账号
				Settings.setString("user_code", userPhone, false);
				// A new or changed account always goes to ScreenLockActivity. comeFrom is passed
				// on unchanged only for SETTINGS, PRODUCT_DETAIL and MY_ASSET; any other source,
				// e.g. MESSAGE_CENTER, is sent as LOGIN.
				if (isFrist) {
					intent = new Intent(mContext, ScreenLockActivity.class);
					intent.putExtra("comeFrom", comeFrom == YeMianCome.SETTINGS.getValue() ? comeFrom
							: comeFrom == YeMianCome.PRODUCT_DETAIL.getValue() ? comeFrom
									: comeFrom == YeMianCome.MY_ASSET.getValue() ? comeFrom : YeMianCome.LOGIN.getValue());
					if (comeFrom == YeMianCome.PRODUCT_DETAIL.getValue()) {
						intent.putExtra("finId", finId);
						intent.putExtra("sellamount", sellamount);
						intent.putExtra("finname", finname);
						intent.putExtra("bitLimit", bitLimit);
						intent.putExtra("finRate", finRate);// 预期年化利率
						intent.putExtra("indexData", indexData);
						intent.putExtra("endDate", endDate);
					}
					Utils.toLeftAnim(mContext, intent, true);
				} else {
					if (comeFrom == YeMianCome.SUOPING.getValue() ||
							comeFrom == YeMianCome.MAKE_MIN.getValue()) {
						Settings.setBoolean("double11dialog", false, true);
					}
					// For a returning account, the screen-lock flag decides the route. When the
					// flag is set but no pattern string is saved, ScreenLockActivity opens again,
					// this time also passing MESSAGE_CENTER through. When a pattern exists, the
					// chain below routes by source.
					if (Settings.getBoolean("screen_lock_is_true", false, false)) {
						if (TextUtils.isEmpty(Settings.getLockPaternString())) {
							intent = new Intent(mContext, ScreenLockActivity.class);
							intent.putExtra("comeFrom", comeFrom == YeMianCome.SETTINGS.getValue() ? comeFrom
									: comeFrom == YeMianCome.PRODUCT_DETAIL.getValue() ? comeFrom
											: comeFrom == YeMianCome.MY_ASSET.getValue() ? comeFrom
													: comeFrom == YeMianCome.MESSAGE_CENTER.getValue() ? comeFrom
															: YeMianCome.LOGIN.getValue());
							if (comeFrom == YeMianCome.PRODUCT_DETAIL.getValue()) {
								intent.putExtra("finId", finId);
								intent.putExtra("sellamount", sellamount);
								intent.putExtra("finname", finname);
								intent.putExtra("bitLimit", bitLimit);
								intent.putExtra("finRate", finRate);// 预期年化利率
								intent.putExtra("indexData", indexData);

							}
							Utils.toLeftAnim(mContext, intent, true);
						} else {
							// FORGET_PWD still goes through ScreenLockActivity, while the other
							// listed sources reopen their own page. Any unlisted value, including
							// the default 0, returns to MainActivity with CLEAR_TOP.
							if (comeFrom == YeMianCome.FORGET_PWD.getValue()) {// 忘记密码
								intent = new Intent(mContext, ScreenLockActivity.class);
								intent.putExtra("comeFrom", YeMianCome.FORGET_PWD.getValue());
								Utils.toLeftAnim(mContext, intent, true);
							} else if (comeFrom == YeMianCome.SETTINGS.getValue()) {// 设置页面
								intent = new Intent(mContext, SettingsActivity.class);
								Utils.toRightAnim(mContext, intent);
							} else if (comeFrom == YeMianCome.PRODUCT_DETAIL.getValue()) {// 产品详情页面
								intent = new Intent(mContext, RepaymentConfirmActivity.class);
								intent.putExtra("finId", finId);
								intent.putExtra("sellamount", sellamount);
								intent.putExtra("finname", finname);
								intent.putExtra("bitLimit", bitLimit);
								intent.putExtra("finRate", finRate);// 预期年化利率
								intent.putExtra("indexData", indexData);
								Utils.toRightAnim(mContext, intent);
							} else if (comeFrom == YeMianCome.MY_ASSET.getValue()) {// 我的资产页面
								Intent broadIntent = new Intent("com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW");
								broadIntent.putExtra("data", 2);
								mContext.sendBroadcast(broadIntent);
								intent = new Intent(mContext, MainActivity.class);
								Utils.toRightAnim(mContext, intent);
							} else if (comeFrom == YeMianCome.REVISE_PASSWORD.getValue()) {// 用户修改密码
								Intent broadIntent = new Intent("com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW");
								broadIntent.putExtra("data", 0);
								mContext.sendBroadcast(broadIntent);
								intent = new Intent(mContext, MainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								Utils.toRightAnim(mContext, intent);
							} else if (comeFrom == YeMianCome.MESSAGE_CENTER.getValue()) {
								intent = new Intent(mContext, MessageActivity.class);
								Utils.toRightAnim(mContext, intent);
							} else {
								intent = new Intent(mContext, MainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								Utils.toRightAnim(mContext, intent);
							}

						}

					} else {
						// Without the screen-lock flag the same sources are routed with
						// differences: FORGET_PWD is not special-cased and falls to the last
						// branch.
						if (comeFrom == YeMianCome.SETTINGS.getValue()) {// 设置页面
							intent = new Intent(mContext, SettingsActivity.class);
							Utils.toRightAnim(mContext, intent);
						} else if (comeFrom == YeMianCome.PRODUCT_DETAIL.getValue()) {// 产品详情页面
							intent = new Intent(mContext, RepaymentConfirmActivity.class);
							intent.putExtra("finId", finId);
							intent.putExtra("sellamount", sellamount);
							intent.putExtra("finname", finname);
							intent.putExtra("bitLimit", bitLimit);
							intent.putExtra("finRate", finRate);// 预期年化利率
							intent.putExtra("indexData", indexData);
							Utils.toRightAnim(mContext, intent);
						} else if (comeFrom == YeMianCome.MY_ASSET.getValue()) {
							Intent broadIntent = new Intent("com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW");
							broadIntent.putExtra("data", 2);
							mContext.sendBroadcast(broadIntent);
							finish();
						} else if (comeFrom == YeMianCome.MESSAGE_CENTER.getValue()) {
							intent = new Intent(mContext, MessageActivity.class);
							Utils.toLeftAnim(mContext, intent, true);
						} else {
							// REVISE_PASSWORD, FORGET_PWD and every unlisted source land here, and
							// MainActivity starts without CLEAR_TOP.
							Intent broadIntent = new Intent("com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW");
							broadIntent.putExtra("data", 0);
							mContext.sendBroadcast(broadIntent);
							intent = new Intent(mContext, MainActivity.class);
							Utils.toRightAnim(mContext, intent);
						}

					}
				}
			} else {
				Settings.setBoolean("user_is_login", false, true);
				toShow(msg);
			}
		}
	};

	/**
	 * Handles the u/getUserInfoByMobile lookup. isSign "0" opens ForgetpasswordActivity with Buy
	 * false and "1" opens it with Buy true; any other value, or a null jData, opens nothing. The
	 * phone extra is read from the box again, so it is untrimmed.
	 */
	private RequestCallBack requestCallBackUserInfo = new RequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int code, String msg, boolean success) {
			if (success) {
				if (jData != null) {
					String isSign = jData.optString("isSign");
					if (isSign.equals("0")) {// 未签约
						intent = new Intent(mContext, ForgetpasswordActivity.class);
						intent.putExtra("Buy", false);
						intent.putExtra("phone", et_login_user_phone.getText().toString());
						Utils.toLeftAnim(mContext, intent, false);
					}

					if (isSign.equals("1")) { // 已签约
						intent = new Intent(mContext, ForgetpasswordActivity.class);
						intent.putExtra("Buy", true);
						intent.putExtra("phone", et_login_user_phone.getText().toString());
						Utils.toLeftAnim(mContext, intent, false);
					}
				}

			} else {
				// Every failed lookup is reported as an unregistered number; the server's msg is
				// not shown.
				toShow("该手机号未注册");
			}
		}
	};
}
