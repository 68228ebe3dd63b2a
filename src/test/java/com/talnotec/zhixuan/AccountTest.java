/*
 * Drives the account screens through Robolectric against the server replacement shared by
 * AppTestBase: registering with an SMS code, logging in (including a recreated screen and a
 * returning user), and the forgotten-password path that ends in a fresh login. Each step types
 * into fields and clicks, then uses follow to start the screen that the previous one fired, so
 * every step needs the previous screen to have started exactly that activity. Requests answer on
 * other threads and are awaited with waitFor. SMS codes are read back from the server with
 * lastCode. Countdowns are moved on by idling the main looper on virtual time.
 */
package com.talnotec.zhixuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.talnotec.zhixuan.enums.YeMianCome;
import com.talnotec.zhixuan.http.RequestURL;
import com.talnotec.zhixuan.main.activity.AlterPasswordActivity;
import com.talnotec.zhixuan.main.activity.ForgetpasswordActivity;
import com.talnotec.zhixuan.main.activity.LoginActivity;
import com.talnotec.zhixuan.main.activity.RegistActivity;
import com.talnotec.zhixuan.main.activity.ScreenLockActivity;
import com.talnotec.zhixuan.maintemai.activity.WebViewActivity;
import com.talnotec.zhixuan.setting.SettingsActivity;
import com.talnotec.zhixuan.utils.Settings;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Register, login, forgotten login password. */
public class AccountTest extends AppTestBase {

	/** Types number and password on the login screen, taps 登录, waits until the screen hands over. */
	static LoginActivity loginOnScreen(Intent in, String mobile, String password) {
		LoginActivity login = start(LoginActivity.class, in);
		type(login, R.id.et_login_user_phone, mobile);
		type(login, R.id.et_login_user_password, password);
		click(login, R.id.tv_login);
		// isFinishing means the login request succeeded and the screen closed itself. Callers then
		// follow it to the next screen; a refused login makes waitFor time out after 10 s.
		waitFor(login::isFinishing);
		return login;
	}

