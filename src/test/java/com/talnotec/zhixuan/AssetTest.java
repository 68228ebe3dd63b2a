package com.talnotec.zhixuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallerel.pullToRefresh.libray.PullToRefreshBase;
import com.talnotec.zhixuan.adapter.MyAssetAdapter;
import com.talnotec.zhixuan.comm.adapter.TextValueAdapter;
import com.talnotec.zhixuan.comm.util.Global;
import com.talnotec.zhixuan.enums.YeMianCome;
import com.talnotec.zhixuan.main.activity.MainActivity;
import com.talnotec.zhixuan.maintemai.activity.ProductDetailActivity;
import com.talnotec.zhixuan.mainmyasset.activity.InvestmentDetailsActivity;
import com.talnotec.zhixuan.mainmyasset.activity.TransactionActivity;
import com.talnotec.zhixuan.mainmyasset.activity.TransactionDetailActivity;
import com.talnotec.zhixuan.model.BitfinancingModel;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 10 (my assets), 14 (transactions), 15 (investment details), 19 (pieces for callers). */
public class AssetTest extends AppTestBase {

	private static final AtomicLong SEQ = new AtomicLong(System.nanoTime() % 10000000L);

	/** A fresh, unused mobile number. */
	static String mobile() {
		return String.format("135%08d", SEQ.incrementAndGet() % 100000000L);
	}

