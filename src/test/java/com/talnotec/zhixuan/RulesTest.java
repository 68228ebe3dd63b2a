package com.talnotec.zhixuan;

import static com.talnotec.zhixuan.AccountTest.loginOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talnotec.zhixuan.enums.YeMianCome;
import com.talnotec.zhixuan.main.activity.AlterPasswordActivity;
import com.talnotec.zhixuan.main.activity.ForgetpasswordActivity;
import com.talnotec.zhixuan.main.activity.LoginActivity;
import com.talnotec.zhixuan.main.activity.MainActivity;
import com.talnotec.zhixuan.main.activity.MessageActivity;
import com.talnotec.zhixuan.main.activity.RegistActivity;
import com.talnotec.zhixuan.main.activity.ScreenLockActivity;
import com.talnotec.zhixuan.mainzhifu.activity.RepaymentConfirmActivity;
import com.talnotec.zhixuan.utils.Settings;

import org.junit.Test;

/** The rules that register, login and the forgotten password rest on: input rules, login routing, the server's failure codes on screen. */
public class RulesTest extends AppTestBase {

	private static final String PWD = "abc12345";

	/** Phone rule (Utils.isAvailableMobilePhone) as the register button applies it. */
	@Test
	public void phoneRule() {
		RegistActivity reg = start(RegistActivity.class, null);
		for (String phone : new String[] { "23912345678", "1391234567a", "13912345678" }) {
			type(reg, R.id.et_regist_phone_number, phone);
			assertEquals(phone, reg.getString(phone.equals("13912345678") ? R.string.regist_code_empty
					: R.string.login_user_name_12), toastOf(reg, R.id.tv_regist_btn));
		}
	}

	/** ID-card rule (15 digits, or 18 with a valid check digit) on the forgotten-password screen. */
	@Test
	public void idCardRule() {
		ForgetpasswordActivity forget = start(ForgetpasswordActivity.class,
				new Intent().putExtra("Buy", true).putExtra("phone", "13912345678"));
		String[] good = { "110105194912310", "11010519491231002X", "440304199001011233" };
		String[] bad = { "11010519491231A", "1101051949123100", "11010519491231002", "440304199001011234",
				"1101051949123100X2" };
		for (String[] ids : new String[][] { good, bad }) {
			for (String id : ids) {
				type(forget, R.id.et_forget_idCard, id);
				assertEquals(id, forget.getString(ids == good ? R.string.forget_code_empty : R.string.forget_idCard_error),
						toastOf(forget, R.id.tv_forget_btn));
			}
		}
	}

	/** Password rule (string update_pwd_notok: 6-16 letters and digits, both) on the reset screen. */
	@Test
	public void passwordRule() {
		AlterPasswordActivity alter = start(AlterPasswordActivity.class, new Intent().putExtra("mobile", "13912345678"));
		type(alter, R.id.et_password_agin_forget, "other");
		String[] good = { "abc123", "ABCdefgh12345678", "1a2b3c" };
		String[] bad = { "abc12", "abcdefgh123456789", "abcdef", "123456", "abc_123", "abc 123" };
		for (String[] pwds : new String[][] { good, bad }) {
			for (String pwd : pwds) {
				type(alter, R.id.et_password_forget, pwd);
				assertEquals(pwd, alter.getString(pwds == good ? R.string.forget_password_fail : R.string.update_pwd_notok),
						toastOf(alter, R.id.tv_login_forget));
			}
		}
	}

	private static void goes(LoginActivity login, Class<?> to, YeMianCome comeFrom) {
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(to.getName(), next.getComponent().getClassName());
		if (comeFrom != null) {
			assertEquals(comeFrom.getValue(), next.getIntExtra("comeFrom", -1));
		}
	}

