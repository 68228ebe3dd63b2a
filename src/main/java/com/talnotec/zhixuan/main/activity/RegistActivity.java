/*
 * Runs the sign-up screen. The user enters a phone number and requests an SMS verification code,
 * then submits the phone number, code and password together with the codeId returned by the code
 * request. A successful code request starts a 60-second countdown on the send-code button, and
 * isSendSuccess records that the timer exists so it can be cancelled later. A successful
 * registration writes session values to Settings and opens either LoginActivity or
 * ScreenLockActivity, depending on whether a tokenId came back. Both requests fill the inherited
 * params map and then call requestData with their own callback.
 */
package com.talnotec.zhixuan.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.enums.YeMianCome;
import com.talnotec.zhixuan.http.RequestURL;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.maintemai.activity.WebViewActivity;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册Activity
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_regist_phone_number;
	private EditText et_regist_code;
	private TextView tv_regist_code;
	private EditText et_regist_password;
	private TextView tv_regist_btn;
	private TextView tv_zhuce_xieyi;
	private CheckBox cb_zhuce;
	private MyCount mc;
	/**
	 * Set true only after a successful code request, which is also the only place mc is assigned,
	 * so it guards every mc.cancel() against a null timer.
	 */
	private boolean isSendSuccess = false;
	private String mobile;
	/**
	 * Taken from the "RcodeId" field of the send-code response and sent back with the
	 * registration; it stays null if no code was sent on this screen.
	 */
	public String codeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_regist_layout);
		super.onCreate(savedInstanceState);
	}

	/**
	 * requestData获取手机验证码后回调
	 */
	private RequestCallBack requestCallBack = new RequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int code, String msg, boolean success) {
			if (success) {
				// A 60000 ms countdown with 1000 ms ticks, so the button counts down for about a
				// minute. It stays unclickable until onFinish re-enables it, which blocks repeated
				// sends.
				mc = new MyCount(60000, 1000);
				mc.start();
				tv_regist_code.setClickable(false);
				tv_regist_code.setFocusable(false);
				codeId = jData.optString("RcodeId");
				isSendSuccess = true;
			} else {
				// Known server error codes map to localized messages, and any other code shows the
				// server's msg text.
				switch (code) {
				case -20012:
					toShow(R.string.sms_upper);
					break;
				case -20004: // 手机号已注册
					toShow(R.string.phone_registed);
					break;
				case 20001: // 短信发送失败
					toShow(R.string.send_failed);
					break;
				default:
					toShow(msg);
					break;
				}
			}
		}
	};

	/**
	 * requestData注册后回调
	 */
	private RequestCallBack requestCallBackRegist = new RequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int code, String msg, boolean success) {
			if (success) {
				String tokenId = jData.optString("tokenId");
				String userCode = jData.optString("userCode");
				// With no tokenId, the user is sent to log in, with the screen-lock flag set and
				// the login flag false. With a tokenId, the user id and token are saved, any lock
				// is cleared, and ScreenLockActivity opens marked as coming from sign-up.
				if(TextUtils.isEmpty(tokenId)) {
					Settings.setBoolean("screen_lock_is_true", true, false);
					Settings.setBoolean("user_is_login", false, true);
					intent = new Intent(mContext, LoginActivity.class);
					Utils.toLeftAnim(mContext, intent, true);
				} else {
					Settings.setString("user_identity", jData.optString("userId", ""), true);
					Settings.setString("TOKEN", jData.optString("tokenId"), false);
					Settings.setBoolean("user_is_login", true, true);
					// 注册成功保存uid
					Settings.setString("uid", jData.optString("userId", ""), false);
					Settings.setString("user_code", mobile, false);
					Settings.clearLock();
					intent = new Intent(mContext, ScreenLockActivity.class);
					intent.putExtra("comeFrom", YeMianCome.ZHUCE.getValue());
					Utils.toLeftAnim(mContext, intent, true);
				}
				// Runs after either branch, so TOKEN and user_code finally hold the response's
				// tokenId and userCode, replacing the mobile value written just above.
				Settings.setString("TOKEN", tokenId, false);
				Settings.setString("user_code", userCode, false);
			} else {
				switch (code) {
				case -20009:
					toShow(R.string.code_id_wrong);
					break;
				case -20002:
					toShow(R.string.code_timed);
					break;
				case -20001:
					toShow(R.string.code_wrong);
					break;
				default:
					toShow(msg);
					break;
				}
			}
		}
	};

	@Override
	public void initViewAfterOnCreate() {
		et_regist_phone_number = (EditText) findViewById(R.id.et_regist_phone_number);
		et_regist_code = (EditText) findViewById(R.id.et_regist_code);
		tv_regist_code = (TextView) findViewById(R.id.tv_regist_code);
		et_regist_password = (EditText) findViewById(R.id.et_regist_password);
		tv_regist_btn = (TextView) findViewById(R.id.tv_regist_btn);
		tv_zhuce_xieyi = (TextView) findViewById(R.id.tv_zhuce_xieyi);
		cb_zhuce = (CheckBox) findViewById(R.id.cb_zhuce);

		tv_regist_btn.setOnClickListener(this);
		tv_regist_code.setOnClickListener(this);
		tv_zhuce_xieyi.setOnClickListener(this);

		setTitle(R.string.regist_title);
		getLeftBtn().setOnClickListener(this);
		cb_zhuce.setEnabled(true);
		// Enabled but not clickable, so tapping the box does not change its state.
		cb_zhuce.setClickable(false);
	}

	@Override
	public void initDataAfterOnCreate() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_regist_code:
			// Checks are made in order and the first failure shows its message and breaks out. The
			// send-code path checks only emptiness and an 11-character length, not the
			// isAvailableMobilePhone format test.
			if (!Utils.netWorkAvaliable(mContext)) {
				toShow(R.string.net_work_disable);
				break;
			}
			final String phone = et_regist_phone_number.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				toShow(R.string.regist_phone_number_empty);
				break;
			}
			if (phone.length() != 11) {
				toShow(R.string.login_user_name_11);
				break;
			}
			params.put("soyo", "0");
			params.put("mobile", phone);
			requestData("o/sendVerifyCode", null, requestCallBack);
			break;
		case R.id.tv_zhuce_xieyi: // 个人注册协议
			intent = new Intent(mContext, WebViewActivity.class);
			intent.putExtra("comeFrom", YeMianCome.REGIST_XIEYI.getValue());
			intent.putExtra("url", RequestURL.ZHUCE_XIEYI);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.tv_regist_btn:
			// Kept in a field because the registration callback writes it to Settings as
			// user_code.
			mobile = et_regist_phone_number.getText().toString().trim();
			String code = et_regist_code.getText().toString().trim();
			String userPassword = et_regist_password.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				toShow(R.string.regist_phone_number_empty);
				break;
			}
			if (mobile.length() != 11) {
				toShow(R.string.login_user_name_11);
				break;
			}
			if (!Utils.isAvailableMobilePhone(mobile)) {
				toShow(R.string.login_user_name_12);
				break;
			}
			if (TextUtils.isEmpty(code)) {
				toShow(R.string.regist_code_empty);
				break;
			}
			if (TextUtils.isEmpty(userPassword)) {
				toShow(R.string.login_user_password_empty);
				break;
			}
			if (!Utils.isRightPassword(userPassword)) {
				toShow(getString(R.string.update_pwd_notok));
				break;
			}
			params.put("mobile", mobile);
			params.put("userPassword", userPassword);
			params.put("code", code);
			// May be null here if the user typed a code without a successful send on this screen.
			params.put("codeId", codeId);
			requestData("o/regist", getString(R.string.regist_ing), requestCallBackRegist);
			break;
		case R.id.btn_left:
			Utils.hidenSoftInput(mContext, et_regist_phone_number, et_regist_code, et_regist_password);
			// mc exists only after a successful send, hence the flag check before cancelling.
			if (isSendSuccess) {
				mc.cancel();
			}
			Utils.toRightAnim(mContext);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		Utils.hidenSoftInput(mContext, et_regist_phone_number, et_regist_code, et_regist_password);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// A countdown still running must not tick on in a closed screen.
		if (isSendSuccess) {
			mc.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Inner, non-static timer that drives tv_regist_code's countdown text through the outer
	 * activity's views and context.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the "send again" label and makes the button clickable and focusable again,
			// so another code can be requested.
			tv_regist_code.setText(mContext.getResources().getText(R.string.regist_code_again_btn));
			tv_regist_code.setClickable(true);
			tv_regist_code.setFocusable(true);
			tv_regist_code.setBackgroundResource(R.drawable.yanzhengma);
			mc.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59999 ms remaining shows as 59 and the final tick can
			// show 0.
			tv_regist_code.setText(getString(R.string.regist_code_again_time, String.valueOf(millisUntilFinished / 1000)));
			tv_regist_code.setBackgroundResource(R.drawable.yanzhengma);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by a child view hide the keyboard while a view has focus. The
		// method then returns the hide result instead of passing the event to super.
		if (getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
}