	/** Posts one action to the server replacement as the app does; returns its answer. */
	static JSONObject post(String action, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/fin/getview/app/" + action).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Registers a new user through the server and stores the login the way LoginActivity does. */
	static String login(String password) throws Exception {
		String mobile = mobile();
		String codeId = post("o/sendVerifyCode", "mobile", mobile, "soyo", "0").getJSONObject("data").getString("RcodeId");
		JSONObject user = post("o/regist", "mobile", mobile, "userPassword", password, "code", server.lastCode(mobile),
				"codeId", codeId).getJSONObject("data");
		Settings.setString("user_identity", user.getString("userId"), true);
		Settings.setString("uid", user.getString("userId"), false);
		Settings.setString("TOKEN", user.getString("tokenId"), false);
		Settings.setBoolean("user_is_login", true, true);
		Settings.setString("user_code", mobile, false);
		return mobile;
	}

	/** Binds a card (name 张三, ID 11010519491231002X) through the server, as the add-card page would; its cardId. */
	static String bindCard(String mobile) throws Exception {
		String card = "622202" + mobile.substring(2);
		int sum = 0;
		for (int i = 0; i < card.length(); i++) {
			int d = (card.charAt(card.length() - 1 - i) - '0') * (i % 2 == 0 ? 2 : 1);
			sum += d / 10 + d % 10;
		}
		card += (10 - sum % 10) % 10;
		return post("u/bundCreditCard", "TOKEN", Settings.getString("TOKEN", "", false), "bankId", "1", "cardNum", card,
				"idcardName", "张三", "idcardNum", "11010519491231002X", "mobile", mobile).getJSONObject("data").getString("cardId");
	}

	/** Binds a card and buys 1000 of product 102 (setup through the server, as the buy page would); the order's bitId. */
	static String buy(String mobile) throws Exception {
		return post("u/buyfinancing", "TOKEN", Settings.getString("TOKEN", "", false), "finId", "102", "bitAmount", "1000",
				"juanId", "", "cardId", bindCard(mobile)).getJSONObject("data").getString("bitId");
	}

	/** Drags a finger down over a pull-to-refresh view, far enough to refresh. */
	static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		int[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 400 },
				{ MotionEvent.ACTION_UP, 400 } };
		for (int[] m : moves) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 10, m[1], 0));
		}
	}

	/** The my-assets tab's view (the home tab has views with the same ids), or null. */
	static View assets(MainActivity main) {
		android.support.v4.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag("MyAssetFragment");
		return f == null ? null : f.getView();
	}

	/** The main screen with the my-assets tab opened by the user, both its first requests answered (every new user has a voucher). */
	static MainActivity openAssets() {
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.tv_item_three);
		waitFor(() -> assets(main) != null && !((PullToRefreshBase<?>) assets(main).findViewById(R.id.scrollview)).isRefreshing()
				&& text(main, R.id.tv_myasset_quan_num).length() > 0);
		return main;
	}

	@Test
	public void myAssetsCountPaidOrdersAndShowTheChart() throws Exception {
		String mobile = login("abc123");
		String bitId = buy(mobile);
		MainActivity main = openAssets();
		assertEquals("1", text(main, R.id.tv_myasset_card_num));
		assertEquals("1", text(main, R.id.tv_myasset_quan_num));
		// an unpaid order is no asset yet
		assertEquals("¥0.00", text(main, R.id.tv_total_assets));
		assertEquals("", text(main, R.id.tv_myasset_jiaoyi_num));

		server.markPaid(bitId);
		pull(assets(main).findViewById(R.id.scrollview));
		waitFor(() -> text(main, R.id.tv_myasset_jiaoyi_num).equals("1"));
		assertEquals("¥1,000.00", text(main, R.id.tv_total_assets));
		assertEquals("¥0.00", text(main, R.id.tv_total_revenue));
		assertEquals("¥0.00", text(main, R.id.tv_yestoday_revenue));

		click(main, R.id.iv_asset_goucheng);
		Dialog chart = ShadowDialog.getLatestDialog();
		assertTrue(chart.isShowing());
		assertEquals("¥1,000.00", ((TextView) chart.findViewById(R.id.tv_asset)).getText().toString());
		// the whole sum is capital: its bar gets the full 120dp, the empty ones 5dp
		assertEquals(Utils.dip2px(main, 120), chart.findViewById(R.id.tv_asset_all_zichan).getLayoutParams().height);
		assertEquals(Utils.dip2px(main, 5), chart.findViewById(R.id.tv_asset_yestoday).getLayoutParams().height);
	}

	@Test
	public void transactionsEmptyViewThenListDetailAndProduct() throws Exception {
		String mobile = login("abc123");
		MainActivity main = openAssets();
		click(main, R.id.ll_myasset_jiaoyi);
		TransactionActivity empty = follow(main, TransactionActivity.class);
		waitFor(() -> !((PullToRefreshBase<?>) empty.findViewById(R.id.lv_transction)).isRefreshing());
		View emptyView = empty.findViewById(R.id.tv_empty_data_myasset);
		assertEquals(View.VISIBLE, ((View) emptyView.getParent()).getVisibility());
		emptyView.performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("LiCaiProductFragment") != null);
		assertTrue(empty.isFinishing());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("LiCaiProductFragment").isVisible());

		String bitId = buy(mobile);
		click(main, R.id.tv_item_three);
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("MyAssetFragment").isVisible());
		click(main, R.id.ll_myasset_jiaoyi);
		TransactionActivity list = follow(main, TransactionActivity.class);
		ListView rows = ((PullToRefreshBase<ListView>) list.findViewById(R.id.lv_transction)).getRefreshableView();
		waitFor(() -> rows.getChildCount() == 1);
		View row = rows.getChildAt(0);
		assertEquals("智选宝·14天", ((TextView) row.findViewById(R.id.tv_qici_transaction)).getText().toString());
		assertEquals("1000", ((TextView) row.findViewById(R.id.tv_money_transaction)).getText().toString());
		assertEquals("在投项目", ((TextView) row.findViewById(R.id.tv_issuccess_transaction)).getText().toString());

		row.findViewById(R.id.relative_transaction).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(bitId, next.getStringExtra("bitId"));
		TransactionDetailActivity detail = start(TransactionDetailActivity.class, next);
		waitFor(() -> text(detail, R.id.tv_name_transactionDetail).equals("智选宝·14天"));
		assertEquals("1000.00元", text(detail, R.id.tv_buymoney_transactionDetail));
		assertEquals("14天", text(detail, R.id.tv_buyqixian_transactionDetail));
		assertEquals("在投项目", text(detail, R.id.tv_issuccess_transactionDetail));
		// an unfinished order opens its product
		click(detail, R.id.rl_name_transactionDetail);
		assertEquals("102", follow(detail, ProductDetailActivity.class).getIntent().getStringExtra("finId"));
	}

	@Test
	public void investmentDetailsShowTheOrder() throws Exception {
		String bitId = buy(login("abc123"));
		Activity a = start(InvestmentDetailsActivity.class, new Intent(app, InvestmentDetailsActivity.class).putExtra("bitId", bitId));
		waitFor(() -> text(a, R.id.txt_product_name).equals("智选宝·14天"));
		JSONObject order = post("u/userBitfinancingDetail", "TOKEN", Settings.getString("TOKEN", "", false), "bitId", bitId)
				.getJSONObject("data");
		assertEquals("1000元", text(a, R.id.txt_amount));
		assertEquals(order.getString("TOTALPROFIT") + "元", text(a, R.id.txt_estimated));
		assertEquals(order.getString("DIFFDATE") + "天", text(a, R.id.txt_days));
		assertEquals(order.getString("buyingTime"), text(a, R.id.txt_buy_time));
		assertEquals(order.getString("endDate"), text(a, R.id.txt_lead_time));
	}

	@Test
	public void piecesWorkAsTheirCallersUseThem() throws Exception {
		String bitId = buy(login("abc123"));
		server.markPaid(bitId);
		JSONObject owned = post("u/userBitfinancingList", "TOKEN", Settings.getString("TOKEN", "", false))
				.getJSONObject("data").getJSONArray("finList").getJSONObject(0);
		ListView parent = new ListView(app);
		MyAssetAdapter assets = new MyAssetAdapter(app, null);
		assertEquals(0, assets.getCount());
		assets.refreshData(Arrays.asList(BitfinancingModel.parserInfo(owned)));
		View row = assets.getView(0, null, parent);
		assertEquals("智选宝·14天", ((TextView) row.findViewById(R.id.txt_product_name)).getText().toString());
		assertEquals("1000", ((TextView) row.findViewById(R.id.txt_capital)).getText().toString());
		assertEquals("14", ((TextView) row.findViewById(R.id.txt_days_buy)).getText().toString());
		assertEquals(owned.getString("bitprofit"), ((TextView) row.findViewById(R.id.txt_earnings)).getText().toString());

		TextValueAdapter pages = new TextValueAdapter(app, YeMianCome.getList());
		assertEquals(YeMianCome.values().length, pages.getCount());
		View page = pages.getView(YeMianCome.MY_ASSET.getValue(), null, parent);
		assertEquals("我的资产", ((TextView) page.findViewById(R.id.text_name)).getText().toString());

		// the city database is copied out of the app and opened
		SQLiteDatabase db = Global.getInstance(app).getDatabase();
		assertEquals(new File(app.getFilesDir().getParent(), "database/cities.db").getPath(), db.getPath());
		assertTrue(DatabaseUtils.queryNumEntries(db, "city") > 0);

		// images load with the options the screens use: rounded (lock screen); the banner default for a missing picture
		ImageView round = new ImageView(app), banner = new ImageView(app);
		ImageLoader.getInstance().displayImage(server.url() + "/fin/upload/adv1.png", round, Global.getOptionsRound(app));
		ImageLoader.getInstance().displayImage(server.url() + "/fin/upload/none.jpg", banner, Global.getOptionsLunbo());
		waitFor(() -> round.getDrawable() != null && banner.getDrawable() != null);
		// the round options have no placeholder: a bitmap here is the loaded image
		assertTrue(round.getDrawable() instanceof BitmapDrawable);
		assertEquals(R.drawable.default_bg, shadowOf(banner.getDrawable()).getCreatedFromResId());
	}
}
