/*
 * Shows a gesture pad that either records a new unlock pattern or checks the saved one, then sends
 * the user on according to the comeFrom extra. initDataAfterOnCreate reads the extras and sets the
 * tip text and links. onPatternDetected sorts each drawing with Settings.checkPattern into set-up,
 * wrong or right. setPasswordSuccess does the routing once a pattern is saved or accepted. The
 * set-up count and strings, the failure count and comeFrom are shared by these steps and change as
 * the user draws.
 */
package com.talnotec.zhixuan.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.comm.util.Global;
import com.talnotec.zhixuan.dialogs.ConfirmDialog;
import com.talnotec.zhixuan.dialogs.SingleBtnDialog;
import com.talnotec.zhixuan.enums.YeMianCome;
import com.talnotec.zhixuan.interfaces.CallbackInterface;
import com.talnotec.zhixuan.interfaces.ConfirmInterface;
import com.talnotec.zhixuan.mainzhifu.activity.RepaymentConfirmActivity;
import com.talnotec.zhixuan.setting.SettingsActivity;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;
import com.talnotec.zhixuan.views.LockPatternView;

import java.util.List;

/**
 * 手势密码和设置Activity
 */
public class ScreenLockActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * 未设置密码
	 */
	private static final int NOT_SETTING = -1;
	/**
	 * 核对密码失败
	 */
	private static final int CHECK_PASSWORD_FAIL = 0;
	/**
	 * 核对密码成功
	 */
	private static final int CHECK_PASSWORD_OK = 1;
	private String mPSWFirstSetting; // 保存设置的密码
	private String mPSWSecondSetting; // 保存再次设置的密码
	private String mPSWThirdSetting; // 保存第三次设置的密码
	private LockPatternView mLockPatternView;
	private TextView tv_tip,tv_not_set_pwd,tv_forgot_pwd;
	private ImageView user_icon;
	private SingleBtnDialog singleBtnDialog;
	/**
	 * Number of valid drawings (4 or more dots) in the current set-up round: 1 after the first, 2
	 * after the second, when the pattern is saved; reset to 0 when the two drawings differ.
	 */
	private int mSettingCount = 0;
	/**
	 * Wrong drawings of 4 or more dots while verifying; drawings that are too short are not
	 * counted.
	 */
	private int mCheckFailCount = 0;
	/**
	 * YeMianCome value from the launching intent, 0 when absent; set back to 0 after the old
	 * pattern is verified in update mode, so the update branch is not taken again.
	 */
	private int comeFrom = 0;
	/**
	 * Copied from the launching intent only to be passed on to RepaymentConfirmActivity in the
	 * product-detail case.
	 */
	private String finId,sellamount,finname,bitLimit,finRate,indexData;
	private DisplayImageOptions options;
	private ConfirmDialog confirmDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.screen_lock_layout);
		super.onCreate(savedInstanceState);
		application.addActivity(this);
	}

	@Override
	public void initViewAfterOnCreate() {
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		mLockPatternView = (LockPatternView) findViewById(R.id.lpv_lock);
		user_icon = (ImageView) findViewById(R.id.iv_head);
		tv_not_set_pwd = (TextView) findViewById(R.id.tv_not_set_pwd);
		tv_forgot_pwd = (TextView) findViewById(R.id.tv_forgot_pwd);
		
		tv_not_set_pwd.setOnClickListener(this);
		tv_forgot_pwd.setOnClickListener(this);
		
		// Shows the stored head icon, with an empty default when none is saved, using the round
		// display options.
		String iconUri = Settings.getString("user_head_icon","",false);
		options = Global.getOptionsRound(mContext);
		imageLoader.displayImage(iconUri, user_icon, options);
	}
	/**
	 * 退出登录确认
	 */
	private ConfirmInterface confirmInterface = new ConfirmInterface() {

		@Override
		public void operation(boolean confirm) {
			// Logs out by removing the login flag, blanking the token and clearing the pattern;
			// the flags start LoginActivity in a new task so back cannot return here.
			if (confirm) {// 如果确认退出返回登录页面
				Settings.remove(mContext, "user_is_login", true);
				Settings.setString("TOKEN", "", false);
				Settings.clearLock();
				intent = new Intent(mContext, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				Utils.toLeftAnim(mContext, intent, true);
			}
		}
	};
	@Override
	public void initDataAfterOnCreate() {
		singleBtnDialog = new SingleBtnDialog(mContext);
		// 获取传递过来的值
		if (intent != null) {
			comeFrom = intent.getIntExtra("comeFrom", 0);
			finId = intent.getStringExtra("finId");
			sellamount = intent.getStringExtra("sellamount");
			finname = intent.getStringExtra("finname");
			bitLimit = intent.getStringExtra("bitLimit");
			finRate = intent.getStringExtra("finRate");
			indexData = intent.getStringExtra("indexData");
		}
		// 忘记手势密码
		if(comeFrom == YeMianCome.FORGET_PWD.getValue()){
			Settings.clearLock();
		}
		if(comeFrom == YeMianCome.PWD_SWITCH_OFF.getValue()){//关闭手势密码
			tv_tip.setText(getString(R.string.set_password));
			tv_forgot_pwd.setVisibility(View.GONE);
		}
		if(comeFrom == YeMianCome.PWD_SWITCH_NO.getValue()){//校验手势密码
			tv_tip.setText(getString(R.string.input_password));
			tv_forgot_pwd.setVisibility(View.VISIBLE);
			singleBtnDialog.showDialog(getString(R.string.input_pwd),getString(R.string.confirm),null);
		}
		// 如果没有设置过手势密码
		if (TextUtils.isEmpty(Settings.getLockPaternString())) {
			// Only switch-off mode keeps the not-set link; INVISIBLE hides it but keeps its space
			// in the layout.
			if(comeFrom != YeMianCome.PWD_SWITCH_OFF.getValue()){
				tv_not_set_pwd.setVisibility(View.INVISIBLE);
			}
			tv_tip.setText(getString(R.string.set_password));
			tv_forgot_pwd.setVisibility(View.GONE);
			singleBtnDialog.showDialog(getString(R.string.please_input_password),getString(R.string.confirm),null);
		} else {
			tv_not_set_pwd.setVisibility(View.GONE);
			if(comeFrom == YeMianCome.UPDATE_PWD.getValue()){
				tv_tip.setText(getString(R.string.input_old_password));
			}else{
				tv_tip.setText(getString(R.string.input_password));
				tv_forgot_pwd.setVisibility(View.VISIBLE);
			}
		}
		mLockPatternView.setOnPatternListener(onPatternListener);// 为mLockPatternView设置监听器
		
		// Keeps the pad square at nine tenths of the screen width, e.g. 1080 px wide gives 1080 -
		// 108 = 972 px per side.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screen_width - screen_width / 10, screen_width - screen_width / 10);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		mLockPatternView.setLayoutParams(params);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}
	/**
	 * 手势密码设置密码或校验成功
	 */
	private void setPasswordSuccess(){
		// Set for every branch; the lock-off branch below sets it back to false.
		Settings.setBoolean("screen_lock_is_true",true,false);//表示验证成功可进入主界面
		// 忘记手势密码
		if(comeFrom == YeMianCome.FORGET_PWD.getValue()){
			// 刷新主页面数据
			Intent broadIntent=new Intent("com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW");
			broadIntent.putExtra("data", 0);
			mContext.sendBroadcast(broadIntent);
			
			intent = new Intent(mContext,MainActivity.class);
			Utils.toLeftAnim(mContext, intent,true);
		}else if(comeFrom == YeMianCome.UPDATE_PWD.getValue()){ // 修改手势密码
			// The old pattern has been verified, so the pattern is cleared and the next drawing
			// goes down the set-up path as a new one.
			tv_tip.setText(getString(R.string.input_new_password));
			tv_forgot_pwd.setVisibility(View.INVISIBLE);
			Settings.clearLock();
			comeFrom = 0;
		}else if (comeFrom == YeMianCome.LOGIN.getValue()) {// 登录成功跳转到主页面
			Settings.setBoolean("screen_lock_is_true",true,false);
			// 刷新主页面数据
			Intent broadIntent=new Intent("com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW");
			broadIntent.putExtra("data", 0);
			mContext.sendBroadcast(broadIntent);
			
			intent = new Intent(mContext,MainActivity.class);
			Utils.toRightAnim(mContext, intent);
		}else if(comeFrom == YeMianCome.PWD_SWITCH_NO.getValue()){//点击关闭通过手势密码验证
			// Verifying the pattern while turning the lock off deletes it and marks the lock as
			// not passed.
			Settings.clearLock();
			Settings.setBoolean("screen_lock_is_true",false,false);
			Utils.toRightAnim(mContext);
		}else if(comeFrom == YeMianCome.PWD_SWITCH_OFF.getValue()){
			intent = new Intent(mContext, SettingsActivity.class);
			Utils.toRightAnim(mContext, intent);
		}else if(comeFrom == YeMianCome.ZHUCE.getValue()){
			Settings.setBoolean("screen_lock_is_true",true,false);
			//刷新主页面
			Intent broadIntent=new Intent("com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW");
			broadIntent.putExtra("data", 0);
			mContext.sendBroadcast(broadIntent);
			
			intent = new Intent(mContext,MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Utils.toRightAnim(mContext, intent);
		}else if(comeFrom == YeMianCome.PRODUCT_DETAIL.getValue()){
			intent = new Intent(mContext, RepaymentConfirmActivity.class);
			intent.putExtra("finId", finId);
			intent.putExtra("sellamount", sellamount);
			intent.putExtra("finname", finname);
			intent.putExtra("bitLimit", bitLimit);
			intent.putExtra("finRate", finRate);
			intent.putExtra("indexData", indexData);
			Utils.toRightAnim(mContext, intent);
		}else if(comeFrom == YeMianCome.SETTINGS.getValue()){
			intent = new Intent(mContext, SettingsActivity.class);
			Utils.toRightAnim(mContext, intent);
		}else if(comeFrom == YeMianCome.MY_ASSET.getValue()){
			// Unlike the other refresh broadcasts this sends data 2, then just closes this screen
			// instead of starting one.
			Intent broadIntent=new Intent("com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW");
			broadIntent.putExtra("data", 2);
			mContext.sendBroadcast(broadIntent);
			finish();
		}else{
			Utils.toRightAnim(mContext);
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_not_set_pwd://关闭手势密码
			// Leaves without a pattern: the lock flag is set false and nothing is saved.
			Settings.setBoolean("screen_lock_is_true",false,false);
			Utils.toRightAnim(mContext);
			break;
		case R.id.tv_forgot_pwd:
			confirmDialog = new ConfirmDialog(mContext, confirmInterface,true);
			confirmDialog.showDialog(R.string.login_reset_forget_password);
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Closes the forgot-password dialog so it does not outlive the activity's window.
		if(confirmDialog != null){
			confirmDialog.dismiss();
		}
		super.onDestroy();
	}
	/**
	 * 抖动View
	 * 
	 * @param view
	 */
	private void shakeView(View view) {
		Animation cycleAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.shake_anim);
		view.startAnimation(cycleAnim);

	}

	/**
	 * 手势密码错误回调
	 */
	private CallbackInterface sinleConfirm = new CallbackInterface() {

		@Override
		public void operation(boolean confirm) {
			// Same logout as confirmInterface, but also passes FORGET_PWD to LoginActivity; shown
			// after five wrong patterns.
			if (confirm) {// 如果确认退出返回登录页面
				Settings.remove(mContext, "user_is_login", true);
				Settings.setString("TOKEN", "", false);
				Settings.clearLock();
				intent = new Intent(mContext, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("comeFrom", YeMianCome.FORGET_PWD.getValue());
				Utils.toLeftAnim(mContext, intent, true);
			}
		}
	};
	private LockPatternView.OnPatternListener onPatternListener = new LockPatternView.OnPatternListener() {

		@Override
		public void onPatternStart() {
		}

		@Override
		public void onPatternCleared() {
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			// NOT_SETTING means no pattern is saved, so the drawing is treated as set-up;
			// checkPattern is called again for each later branch.
			if (NOT_SETTING == Settings.checkPattern(pattern)) {
				// 手势密码至少连接4个点
				if (pattern.size()<4) {
					tv_tip.setText(getString(R.string.four_point_at_least));
					shakeView(mLockPatternView);
					mLockPatternView.clearPattern();
					return;
				}else{
					mSettingCount++;
					if (mSettingCount == 1) {
						mPSWFirstSetting = Settings.patternToString(pattern);
						tv_tip.setText(getString(R.string.input_password_again)+"(1/2)");
					}else if(mSettingCount == 2){
						mPSWSecondSetting = Settings.patternToString(pattern);
						tv_tip.setText(getString(R.string.input_password_again)+"(2/2)");
					}
				}
				// 如果两次输入不同
				if(!TextUtils.isEmpty(mPSWFirstSetting) && !TextUtils.isEmpty(mPSWSecondSetting) 
						&& !mPSWFirstSetting.equals(mPSWSecondSetting)){
					tv_tip.setText(getString(R.string.twice_password_different));
					mPSWFirstSetting = null;
					mPSWSecondSetting = null;
					mSettingCount = 0;
					shakeView(mLockPatternView);
					mLockPatternView.clearPattern();
					return;
				}else if(!TextUtils.isEmpty(mPSWFirstSetting) 
						&& !TextUtils.isEmpty(mPSWSecondSetting)
						&& !TextUtils.isEmpty(mPSWThirdSetting)
						&& mPSWFirstSetting.equals(mPSWSecondSetting)
						&& !mPSWSecondSetting.equals(mPSWThirdSetting)){
					// 如果第三次与前两次不同
					tv_tip.setText(getString(R.string.three_password_different));
					mPSWFirstSetting = null;
					mPSWSecondSetting = null;
					mPSWThirdSetting = null;
					mSettingCount = 0;
					mLockPatternView.clearPattern();
					shakeView(mLockPatternView);
					return;
				}
				// 两次输入一致，保存手势密码
				if (mSettingCount == 2) {
					// 保存最后画的手势密码
					Settings.saveLockPattern(pattern);
					tv_tip.setText(getString(R.string.set_password_success));
					setPasswordSuccess();
				}
			}else if(Settings.checkPattern(pattern) == CHECK_PASSWORD_FAIL){
				tv_tip.setText(getString(R.string.set_password_fail));
				shakeView(mLockPatternView);
				if(pattern.size() < 4){
					tv_tip.setText(getString(R.string.four_point_at_least));
					shakeView(mLockPatternView);
					mLockPatternView.clearPattern();
					return;
				}
				mCheckFailCount++;
				// The fifth counted failure opens the re-login dialog; before that the tip shows
				// what is left, e.g. 5 - 3 = 2 tries after three failures.
				if(mCheckFailCount == 5){
					toShow(getString(R.string.five_password_fail));
					singleBtnDialog.showDialog(getString(R.string.forget_gesture_password), getString(R.string.login_again), sinleConfirm);
				}else{
					tv_tip.setText(getString(R.string.tip_password_fail,5 - mCheckFailCount));
				}
			}else if(CHECK_PASSWORD_OK == Settings.checkPattern(pattern)){
				tv_tip.setText(getString(R.string.verify_success));
				setPasswordSuccess();
			}
			// Every path that does not return early clears the pad here; the early returns clear
			// it themselves.
			mLockPatternView.clearPattern();
		}
	};
	
	@Override
	protected void onStop() {
		// Passes null to the same call that registered this activity in onCreate.
		application.addActivity(null);
		super.onStop();
	}

}
