package com.talnotec.zhixuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talnotec.zhixuan.enums.YeMianCome;
import com.talnotec.zhixuan.main.activity.LoginActivity;
import com.talnotec.zhixuan.main.activity.MainActivity;
import com.talnotec.zhixuan.main.activity.ScreenLockActivity;
import com.talnotec.zhixuan.mainzhifu.activity.RepaymentConfirmActivity;
import com.talnotec.zhixuan.setting.SettingsActivity;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.views.LockPatternView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The gesture lock, set, verified, forgotten, shown on return and on screen-on, switched in settings. */
public class LockTest extends AppTestBase {

	/** Cells are numbered 0..8 row by row; L goes down the left column and along the bottom row. */
	private static final int[] L = { 0, 3, 6, 7, 8 }, Z = { 0, 1, 2, 4, 6, 7, 8 }, SHORT = { 0, 1, 2 };
	private static long seq = System.nanoTime() % 100000000;

	// ------------------------------------------------------------------------------ use

	@Test
	public void setAfterLoginThenVerifyOnReturn() throws Exception {
		String mobile = newMobile();
		register(mobile, "pass1234");
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		type(login.get(), R.id.et_login_user_phone, mobile);
		type(login.get(), R.id.et_login_user_password, "pass1234");
		click(login.get(), R.id.tv_login);
		waitFor(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
		// first login on this device: set a gesture
		ActivityController<ScreenLockActivity> lock = next(login.get(), ScreenLockActivity.class);
		leave(login);
		assertEquals(str(R.string.set_password), text(lock.get(), R.id.tv_tip));
		draw(lock.get(), L);
		draw(lock.get(), L);
		ActivityController<MainActivity> main = next(lock.get(), MainActivity.class);
		leave(lock);
		// the app goes to the background and comes back: the lock asks for the gesture
		background(main);
		lock = next(main.get(), ScreenLockActivity.class);
		assertEquals(str(R.string.input_password), text(lock.get(), R.id.tv_tip));
		draw(lock.get(), Z);
		assertEquals(app.getString(R.string.tip_password_fail, 4), text(lock.get(), R.id.tv_tip));
		draw(lock.get(), L);
		assertEquals(str(R.string.verify_success), text(lock.get(), R.id.tv_tip));
		assertTrue(lock.get().isFinishing());
	}

	// ------------------------------------------------------------------------------ rules

	/** Settings: private keys belong to the stored user identity; checkPattern answers 1, 0, -1. */
	@Test
	public void settingsKeepEachUsersValuesAndPattern() {
		Settings.setString("user_identity", "A", true);
		Settings.setString("TOKEN", "tokenA", false);
		Settings.saveLockPattern(cells(L));
		assertEquals(1, Settings.checkPattern(cells(L)));
		assertEquals(0, Settings.checkPattern(cells(Z)));
		Settings.setString("user_identity", "B", true);
		assertEquals("", Settings.getString("TOKEN", "", false));
		assertEquals(-1, Settings.checkPattern(cells(L)));
		Settings.setString("TOKEN", "tokenB", false);
		Settings.setString("user_identity", "A", true);
		Settings.remove(app, "TOKEN", false);
		assertEquals("", Settings.getString("TOKEN", "", false));
		assertEquals(1, Settings.checkPattern(cells(L)));
		Settings.clearLock();
		assertEquals(-1, Settings.checkPattern(cells(L)));
		Settings.setString("user_identity", "B", true);
		assertEquals("tokenB", Settings.getString("TOKEN", "", false));
	}

	/** Setting: fewer than 4 points and a different second drawing are refused, nothing is stored. */
	@Test
	public void setRefusesShortAndDifferentDrawings() {
		loggedIn("S" + (++seq), false);
		ScreenLockActivity lock = lock(YeMianCome.ZHUCE);
		assertEquals(str(R.string.please_input_password), dialogText(R.id.tv_title));
		assertEquals(View.INVISIBLE, lock.findViewById(R.id.tv_not_set_pwd).getVisibility());
		draw(lock, SHORT);
		assertEquals(str(R.string.four_point_at_least), text(lock, R.id.tv_tip));
		draw(lock, L);
		assertEquals(str(R.string.input_password_again) + "(1/2)", text(lock, R.id.tv_tip));
		draw(lock, Z);
		assertEquals(str(R.string.twice_password_different), text(lock, R.id.tv_tip));
		assertEquals("", Settings.getLockPaternString());
		draw(lock, Z);
		draw(lock, Z);
		assertEquals(1, Settings.checkPattern(cells(Z)));
		assertTrue(Settings.getBoolean("screen_lock_is_true", false, false));
		Intent next = shadowOf(lock).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/** Where a right gesture leads, by the screen that asked for it. */
	@Test
	public void rightGestureRoutesByComeFrom() {
		Object[][] cases = { // comeFrom, next screen (null: just closes), refresh tab broadcast (-1: none)
				{ YeMianCome.LOGIN, MainActivity.class, 0 }, { YeMianCome.FORGET_PWD, MainActivity.class, 0 },
				{ YeMianCome.SETTINGS, SettingsActivity.class, -1 },
				{ YeMianCome.PRODUCT_DETAIL, RepaymentConfirmActivity.class, -1 }, { YeMianCome.MY_ASSET, null, 2 },
				{ YeMianCome.SUOPING, null, -1 }, { YeMianCome.NOT_SET_PWD, null, -1 } };
		for (Object[] c : cases) {
			YeMianCome from = (YeMianCome) c[0];
			loggedIn("R" + (++seq), true);
			shadowOf(app).clearBroadcastIntents();
			ScreenLockActivity lock = start(ScreenLockActivity.class, from(from).putExtra("finId", "F1"));
			// FORGET_PWD drops the old gesture and asks for a new one, drawn twice
			if (from == YeMianCome.FORGET_PWD) {
				assertEquals(-1, Settings.checkPattern(cells(L)));
				draw(lock, L);
			}
			draw(lock, L);
			assertTrue(from.name(), lock.isFinishing());
			assertTrue(Settings.getBoolean("screen_lock_is_true", false, false));
			Intent next = shadowOf(lock).getNextStartedActivity();
			assertEquals(from.name(), c[1] == null ? null : ((Class<?>) c[1]).getName(),
					next == null ? null : next.getComponent().getClassName());
			if (c[1] == RepaymentConfirmActivity.class) {
				assertEquals("F1", next.getStringExtra("finId"));
			}
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			assertEquals(from.name(), (int) c[2], sent.isEmpty() ? -1 : sent.get(0).getIntExtra("data", -1));
		}
	}

	/** Verifying: short drawings are not counted, wrong ones count down, the fifth offers a new login. */
	@Test
	public void fiveWrongGesturesOfferNewLoginAndNewGesture() throws Exception {
		String mobile = login("pass1234");
		Settings.setBoolean("screen_lock_is_true", true, false);
		Settings.saveLockPattern(cells(L));
		ScreenLockActivity lock = lock(YeMianCome.SUOPING);
		draw(lock, SHORT);
		assertEquals(str(R.string.four_point_at_least), text(lock, R.id.tv_tip));
		for (int i = 1; i <= 4; i++) {
			draw(lock, Z);
			assertEquals(app.getString(R.string.tip_password_fail, 5 - i), text(lock, R.id.tv_tip));
		}
		draw(lock, Z);
		assertEquals(str(R.string.five_password_fail), lastToast());
		assertEquals(str(R.string.forget_gesture_password), dialogText(R.id.tv_title));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_btn_confirm).performClick();
		assertFalse(Settings.getBoolean("user_is_login", false, true));
		assertEquals("", Settings.getString("TOKEN", "", false));
		assertEquals("", Settings.getLockPaternString());
		// logging in again asks for a new gesture
		LoginActivity login = follow(lock, LoginActivity.class);
		assertEquals(mobile, text(login, R.id.et_login_user_phone));
		type(login, R.id.et_login_user_password, "pass1234");
		click(login, R.id.tv_login);
		ScreenLockActivity again = followWhenStarted(login, ScreenLockActivity.class);
		assertEquals(str(R.string.set_password), text(again, R.id.tv_tip));
		// "forgot gesture" on the lock screen signs out the same way after a confirmation
		Settings.saveLockPattern(cells(L));
		lock = lock(YeMianCome.SUOPING);
		click(lock, R.id.tv_forgot_pwd);
		assertEquals(str(R.string.login_reset_forget_password), dialogText(R.id.tv_text));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		assertEquals("", Settings.getLockPaternString());
		follow(lock, LoginActivity.class);
	}

	/** Settings' lock rows: change the gesture, turn the lock off, turn it on again. */
	@Test
	public void settingsRowsChangeCloseAndOpenTheLock() throws Exception {
		loggedIn("T" + (++seq), true);
		ActivityController<SettingsActivity> set = Robolectric.buildActivity(SettingsActivity.class).setup();
		assertEquals(View.VISIBLE, set.get().findViewById(R.id.tv_screen_open).getVisibility());
		// change: the old gesture first, then the new one twice
		click(set.get(), R.id.tv_shoushi_update);
		ScreenLockActivity lock = follow(set.get(), ScreenLockActivity.class);
		assertEquals(str(R.string.input_old_password), text(lock, R.id.tv_tip));
		draw(lock, L);
		assertEquals(str(R.string.input_new_password), text(lock, R.id.tv_tip));
		draw(lock, Z);
		draw(lock, Z);
		assertEquals(1, Settings.checkPattern(cells(Z)));
		assertTrue(lock.isFinishing());
		// close: confirm, then the gesture
		click(set.get(), R.id.tv_screen_open);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		lock = follow(set.get(), ScreenLockActivity.class);
		assertEquals(str(R.string.input_pwd), dialogText(R.id.tv_title));
		draw(lock, Z);
		assertTrue(lock.isFinishing());
		assertFalse(Settings.getBoolean("screen_lock_is_true", true, false));
		assertEquals("", Settings.getLockPaternString());
		set.pause().resume();
		assertEquals(View.VISIBLE, set.get().findViewById(R.id.tv_screen_close).getVisibility());
		assertEquals(View.GONE, set.get().findViewById(R.id.tv_shoushi_update).getVisibility());
		// open: a new gesture, or "not now" which keeps it off
		click(set.get(), R.id.tv_screen_close);
		lock = follow(set.get(), ScreenLockActivity.class);
		click(lock, R.id.tv_not_set_pwd);
		assertTrue(lock.isFinishing());
		assertFalse(Settings.getBoolean("screen_lock_is_true", true, false));
		click(set.get(), R.id.tv_screen_close);
		lock = follow(set.get(), ScreenLockActivity.class);
		draw(lock, L);
		draw(lock, L);
		assertTrue(Settings.getBoolean("screen_lock_is_true", false, false));
		assertEquals(1, Settings.checkPattern(cells(L)));
		backTo(lock, set);
		assertEquals(View.VISIBLE, set.get().findViewById(R.id.tv_screen_open).getVisibility());
		assertEquals(View.VISIBLE, set.get().findViewById(R.id.tv_shoushi_update).getVisibility());
	}

	/** Screen-on and return: the lock when a gesture is set, none over a lock screen, else a new login. */
	@Test
	public void screenOnAndReturnLockOrForceLogin() {
		loggedIn("O" + (++seq), true);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		ActivityController<ScreenLockActivity> lock = next(main.get(), ScreenLockActivity.class);
		assertEquals(YeMianCome.SUOPING.getValue(), lock.getIntent().getIntExtra("comeFrom", 0));
		// while the lock shows, neither screen-on nor a return opens another
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		background(main);
		assertNull(shadowOf(main.get()).getNextStartedActivity());
		draw(lock.get(), L);
		leave(lock);
		// lock on but no gesture stored: the user must log in again
		Settings.clearLock();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(main.get()).getNextStartedActivity();
		shadowOf(main.get()).clearNextStartedActivities();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isHideLeft", false));
		assertFalse(Settings.getBoolean("user_is_login", true, true));
		// the same on return from the background
		Settings.setBoolean("user_is_login", true, true);
		background(main);
		login = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(Settings.getBoolean("user_is_login", true, true));
	}

	// ------------------------------------------------------------------------------ helpers

	private String str(int id) {
		return app.getString(id);
	}

	private static String dialogText(int id) {
		return text(ShadowDialog.getLatestDialog(), id);
	}

	/** A user of this device, logged in, with the lock on and gesture L when withLock. */
	private void loggedIn(String userId, boolean withLock) {
		storeLogin(userId, "t" + userId);
		Settings.setBoolean("screen_lock_is_true", withLock, false);
		if (withLock) {
			Settings.saveLockPattern(cells(L));
		}
	}

	private ScreenLockActivity lock(YeMianCome from) {
		return start(ScreenLockActivity.class, from(from));
	}

	/** The next screen started from this one, started as Android would; its controller drives its lifecycle. */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i == null ? null : i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup();
	}