	@Test
	public void registerWithSmsCodeThenSetGesture() {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.btn_right);
		RegistActivity reg = follow(login, RegistActivity.class);
		// the agreement page
		click(reg, R.id.tv_zhuce_xieyi);
		WebViewActivity agreement = follow(reg, WebViewActivity.class);
		assertEquals("注册服务协议", text(agreement, R.id.title_text));
		assertEquals(RequestURL.ZHUCE_XIEYI, shadowOf((WebView) agreement.findViewById(R.id.wb_h5)).getLastLoadedUrl());
		// the code, and its 60 s countdown on the button
		String mobile = newMobile();
		type(reg, R.id.et_regist_phone_number, mobile);
		click(reg, R.id.tv_regist_code);
		View codeBtn = reg.findViewById(R.id.tv_regist_code);
		// Waiting for the button to become unclickable as well as for the code means the countdown
		// has started, so the first text read is the 60-second one.
		waitFor(() -> server.lastCode(mobile) != null && !codeBtn.isClickable());
		assertEquals("60秒后重新获取", text(reg, R.id.tv_regist_code));
		// idleFor moves the looper's clock 30 s forward, taking the countdown from 60 to 30.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("30秒后重新获取", text(reg, R.id.tv_regist_code));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// After 60 s in all, the countdown ends and the button is usable again.
		assertEquals("重新获取", text(reg, R.id.tv_regist_code));
		assertTrue(codeBtn.isClickable());
		// the checks, then o/regist
		type(reg, R.id.et_regist_code, server.lastCode(mobile));
		type(reg, R.id.et_regist_password, "abcdef");
		// A letters-only password is refused on the screen with update_pwd_notok, before any
		// request is made.
		assertEquals(reg.getString(R.string.update_pwd_notok), toastOf(reg, R.id.tv_regist_btn));
		type(reg, R.id.et_regist_password, "abc12345");
		click(reg, R.id.tv_regist_btn);
		waitFor(reg::isFinishing);
		ScreenLockActivity lock = follow(reg, ScreenLockActivity.class);
		// The lock screen is told that the user came from registration, which makes it show
		// set_password as its tip.
		assertEquals(YeMianCome.ZHUCE.getValue(), lock.getIntent().getIntExtra("comeFrom", 0));
		assertEquals(lock.getString(R.string.set_password), text(lock, R.id.tv_tip));
		assertTrue(Settings.getBoolean("user_is_login", false, true));
		assertFalse(Settings.getString("TOKEN", "", false).isEmpty());
	}

	@Test
	public void loginFirstSetsGestureThenReturnsToSettings() throws Exception {
		String mobile = newMobile();
		register(mobile, "abc12345");
		// The controller is kept, not just the activity, so the screen can be recreated below.
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, from(YeMianCome.SETTINGS)).setup();
		assertEquals("请输入手机号", toastOf(screen.get(), R.id.tv_login));
		type(screen.get(), R.id.et_login_user_phone, mobile);
		// the phone is turned: the screen is made anew and keeps the typed number
		LoginActivity first = screen.recreate().get();
		assertEquals(first.getString(R.string.login_user_password_empty), toastOf(first, R.id.tv_login));
		first = loginOnScreen(from(YeMianCome.SETTINGS), mobile, "abc12345");
		ScreenLockActivity lock = follow(first, ScreenLockActivity.class);
		assertEquals(YeMianCome.SETTINGS.getValue(), lock.getIntent().getIntExtra("comeFrom", 0));
		// mine sends the TOKEN that the login stored; code 200 shows that the stored token works
		// on the server.
		assertEquals(200, mine("u/getUserLoingInfoByTOKEN").getInt("code"));
		// the same user again on this device: the number is filled in, and it returns to settings
		LoginActivity again = start(LoginActivity.class, from(YeMianCome.SETTINGS));
		assertEquals(mobile, text(again, R.id.et_login_user_phone));
		again = loginOnScreen(from(YeMianCome.SETTINGS), mobile, "abc12345");
		// With comeFrom SETTINGS, this second login leads to SettingsActivity rather than the lock
		// screen.
		follow(again, SettingsActivity.class);
	}

	@Test
	public void forgottenPasswordOfSignedUser() throws Exception {
		String mobile = newMobile();
		String token = register(mobile, "abc12345").getString("tokenId");
		// post asserts code 200, so a refused binding fails the test here. The card holder's ID is
		// what the ID-card row asserted below asks for.
		post("u/bundCreditCard", "TOKEN", token, "bankId", "1", "cardNum", "6222020200112233445", "idcardName", "张三",
				"idcardNum", ID);
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.et_login_user_phone, mobile);
		click(login, R.id.tv_forget_pwd);
		// The forget screen is started only after a request answers, so this waits for the started
		// intent before following it.
		ForgetpasswordActivity forget = followWhenStarted(login, ForgetpasswordActivity.class);
		assertEquals(mobile, text(forget, R.id.et_forget_phone_number));
		assertEquals(View.VISIBLE, forget.findViewById(R.id.linearlayout_idcard_forget).getVisibility());
		click(forget, R.id.tv_forget_code);
		waitFor(() -> server.lastCode(mobile) != null && !forget.findViewById(R.id.tv_forget_code).isClickable());
		type(forget, R.id.et_forget_idCard, ID);
		// a refused code stops the countdown: the button stays ready for a new code
		type(forget, R.id.et_foget_code, server.lastCode(mobile).equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", toastOf(forget, R.id.tv_forget_btn));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// After 3 s of virtual time the button still reads regist_code_btn, showing the refused
		// code stopped the countdown.
		assertEquals(forget.getString(R.string.regist_code_btn), text(forget, R.id.tv_forget_code));
		type(forget, R.id.et_foget_code, server.lastCode(mobile));
		click(forget, R.id.tv_forget_btn);
		waitFor(forget::isFinishing);
		AlterPasswordActivity alter = follow(forget, AlterPasswordActivity.class);
		type(alter, R.id.et_password_forget, "new12345");
		type(alter, R.id.et_password_agin_forget, "new12345");
		click(alter, R.id.tv_login_forget);
		waitFor(alter::isFinishing);
		LoginActivity relogin = follow(alter, LoginActivity.class);
		type(relogin, R.id.et_login_user_password, "new12345");
		type(relogin, R.id.et_login_user_phone, mobile);
		click(relogin, R.id.tv_login);
		waitFor(relogin::isFinishing);
		follow(relogin, ScreenLockActivity.class);
	}
}
