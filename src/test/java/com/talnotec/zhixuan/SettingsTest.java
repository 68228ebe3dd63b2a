/*
 * Drives the message center, the settings pages, the feedback form and the login-password change
 * through Robolectric against the test server, checking both what the screens show and what the
 * server keeps afterwards. Each test logs in or starts a screen, follows the activity it starts,
 * and polls with waitFor until answers from the server arrive. The news helper reads the server's
 * own record of the user's messages, so a test can check that showing them marks them read and
 * that a delete really removes one. Safe exit and a password change both clear the stored TOKEN,
 * which the later login steps depend on.
 */
package com.talnotec.zhixuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.rallerel.pullToRefresh.libray.PullToRefreshBase;
import com.talnotec.zhixuan.main.activity.LoginActivity;
import com.talnotec.zhixuan.main.activity.MainActivity;
import com.talnotec.zhixuan.main.activity.MessageActivity;
import com.talnotec.zhixuan.maintemai.activity.ManagementActivity;
import com.talnotec.zhixuan.maintemai.activity.RevisePasswordActivity;
import com.talnotec.zhixuan.maintemai.activity.WebViewActivity;
import com.talnotec.zhixuan.setting.FeedbackActivity;
import com.talnotec.zhixuan.setting.SettingsActivity;
import com.talnotec.zhixuan.setting.VersonActivity;
import com.talnotec.zhixuan.setting.WelcomeActivity;
import com.talnotec.zhixuan.utils.Settings;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Messages and settings. Orders come from AssetTest's helper. */
public class SettingsTest extends AppTestBase {

	/** The user's messages as the server keeps them. */
	private static JSONObject news() {
		try {
			return mine("u/getUserNewsByUserId").getJSONObject("data");
		} catch (Exception e) {
			// Rethrown unchecked so callers such as the waitFor conditions below need no try
			// block.
			throw new RuntimeException(e);
		}
	}

	@Test
	public void messagesAreReadSelectedDeletedAndTheBadgeRefreshes() throws Exception {
		login("abc123");
		AssetTest.buy();// welcome and purchase messages
		MainActivity main = start(MainActivity.class, null);
		TextView badge = main.findViewById(R.id.iv_title_bar_msg_num);
		// Polled because the count arrives asynchronously; the two unread messages are the welcome
		// and the purchase ones.
		waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("2"));
		click(main, R.id.rl_title_left_msg);
		MessageActivity messages = followWhenStarted(main, MessageActivity.class);
		// The view is the pull-to-refresh wrapper, and the rows are read from its inner ListView.
		ListView rows = ((PullToRefreshBase<ListView>) messages.findViewById(R.id.pllv_message)).getRefreshableView();
		waitFor(() -> rows.getChildCount() == 2);
		// The purchase message is in the first row: after that row is deleted, the one left is the
		// welcome message.
		assertEquals("系统消息", text(rows.getChildAt(0), R.id.tv_title_message));
		assertTrue(text(rows.getChildAt(0), R.id.tv_body_message).startsWith("您购买的智选宝·14天"));
		waitFor(() -> news().optInt("dataSize") == 0);// shown means read

		click(messages, R.id.btn_right);// 选择: the rows show check boxes, the first one checked
		assertEquals(View.VISIBLE, messages.findViewById(R.id.rl_delete_cancel_message).getVisibility());
		CheckBox first = rows.getChildAt(0).findViewById(R.id.cb_item_message);
		waitFor(() -> first.getVisibility() == View.VISIBLE && first.isChecked());
		click(messages, R.id.tv_delete_message);
		// The delete waits for a confirmation dialog, and its tv_confirm is clicked on the newest
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		waitFor(() -> rows.getChildCount() == 1);
		assertTrue(text(rows.getChildAt(0), R.id.tv_body_message).startsWith("欢迎注册"));
		// The server holds one message too, so the delete reached it and did not only change the
		// list.
		assertEquals(1, news().getJSONArray("dataList").length());