	/** A finished screen goes away. */
	private static void leave(ActivityController<?> c) {
		c.pause().stop().destroy();
	}

	/** The app goes to the background with this screen on top, then comes back to it. */
	private void background(ActivityController<? extends Activity> c) {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1,
				null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
		c.pause().stop();
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		c.restart().resume();
	}

	/** One finger drag over the cells in order: down on the first, moves through the rest, up on the last. */
	private static void draw(Activity a, int... cells) {
		draw((LockPatternView) a.findViewById(R.id.lpv_lock), cells);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void draw(LockPatternView v, int... cells) {
		if (v.getWidth() == 0) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("not laid out", v.getWidth() > 0);
		float w = v.getWidth() / 3f, h = v.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		float x = (cells[0] % 3 + 0.5f) * w, y = (cells[0] / 3 + 0.5f) * h;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i < cells.length; i++) {
			float nx = (cells[i] % 3 + 0.5f) * w, ny = (cells[i] / 3 + 0.5f) * h;
			for (int s = 1; s <= 4; s++) {
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * (4 * i + s), MotionEvent.ACTION_MOVE,
						x + (nx - x) * s / 4, y + (ny - y) * s / 4, 0));
			}
			x = nx;
			y = ny;
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * (4 * cells.length + 1), MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The cells a drag over a 3×3 grid reports. */
	private List<LockPatternView.Cell> cells(int... drawn) {
		LockPatternView v = new LockPatternView(app, null);
		v.layout(0, 0, 300, 300);
		List<LockPatternView.Cell> got = new ArrayList<LockPatternView.Cell>();
		v.setOnPatternListener(new LockPatternView.OnPatternListener() {
			public void onPatternStart() {
			}

			public void onPatternCleared() {
			}

			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			}

			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				got.addAll(pattern);
			}
		});
		draw(v, drawn);
		assertEquals(drawn.length, got.size());
		return got;
	}
}
