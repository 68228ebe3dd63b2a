/*
 * Runs the second step of a password reset. It reads the code, codeId, mobile and idCard extras
 * from the launching intent and checks the two password fields. It then posts them with the new
 * password to "o/findPwd". On success it clears the stored login flag and opens LoginActivity. On
 * failure it shows a message for a few known server codes.
 */
package com.talnotec.zhixuan.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlterPasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_passWord;
	private EditText et_passWord_agin;
	private TextView tv_login_forget;
	/**
	 * Filled once from the intent extras and sent back unchanged in the reset request, with idCard
	 * sent under the key "sfz".
	 */
	private String code,codeId,mobile,idCard;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_alter_password);
		super.onCreate(savedInstanceState);	
	}

	@Override
	public void initViewAfterOnCreate() {
		setTitle("重置密码");
		getLeftBtn().setOnClickListener(this);
		et_passWord=(EditText) findViewById(R.id.et_password_forget);
		et_passWord_agin=(EditText) findViewById(R.id.et_password_agin_forget);
		tv_login_forget=(TextView) findViewById(R.id.tv_login_forget);
		tv_login_forget.setOnClickListener(this);
	}
	
	
	
	@Override
	public void initDataAfterOnCreate() {
		intent=getIntent();
		Bundle bundle=intent.getExtras();
		// These keys must match the ones ForgetpasswordActivity puts into the bundle it passes on.
		code=bundle.getString("code");
		codeId=bundle.getString("codeId");
		mobile=bundle.getString("mobile");
		idCard=bundle.getString("idCard");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_forget:
			// The checks run in a fixed order: first field empty, second field empty, format, then
			// match. The first one that fails shows its message and returns, so only one message
			// is ever shown.
			if (TextUtils.isEmpty(et_passWord.getText().toString())) {
			toShow(R.string.forget_password_ok_empty);
			return;
			}
			if (TextUtils.isEmpty(et_passWord_agin.getText().toString())) {
				toShow(R.string.forget_password_ok);
				return;
			}
			if(!Utils.isRightPassword(et_passWord.getText().toString())){
				toShow(R.string.update_pwd_notok);
				return;
			}
			// The match check runs after the format check, so a pair like "abc"/"abd" reaches this
			// point only if "abc" passes isRightPassword.
			if (!et_passWord.getText().toString().equals(et_passWord_agin.getText().toString())) {
				toShow(R.string.forget_password_fail);
				return;
			}
			String newPwd=et_passWord.getText().toString();
			params.put("code", code);
			params.put("codeId", codeId);
			params.put("mobile", mobile);
			params.put("newPwd",newPwd);
			params.put("sfz", idCard);
			requestData("o/findPwd", null, requestCallBack);	
			break;
	
		case R.id.btn_left:
			Utils.hidenSoftInput(mContext, et_passWord,et_passWord_agin);
			Utils.toRightAnim(mContext);
			break;
		default:
			break;
		}	
	}
	
	//请求回调
	private RequestCallBack requestCallBack = new RequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int code, String msg, boolean success) {
			if (success) {
				// Clears the stored login flag so the user has to sign in again with the new
				// password.
				Settings.setBoolean("user_is_login",false,true);
				Intent intent=new Intent(mContext,LoginActivity.class);
				Utils.toRightAnim(mContext,intent);
				
			} else {
				// Only these four codes show a message. Any other failure code, such as -20003,
				// returns silently.
				switch (code) {
				case 500:
					toShow(R.string.service_wrong);
					break;
				case -20001:
					toShow(R.string.code_wrong);
					break;
				case -20002:
					toShow(R.string.code_timed);
					break;
				case -20009:
					toShow(R.string.code_id_wrong);
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	protected void onStop() {
		Utils.hidenSoftInput(mContext, et_passWord,et_passWord_agin);
		super.onStop();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While some view has focus, a touch only hides the keyboard and returns that result. The
		// event then never reaches super.onTouchEvent.
		if (getCurrentFocus() != null) {  
		    //隐藏键盘的代码  
		    InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		    return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus()  
		            .getWindowToken(), 0);  
		}  
		return super.onTouchEvent(event);  
	}

}