	/** Where a successful login leaves to, by comeFrom: first login, known user, lock on without pattern. */
	@Test
	public void loginRouting() throws Exception {
		String a = newMobile(), b = newMobile();
		register(a, PWD);
		register(b, PWD);
		// first login on this device: set a gesture; only settings, product detail and my assets pass through
		LoginActivity login = loginOnScreen(from(YeMianCome.PRODUCT_DETAIL).putExtra("finId", "101"), a, PWD);
		Intent next = shadowOf(login).peekNextStartedActivity();
		goes(login, ScreenLockActivity.class, YeMianCome.PRODUCT_DETAIL);
		assertEquals("101", next.getStringExtra("finId"));
		goes(loginOnScreen(from(YeMianCome.MESSAGE_CENTER), b, PWD), ScreenLockActivity.class, YeMianCome.LOGIN);
		// known user, no screen lock: back where the user came from
		login = loginOnScreen(from(YeMianCome.PRODUCT_DETAIL).putExtra("finId", "101"), a, PWD);
		next = shadowOf(login).peekNextStartedActivity();
		goes(login, RepaymentConfirmActivity.class, null);
		assertEquals("101", next.getStringExtra("finId"));
		assertNull(shadowOf(loginOnScreen(from(YeMianCome.MY_ASSET), a, PWD)).getNextStartedActivity());
		goes(loginOnScreen(from(YeMianCome.MESSAGE_CENTER), a, PWD), MessageActivity.class, null);
		goes(loginOnScreen(from(YeMianCome.TE_MAI_RECOMMEND), a, PWD), MainActivity.class, null);
		// screen lock on but no pattern: set one first (message center passes through here)
		Settings.setBoolean("screen_lock_is_true", true, false);
		goes(loginOnScreen(from(YeMianCome.MESSAGE_CENTER), a, PWD), ScreenLockActivity.class, YeMianCome.MESSAGE_CENTER);
		goes(loginOnScreen(from(YeMianCome.TE_MAI_RECOMMEND), a, PWD), ScreenLockActivity.class, YeMianCome.LOGIN);
		// lock on with a pattern: my assets goes through the main screen
		Settings.setString("screen_lock_pwd", "[0, 1, 2, 5]", false);
		goes(loginOnScreen(from(YeMianCome.MY_ASSET), a, PWD), MainActivity.class, null);
	}

	/** Each failure code the server sends for register, login and the forgotten password, as the screens show it. */
	@Test
	public void failureCodesOnScreen() throws Exception {
		String taken = newMobile(), fresh = newMobile(), unknown = newMobile();
		register(taken, PWD);
		RegistActivity reg = start(RegistActivity.class, null);
		type(reg, R.id.et_regist_phone_number, fresh);
		type(reg, R.id.et_regist_code, "123456");
		type(reg, R.id.et_regist_password, PWD);
		assertEquals(reg.getString(R.string.code_id_wrong), toastOf(reg, R.id.tv_regist_btn)); // -20009
		type(reg, R.id.et_regist_phone_number, taken);
		assertEquals(reg.getString(R.string.phone_registed), toastOf(reg, R.id.tv_regist_code)); // -20004
		type(reg, R.id.et_regist_phone_number, fresh);
		click(reg, R.id.tv_regist_code);
		waitFor(() -> server.lastCode(fresh) != null && reg.codeId != null);
		String code = server.lastCode(fresh);
		type(reg, R.id.et_regist_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		assertEquals(reg.getString(R.string.code_wrong), toastOf(reg, R.id.tv_regist_btn)); // -20001
		type(reg, R.id.et_regist_code, code);
		long ttl = server.codeTtlMs;
		server.codeTtlMs = 0;
		try {
			assertEquals(reg.getString(R.string.code_timed), toastOf(reg, R.id.tv_regist_btn)); // -20002
		} finally {
			server.codeTtlMs = ttl;
		}
		// 20008: unknown number, on the login screen's link and on the forgotten-password screen
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.et_login_user_phone, unknown);
		assertEquals("该手机号未注册", toastOf(login, R.id.tv_forget_pwd));
		ForgetpasswordActivity forget = start(ForgetpasswordActivity.class, new Intent().putExtra("phone", unknown));
		assertEquals(forget.getString(R.string.phone_registed2), toastOf(forget, R.id.tv_forget_code));
		// wrong code on o/checkCode: its message, and the code button usable again
		type(forget, R.id.et_forget_phone_number, taken);
		click(forget, R.id.tv_forget_code);
		waitFor(() -> !forget.codeId.isEmpty());
		type(forget, R.id.et_foget_code, "x");
		assertEquals("验证码错误", toastOf(forget, R.id.tv_forget_btn));
		assertTrue(forget.findViewById(R.id.tv_forget_code).isClickable());
		// wrong password
		type(login, R.id.et_login_user_phone, taken);
		type(login, R.id.et_login_user_password, "wrong123");
		assertEquals("用户名或密码错误", toastOf(login, R.id.tv_login));
	}
}
