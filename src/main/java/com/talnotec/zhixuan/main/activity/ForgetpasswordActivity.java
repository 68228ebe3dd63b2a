/*
 * Runs the first step of a password reset. The user enters a phone number, and an ID number when
 * launched with "Buy" true, then requests an SMS code through "o/sendVerifyCode". A successful
 * send stores the returned codeId and starts a 60-second countdown that locks the send button. On
 * submit, the Buy path first calls "o/CheckUserExist" and then "o/checkCode"; the other path calls
 * "o/checkCode" directly. When the code passes, the entered code, codeId, mobile and idCard go to
 * AlterPasswordActivity, so a code must be sent before submitting or an empty codeId is posted.
 */
package com.talnotec.zhixuan.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.dialogs.ConfirmDialog;
import com.talnotec.zhixuan.interfaces.ConfirmInterface;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgetpasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_forget_idCard, et_forget_phone_number, et_foget_code;
	private TextView tv_forget_code, tv_forget_btn;
	private Intent intent;
	private MyCount myCount;
	/**
	 * Both stay "" until a send-code response sets them from its "RcodeId" and "userId" fields.
	 */
	public String codeId = "",userId="";
	/**
	 * Values handed to AlterPasswordActivity. idCard is filled only on the isBuy path, so it is ""
	 * otherwise.
	 */
	public String inCode = "", mobileNumber = "", idCard = "";
	String appMetaData = "";
	private ConfirmDialog confirmDialog;
	private LinearLayout linearlayout_idcard_forget;
	/**
	 * Taken from the "Buy" extra, which defaults to false. It shows or hides the ID row and
	 * decides whether submit goes through the user-existence check.
	 */
	private boolean isBuy;
	private String phoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forgetpassword);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		setTitle("忘记密码");
		linearlayout_idcard_forget = (LinearLayout) findViewById(R.id.linearlayout_idcard_forget);
		et_forget_idCard = (EditText) findViewById(R.id.et_forget_idCard);
		et_forget_phone_number = (EditText) findViewById(R.id.et_forget_phone_number);
		et_foget_code = (EditText) findViewById(R.id.et_foget_code);
		tv_forget_code = (TextView) findViewById(R.id.tv_forget_code);
		tv_forget_btn = (TextView) findViewById(R.id.tv_forget_btn);
		tv_forget_btn.setOnClickListener(this);
		tv_forget_code.setOnClickListener(this);
		getLeftBtn().setOnClickListener(this);
		intent=getIntent();
		isBuy=intent.getBooleanExtra("Buy", false);
		// Prefilled into the phone field in initDataAfterOnCreate. A missing extra is null, and
		// setText(null) shows an empty field.
		phoneNum=intent.getStringExtra("phone");
		if (isBuy) {
			linearlayout_idcard_forget.setVisibility(View.VISIBLE);
		} else {
			linearlayout_idcard_forget.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void initDataAfterOnCreate() {
		appMetaData = Utils.getAppMetaData(mContext, "UMENG_CHANNEL");
		confirmDialog = new ConfirmDialog(mContext, confirmInterface,true);
		et_forget_phone_number.setText(phoneNum);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forget_code:
			if (TextUtils.isEmpty(et_forget_phone_number.getText().toString())) {
				toShow(R.string.forget_phone_number_empty);
				return;
			}
			// The length check comes before isAvailableMobilePhone so a wrong length gets its own
			// message. For example, 10 digits shows login_user_name_11.
			if (et_forget_phone_number.getText().toString().length()!=11) {
				toShow(R.string.login_user_name_11);
				return;
			}
			if(!Utils.isAvailableMobilePhone(et_forget_phone_number.getText().toString())){
				toShow(R.string.login_user_name_12);
				return;
			}
			params.put("mobile", et_forget_phone_number.getText().toString());
			params.put("soyo","1");
			requestData("o/sendVerifyCode", null, requestCallBack);
			break;
		case R.id.tv_forget_btn:
			// The ID checks run before the phone checks, so an empty ID is reported even when the
			// phone field is also empty.
			if (isBuy) {
				idCard = et_forget_idCard.getText().toString();
				if (TextUtils.isEmpty(idCard)) {
					toShow(R.string.forget_idCard_empty);
					return;
				}
				if (!Utils.isAvailableIDCard(idCard)) {
					toShow(R.string.forget_idCard_error);
					return;
				}
			}
			if (TextUtils.isEmpty(et_forget_phone_number.getText().toString())) {
				toShow(R.string.forget_phone_number_empty);
				return;
			}
			if (et_forget_phone_number.getText().toString().length()!=11) {
				toShow(R.string.login_user_name_11);
				return;
			}
			if (TextUtils.isEmpty(et_foget_code.getText().toString())) {
				toShow(R.string.forget_code_empty);
				return;
			}
			if (isBuy) {
				idCard = et_forget_idCard.getText().toString().trim();
				mobileNumber = et_forget_phone_number.getText().toString().trim();
				params.put("mobile", mobileNumber);
				params.put("sfz", idCard);
				// On this path the code check is deferred to requestCallBack_userExist, so the two
				// requests run one after the other.
				requestData("o/CheckUserExist", "", requestCallBack_userExist);
			} else {
				// Captured now because requestCallBackCheckCode reads inCode and mobileNumber only
				// when the response arrives.
				inCode = et_foget_code.getText().toString();
				mobileNumber = et_forget_phone_number.getText().toString();
				params.put("codeId", codeId);
				params.put("code", et_foget_code.getText().toString());
				requestData("o/checkCode", null, requestCallBackCheckCode);
			}
			break;
		case R.id.btn_left:
			Utils.hidenSoftInput(mContext, et_forget_idCard,et_forget_phone_number,et_foget_code);
			Utils.toRightAnim(mContext);
			break;
		default:
			break;
		}
	}
	// 请求回调
	private RequestCallBack requestCallBack = new RequestCallBack() {
		@SuppressWarnings("deprecation")
		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int code, String msg, boolean success) {
			if (success) {
				// Counts down 60000 ms, ticking every 1000 ms. onTick shows the whole seconds
				// left, so 42500 ms left shows "42".
				myCount = new MyCount(60000, 1000);
				myCount.start();
				// The button stays locked until onFinish runs or a failed code check unlocks it.
				tv_forget_code.setClickable(false);
				tv_forget_code.setFocusable(false);
				// optString gives "" when a key is missing, which would leave codeId empty for the
				// later check.
				codeId=jData.optString("RcodeId");
				userId=jData.optString("userId");
			} else {
				// Unlisted codes fall back to the server's msg, unlike the reset screen, which
				// stays silent.
				switch (code) {
				case 20001:
					toShow(R.string.send_failed);
					break;
				case 20008:
					toShow(R.string.phone_registed2);
					break;
				case -20012:
					toShow(R.string.sms_upper);
					break;
				case -20004:
					toShow(R.string.phone_registed);
					break;
				default:
					toShow(msg);
					break;
				}
			}
		}
	};

	// 倒计时
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onFinish() {
			// After a countdown the label switches to the "again" text, not the original send
			// text.
			tv_forget_code.setText(mContext.getResources().getText(R.string.forget_code_again_btn));
			tv_forget_code.setClickable(true);
			tv_forget_code.setFocusable(true);
			myCount.cancel();

		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv_forget_code.setText(getString(R.string.regist_code_again_time, String.valueOf(millisUntilFinished / 1000)));
		}
	}

	RequestCallBack requestCallBack_userExist = new RequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int code, String msg, boolean success) {
			if (success) {
				// The fields are read again at response time, so any edits made while the
				// existence check was pending are what get sent.
				inCode = et_foget_code.getText().toString();
				mobileNumber = et_forget_phone_number.getText().toString();
					params.put("codeId", codeId);
					params.put("code", et_foget_code.getText().toString());
					requestData("o/checkCode", null, requestCallBackCheckCode);
			} else {
				toShow(msg);
			}
		}
	};

	private RequestCallBack requestCallBackCheckCode = new RequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int code, String msg, boolean success) {
			if (success) {		
				// These bundle keys are the ones AlterPasswordActivity reads in
				// initDataAfterOnCreate.
				intent = new Intent(mContext, AlterPasswordActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("code", inCode);
				bundle.putString("codeId", codeId);
				bundle.putString("mobile", mobileNumber);
				bundle.putString("idCard", idCard);
				intent.putExtras(bundle);
				Utils.toRightAnim(mContext,intent);
			} else {
				toShow(msg);
				// A failed check stops the countdown and re-enables the code button so a new code can be requested.
				if (myCount != null) myCount.cancel();
				// Restores the original send label rather than the "again" label that onFinish
				// shows.
				tv_forget_code.setText(mContext.getResources().getText(R.string.regist_code_btn));
				tv_forget_code.setClickable(true);
				tv_forget_code.setFocusable(true);
			} 
		}
	};

	private ConfirmInterface confirmInterface = new ConfirmInterface() {

		@Override
		public void operation(boolean result) {
			// Only a positive result acts: it clears the login flag and opens LoginActivity. A
			// false result leaves the screen unchanged.
			if (result) {
				Settings.setBoolean("user_is_login",false,true);
				intent = new Intent(mContext, LoginActivity.class);
				Utils.toLeftAnim(mContext,intent,true);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// A countdown still running must not tick on in a closed screen.
		if (myCount != null) myCount.cancel();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Hides the keyboard for all three inputs whenever the screen stops, including when it
		// moves on to the next screen.
		Utils.hidenSoftInput(mContext, et_forget_idCard,et_forget_phone_number,et_foget_code);
		super.onStop();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a view has focus, the touch is used only to hide the keyboard and is not passed to
		// super.onTouchEvent.
		if (getCurrentFocus() != null) {  
		    //隐藏键盘的代码  
		    InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		    return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()  
		            .getWindowToken(), 0);  
		}  
		return super.onTouchEvent(event);  
	}
	
}
