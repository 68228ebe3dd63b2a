/*
 * Robolectric tests of how the app reacts when a request fails, and of leaving the main screen
 * with the back key. An expired token should lead back to login, and a pull-to-refresh with no
 * network should show a toast. answersByShape runs AsyncRequest against a local HTTP server that
 * echoes its decoded query string as the response body, so each test URL carries the exact answer
 * to be parsed. The ask helper reduces one callback to an array and keeps its message in the
 * shared msg field for the assertion that follows.
 */
package com.talnotec.zhixuan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import com.rallerel.pullToRefresh.libray.PullToRefreshScrollView;
import com.sun.net.httpserver.HttpServer;
import com.talnotec.zhixuan.dialogs.ConfirmDialog;
import com.talnotec.zhixuan.http.AsyncRequest;
import com.talnotec.zhixuan.http.RequestURL;
import com.talnotec.zhixuan.main.activity.LoginActivity;
import com.talnotec.zhixuan.main.activity.MainActivity;
import com.talnotec.zhixuan.utils.Settings;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

/** What the user sees when a request fails, and leaving the main screen. */
public class ErrorsTest extends AppTestBase {

	@Test
	public void expiredLoginAsksToLogInAgain() {
		// MainActivity starts as a logged-in user whose stored token is "expired", and the dialog
		// it shows must offer only the confirm button.
		Settings.setBoolean("user_is_login", true, true);
		Settings.setString("TOKEN", "expired", false);
		MainActivity main = start(MainActivity.class, null);
		waitFor(() -> shown(ConfirmDialog.class) != null);
		ConfirmDialog dialog = shown(ConfirmDialog.class);
		assertEquals(app.getString(R.string.without_login), text(dialog, R.id.tv_text));
		assertEquals(View.GONE, dialog.findViewById(R.id.tv_cancel).getVisibility());
		dialog.findViewById(R.id.tv_confirm).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The default passed here is true, so the false that comes back was stored by the confirm
		// click and is not a default.
		assertFalse(Settings.getBoolean("user_is_login", true, true));
	}

	@Test
	public void noNetworkToastAndBackPresses() {
		MainActivity main = start(MainActivity.class, null);
		PullToRefreshScrollView scroll = main.findViewById(R.id.scrollview);
		// Waiting for the date text to fill lets the first load finish before the network is taken
		// away.
		waitFor(() -> text(main, R.id.tv_temai_date).length() > 0);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network, the pull must show the no-network toast instead of loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		pull(scroll);
		assertEquals(app.getString(R.string.net_work_disable), lastToast());
		// The refresh indicator must still close even though nothing was loaded.
		waitFor(() -> !scroll.isRefreshing());

		// The first back press only shows the exit toast, and the second finishes the activity.
		back(main);
		assertEquals(app.getString(R.string.exit_string), lastToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	/** AsyncRequest hands each answer on by its shape; codes other than 200 fail with the server's msg. */
	@Test
	public void answersByShape() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		// Port 0 lets the system choose a free port, which is read back through getAddress.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			byte[] b = URLDecoder.decode(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		http.start();
		try {
			String tiny = "http://127.0.0.1:" + http.getAddress().getPort() + "/?";
			Object[] got = ask(a, tiny + URLEncoder.encode("{\"code\":200,\"msg\":\"\",\"data\":\"ok\"}", "UTF-8"));
			// The fields are, in order, whether jData holds code, whether an array came, the
			// string, the code and success; a string data of "ok" arrives as jStr with success
			// true.
			assertArrayEquals(new Object[] { null, false, "ok", 200, true }, got);
			// An empty data string counts as a failure and shows the invalid-data toast.
			got = ask(a, tiny + URLEncoder.encode("{\"code\":200,\"msg\":\"\",\"data\":\"\"}", "UTF-8"));
			assertEquals(false, got[4]);
			assertEquals(app.getString(R.string.request_invalid_data), lastToast());
		} finally {
			http.stop(0);
		}
		assertArrayEquals(new Object[] { null, true, null, 200, true }, ask(a, RequestURL.BASE_URL + "o/actBowBillList"));
		// A 404 still reaches the callback, carrying the server's msg, and no ConfirmDialog
		// appears.
		assertArrayEquals(new Object[] { true, false, null, 404, false }, ask(a, RequestURL.BASE_URL + "o/none"));
		assertEquals("未知接口 o/none", msg);
		assertNull(shown(ConfirmDialog.class));
	}

	/**
	 * This field holds the message from the latest ask callback and is read once ask returns.
	 */
	private String msg;

	/** Runs one request: whether jData is the whole answer (null: none), whether an array came, the string, code, success. */
	private Object[] ask(Activity a, String url) {
		// A one-element array lets the lambda hand back its result, because captured locals must
		// be effectively final.
		Object[][] got = new Object[1][];
		new AsyncRequest(a, url, new HashMap<String, String>(), null, (jData, jArray, jStr, code, m, ok) -> {
			msg = m;
			got[0] = new Object[] { jData == null ? null : jData.has("code"), jArray != null, jStr, code, ok };
		}).doWork();
		waitFor(() -> got[0] != null);
		return got[0];
	}

	/**
	 * Only ACTION_DOWN is dispatched, and the test counts each call as one back press.
	 */
	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
