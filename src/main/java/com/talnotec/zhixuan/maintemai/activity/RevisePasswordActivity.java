/*
 * Lets a signed-in user change the login password for the mobile number passed in the launching
 * intent. The screen shows that number masked, checks the three password fields locally, then
 * sends the mobile, old and new password to "u/changePWD" through the inherited params map and
 * requestData. On success the stored login flag and token are cleared and LoginActivity is opened;
 * on failure the server message is shown. The soft keyboard is hidden on back, on stop and on a
 * touch while a field has focus.
 */
package com.talnotec.zhixuan.maintemai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.enums.YeMianCome;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.main.activity.LoginActivity;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RevisePasswordActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_zhanghu_revise;
	private EditText et_oldpassword_revise;
	private EditText et_newpassword_revise;
	private EditText et_newagain_revise;
	private TextView tv_submit_revise;
	private String mobile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_revise_password);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		setTitle("修改登录密码");
		getLeftBtn().setOnClickListener(this);
		tv_zhanghu_revise = (TextView) findViewById(R.id.tv_zhanghu_revise);
		et_oldpassword_revise = (EditText) findViewById(R.id.et_oldpassword_revise);
		et_newpassword_revise = (EditText) findViewById(R.id.et_newpassword_revise);
		et_newagain_revise = (EditText) findViewById(R.id.et_newagain_revise);
		tv_submit_revise = (TextView) findViewById(R.id.tv_submit_revise);
		tv_submit_revise.setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		// The "mobile" extra must be present and at least 7 characters long, or the substring
		// calls below throw; for "12345678901" the label reads "123****8901".
		mobile = getIntent().getStringExtra("mobile");
		String seMobile = mobile.substring(0,3)+"****"+mobile.substring(7);
		tv_zhanghu_revise.setText(seMobile);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit_revise:
			final String oldpassword = et_oldpassword_revise.getText().toString().trim();
			final String newpassword = et_newpassword_revise.getText().toString().trim();
			final String newagain = et_newagain_revise.getText().toString().trim();
			// Checks run in a fixed order and stop at the first failure: any blank field, then
			// each password against Utils.isRightPassword, then the two new entries must match
			// exactly after trimming.
			if(TextUtils.isEmpty(oldpassword)||TextUtils.isEmpty(newpassword)||TextUtils.isEmpty(newagain)){
				toShow(R.string.forget_password_ok_empty);
				return;
			}else if((!Utils.isRightPassword(oldpassword))){
				toShow(R.string.update_pwd_notok);//通过正则。密码验证失败
				return;
			}else if((!Utils.isRightPassword(newpassword))){
				toShow(R.string.update_pwd_notok);//通过正则。密码验证失败
				return;
			}else if((!Utils.isRightPassword(newagain))){
				toShow(R.string.update_pwd_notok);//通过正则。密码验证失败
				return;
			}else if(!newpassword.equals(newagain)){
				toShow(R.string.forget_password_fail);
				return;
			}
			// The server's keys differ from the field names: "password" carries the old password
			// and "newPwd" the new one.
			params.put("mobile", mobile);
			params.put("newPwd", newpassword);
			params.put("password", oldpassword);
			requestData("u/changePWD", null, requestCallBack);
			Log.v("--->", "--->"+mobile);
			break;
		case R.id.btn_left:
			Utils.hidenSoftInput(mContext, et_oldpassword_revise, et_newpassword_revise, et_newagain_revise);
			Utils.toRightAnim(this);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStop() {
		Utils.hidenSoftInput(mContext, et_oldpassword_revise, et_newpassword_revise, et_newagain_revise);
		super.onStop();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCurrentFocus() != null){  
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
            // While a view holds focus the touch is consumed and the result is whether the
            // keyboard was actually hidden; only touches with nothing focused reach the default
            // handling.
            return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);  
        }  
        return super.onTouchEvent(event);  
	}
	
	RequestCallBack requestCallBack = new RequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int code, String msg, boolean success) {
			if(success){
				// Clearing the login flag and blanking the token means the next session needs a
				// fresh login with the new password; the extras pass REVISE_PASSWORD as the origin
				// and isHideLeft as true.
				Settings.remove(mContext,"user_is_login", true);
				Settings.setString("TOKEN", "", false);
				intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("comeFrom", YeMianCome.REVISE_PASSWORD.getValue());
				intent.putExtra("isHideLeft", true);
				Utils.toLeftAnim(mContext, intent, true);
			}else{
				toShow(msg);
			}
		}
	};

}