		click(messages, R.id.btn_left);
		assertTrue(messages.isFinishing());
		// Back on the main screen, the badge hides once no unread message is left.
		waitFor(() -> badge.getVisibility() == View.GONE);
	}

	@Test
	public void settingsShowAccountPagesPhoneAndSafeExit() throws Exception {
		String mobile = login("abc123");
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.iv_settings);
		SettingsActivity settings = followWhenStarted(main, SettingsActivity.class);
		assertEquals(mobile, text(settings, R.id.tv_user_info));

		click(settings, R.id.tv_gongsi_introduce);
		Intent company = shadowOf(settings).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), company.getComponent().getClassName());
		// The company page is a WebViewActivity whose address is built from the test server's url.
		assertEquals(server.url() + "/fin/html5Dir/companyInfoment.html", company.getStringExtra("url"));

		click(settings, R.id.tv_verson);
		VersonActivity version = follow(settings, VersonActivity.class);
		assertEquals("智选理财  1.1", text(version, R.id.tv_app_verson));
		File cached = new File(version.getCacheDir(), "old/page.html");
		cached.getParentFile().mkdirs();
		// Creation is asserted here so that a file which was never made cannot make the check
		// below pass; its time is set a minute back.
		assertTrue(cached.createNewFile() && cached.setLastModified(System.currentTimeMillis() - 60000));
		click(version, R.id.tv_clare_catch);
		assertFalse(cached.exists());
		assertEquals("缓存清除完毕", lastToast());
		click(version, R.id.tv_welcome);
		WelcomeActivity welcome = follow(version, WelcomeActivity.class);
		assertEquals(server.url() + "/fin/include/welcome.mp4",
				shadowOf((VideoView) welcome.findViewById(R.id.vv_welcome)).getVideoURIString());

		click(settings, R.id.t01);
		Dialog phone = ShadowDialog.getLatestDialog();
		// Confirming the number dialog starts an ACTION_CALL with a tel: address for that same
		// number.
		assertEquals("010-12345678", text(phone, R.id.tv_content));
		phone.findViewById(R.id.tv_confirm).performClick();
		Intent call = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-12345678", call.getDataString());

		click(settings, R.id.tv_safe_exit);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals(settings.getString(R.string.please_auth), text(exit, R.id.tv_text));
		exit.findViewById(R.id.tv_confirm).performClick();
		// Safe exit clears both the token and the login flag, then reopens the main screen and
		// finishes settings.
		assertEquals("", Settings.getString("TOKEN", "", false));
		assertFalse(Settings.getBoolean("user_is_login", false, true));
		assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void feedbackNeedsMessageAndContactAndReachesTheServer() {
		SettingsActivity settings = start(SettingsActivity.class, null);
		click(settings, R.id.tv_lianxi_our);
		FeedbackActivity feedback = follow(settings, FeedbackActivity.class);
		click(feedback, R.id.tv_feedback_submit);
		// The message is checked before the contact, so an empty form reports the missing message
		// first.
		assertEquals("请输入留言内容", lastToast());
		// nanoTime makes the text unique, so the server check below matches only this run's
		// feedback.
		String content = "希望增加更多产品 " + System.nanoTime();
		type(feedback, R.id.et_liuyan, content);
		click(feedback, R.id.tv_feedback_submit);
		assertEquals("请输入联系方式", lastToast());
		type(feedback, R.id.et_email, "user@example.com");
		click(feedback, R.id.tv_feedback_submit);
		// The screen closes only after the server accepts the feedback.
		waitFor(feedback::isFinishing);
		assertEquals("反馈成功", lastToast());
		assertTrue(server.feedback().stream().anyMatch(
				f -> f.optString("content").equals(content) && f.optString("email").equals("user@example.com")));
	}

	@Test
	public void loginPasswordChangeNeedsTheOldPassword() throws Exception {
		String mobile = login("abc123");
		bindCard(cardNumber());// the account now has its holder's name and ID
		SettingsActivity settings = start(SettingsActivity.class, null);
		click(settings, R.id.tv_zhanghu_guanli);
		ManagementActivity account = follow(settings, ManagementActivity.class);
		waitFor(() -> text(account, R.id.tv_name_management).equals("张三"));
		// Only the first three and the last four digits are shown, e.g. 13912345678 becomes
		// 139****5678.
		assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(account, R.id.tv_zhanghu_management));
		// The bound ID shows its first four and last four characters, with ten stars in between.
		assertEquals("1101**********002X", text(account, R.id.tv_idCard_management));

		click(account, R.id.tv_setPassword);
		RevisePasswordActivity revise = follow(account, RevisePasswordActivity.class);
		type(revise, R.id.et_oldpassword_revise, "wrong123");
		type(revise, R.id.et_newpassword_revise, "new456abc");
		type(revise, R.id.et_newagain_revise, "new456abc");
		click(revise, R.id.tv_submit_revise);
		waitFor(() -> "原密码错误".equals(lastToast()));
		// A wrong old password leaves the screen open for another try.
		assertFalse(revise.isFinishing());
		type(revise, R.id.et_oldpassword_revise, "abc123");
		click(revise, R.id.tv_submit_revise);
		waitFor(revise::isFinishing);
		// A successful change drops the token, so the user has to log in again.
		assertEquals("", Settings.getString("TOKEN", "", false));

		LoginActivity login = follow(revise, LoginActivity.class);
		// The login screen comes up with the account's mobile already filled in.
		assertEquals(mobile, text(login, R.id.et_login_user_phone));
		type(login, R.id.et_login_user_password, "new456abc");
		click(login, R.id.tv_login);
		// A stored token shows that the new password is accepted.
		waitFor(() -> Settings.getString("TOKEN", "", false).length() > 0);
	}
}
