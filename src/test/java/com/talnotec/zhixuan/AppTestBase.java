package com.talnotec.zhixuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallerel.pullToRefresh.libray.PullToRefreshListView;
import com.talnotec.zhixuan.comm.util.Global;
import com.talnotec.zhixuan.enums.YeMianCome;
import com.talnotec.zhixuan.main.activity.MainActivity;
import com.talnotec.zhixuan.utils.Settings;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Shared set-up: one server replacement per test JVM, the app's singletons fresh for each test; and
 * the helpers several tests use (users, cards and calls made straight to the server, gestures, what
 * the screens show).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final StubServer server = startServer();

	/** Starts the server replacement on this machine and points the app at it. */
	static StubServer startServer() {
		try {
			StubServer s = StubServer.start(0);
			System.setProperty("zhixuan.server", s.url());
			return s;
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The ID-card number of the tests' card holder 张三. */
	protected static final String ID = "11010519491231002X";

	private static final AtomicLong numbers = new AtomicLong(System.nanoTime() % 100000000L);

	protected Application app;

	@Before
	public void freshApp() {
		app = RuntimeEnvironment.getApplication();
	}

	/** Drops what this test's app left in the singletons, so the next test's app starts them anew in its own onCreate. */
	@After
	public void dropSingletons() throws Exception {
		ImageLoader.getInstance().destroy();
		Field instance = Global.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Settings.preference = null;
	}

	/** Runs the main looper until the condition holds (requests answer on other threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
				: Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** An intent telling the screen which page the user comes from. */
	protected static Intent from(YeMianCome page) {
		return new Intent().putExtra("comeFrom", page.getValue());
	}

	/** The next screen the app started from this activity, started as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen started", next != null);
		assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(type.getName()));
		return start(type, next);
	}

	/**
	 * The screen `from` started goes back to `to`, which is open below it: its launch mode makes Android bring
	 * that one back (closing the screens above it) instead of creating a copy.
	 */
	protected static void backTo(Activity from, ActivityController<? extends Activity> to) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(to.get().getComponentName(), next.getComponent());
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, from.getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode);
		to.pause().stop().newIntent(next).restart().resume();
	}

	/** As follow, once the activity has started the next screen (it does so when a request has answered). */
	protected static <T extends Activity> T followWhenStarted(Activity from, Class<T> type) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from, type);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("no view " + id, v != null);
		v.performClick();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks and returns the toast that click (or its request) shows. */
	protected static String toastOf(Activity a, int id) {
		ShadowToast.reset();
		click(a, id);
		waitFor(() -> lastToast() != null);
		return lastToast();
	}

	/** The latest dialog of that type that is showing, or null. */
	protected static <T extends Dialog> T shown(Class<T> type) {
		T found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) {
				found = type.cast(d);
			}
		}
		return found;
	}

	/** The shown row of a list whose view `id` reads `text`, or null. */
	protected static View row(View list, int id, String text) {
		ListView lv = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = lv.getChildAt(i).findViewById(id);
			if (t != null && text.equals(t.getText().toString())) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	/** The main screen's fragment with this tag, or null. */
	protected static Fragment fragment(MainActivity main, String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** A finger drags the view down by 300 px and lets go: a pull-to-refresh view refreshes. */
	protected static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		int[][] steps = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 40 },
				{ MotionEvent.ACTION_MOVE, 310 }, { MotionEvent.ACTION_UP, 310 } };
		for (int[] s : steps) {
			MotionEvent e = MotionEvent.obtain(t, t, s[0], 20, s[1], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	// ---------------------------------------------------------------- straight to the server

	/** Digits no other number of this JVM has: all its tests share one server replacement. */
	private static String digits(int n) {
		String s = String.format("%011d", numbers.incrementAndGet());
		return s.substring(s.length() - n);
	}

	/** A mobile number no other test uses. */
	protected static String newMobile() {
		return "139" + digits(8);
	}

	/** A card number no other test uses, with a valid check digit. */
	protected static String cardNumber() {
		String n = "6222" + digits(11);
		int sum = 0;
		for (int i = 0; i < n.length(); i++) {
			int d = n.charAt(n.length() - 1 - i) - '0';
			sum += i % 2 == 0 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		return n + (10 - sum % 10) % 10;
	}

	/** POSTs form params straight to a server action (sets up what the screen under test does not make); its answer, which must be code 200. */
	protected static JSONObject post(String action, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/fin/getview/app/" + action).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		assertEquals(answer.toString(), 200, answer.getInt("code"));
		return answer;
	}

	/** The logged-in user's call to an action that needs the token. */
	protected static JSONObject mine(String action, String... kv) throws Exception {
		String[] all = Arrays.copyOf(kv, kv.length + 2);
		all[kv.length] = "TOKEN";
		all[kv.length + 1] = Settings.getString("TOKEN", "", false);
		return post(action, all);
	}

	/** A new user on the server (SMS code, then o/regist); its data: userId, tokenId. */
	protected static JSONObject register(String mobile, String password) throws Exception {
		String codeId = post("o/sendVerifyCode", "mobile", mobile, "soyo", "0").getJSONObject("data").getString("RcodeId");
		return post("o/regist", "mobile", mobile, "userPassword", password, "code", server.lastCode(mobile), "codeId", codeId)
				.getJSONObject("data");
	}

	/** Stores a login the way LoginActivity does, all but the mobile number (user_code). */
	protected static void storeLogin(String userId, String token) {
		Settings.setString("user_identity", userId, true);
		Settings.setString("uid", userId, false);
		Settings.setString("TOKEN", token, false);
		Settings.setBoolean("user_is_login", true, true);
	}

	/** Registers a new user through the server and stores the login the way LoginActivity does; returns the mobile number. */
	protected static String login(String password) throws Exception {
		String mobile = newMobile();
		JSONObject user = register(mobile, password);
		storeLogin(user.getString("userId"), user.getString("tokenId"));
		Settings.setString("user_code", mobile, false);
		return mobile;
	}

	/** Binds a card (holder 张三, ID) for the logged-in user through the server, as the add-card page would; its cardId. */
	protected static String bindCard(String number) throws Exception {
		return mine("u/bundCreditCard", "bankId", "1", "bankName", "中国工商银行", "cardNum", number, "idcardName", "张三",
				"idcardNum", ID, "mobile", Settings.getString("user_code", "", false)).getJSONObject("data").getString("cardId");
	}
}
