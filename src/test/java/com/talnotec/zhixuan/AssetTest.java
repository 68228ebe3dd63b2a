/*
 * Covers the my-assets tab, the transaction list and its detail, investment details, and adapters,
 * the city database and image loading used on their own. Each test logs in a fresh user with
 * AppTestBase.login and mostly sets up an order through the server with buy(). server.markPaid
 * turns that order into a paid one before the screens read it again. openAssets opens the tab as a
 * user would and waits for its first loads. Displayed figures are checked against fixed amounts or
 * against fields the server returns for the same order.
 */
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
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallerel.pullToRefresh.libray.PullToRefreshBase;
import com.talnotec.zhixuan.adapter.MyAssetAdapter;
import com.talnotec.zhixuan.comm.adapter.TextValueAdapter;
import com.talnotec.zhixuan.comm.util.Global;
import com.talnotec.zhixuan.dialogs.MyAssetDialog;
import com.talnotec.zhixuan.enums.YeMianCome;
import com.talnotec.zhixuan.main.activity.MainActivity;
import com.talnotec.zhixuan.maintemai.activity.ProductDetailActivity;
import com.talnotec.zhixuan.mainmyasset.activity.InvestmentDetailsActivity;
import com.talnotec.zhixuan.mainmyasset.activity.TransactionActivity;
import com.talnotec.zhixuan.mainmyasset.activity.TransactionDetailActivity;
import com.talnotec.zhixuan.model.BitfinancingModel;
import com.talnotec.zhixuan.utils.Utils;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** My assets, transactions, investment details, and the pieces other screens call. */
public class AssetTest extends AppTestBase {

	/** Binds a card and buys 1000 of product 102 (setup through the server, as the buy page would); the order's bitId. */
	static String buy() throws Exception {
		// Each call binds a new card number, so repeated buys never reuse a bound card. The empty
		// juanId buys without a voucher, and mine adds the stored TOKEN.
		return mine("u/buyfinancing", "finId", "102", "bitAmount", "1000", "juanId", "", "cardId", bindCard(cardNumber()))
				.getJSONObject("data").getString("bitId");
	}

	/** The my-assets tab's view (the home tab has views with the same ids), or null. */
	static View assets(MainActivity main) {
		Fragment f = fragment(main, "MyAssetFragment");
		// The view is looked up through the fragment found by tag, so ids shared with the home tab
		// resolve inside this tab. Before the tab is opened there is no fragment and this returns
		// null.
		return f == null ? null : f.getView();
	}

	/** The main screen with the my-assets tab opened by the user, both its first requests answered (every new user has a voucher). */
	static MainActivity openAssets() {
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.tv_item_three);
		// The && chain stops at the null check, so assets(main) is only dereferenced once the
		// fragment exists. Waiting for the refresh to end and for the voucher count covers both
		// first requests.
		waitFor(() -> assets(main) != null && !((PullToRefreshBase<?>) assets(main).findViewById(R.id.scrollview)).isRefreshing()
				&& text(main, R.id.tv_myasset_quan_num).length() > 0);
		return main;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // measures text
	public void myAssetsCountPaidOrdersAndShowTheChart() throws Exception {
		login("abc123");
		String bitId = buy();
		MainActivity main = openAssets();
		// One card, bound by buy(). The voucher count stays 1 because buy() passed no voucher.
		assertEquals("1", text(main, R.id.tv_myasset_card_num));
		assertEquals("1", text(main, R.id.tv_myasset_quan_num));
		// an unpaid order is no asset yet
		assertEquals("¥0.00", text(main, R.id.tv_total_assets));
		assertEquals("", text(main, R.id.tv_myasset_jiaoyi_num));

		server.markPaid(bitId);
		// pull drags the scroll view down by 300 px, which makes it reload after the order became
		// paid.
		pull(assets(main).findViewById(R.id.scrollview));
		waitFor(() -> text(main, R.id.tv_myasset_jiaoyi_num).equals("1"));
		// The paid 1000 shows with digit grouping and two decimals.
		assertEquals("¥1,000.00", text(main, R.id.tv_total_assets));
		assertEquals("¥0.00", text(main, R.id.tv_total_revenue));
		assertEquals("¥0.00", text(main, R.id.tv_yestoday_revenue));

		click(main, R.id.iv_asset_goucheng);
		Dialog chart = ShadowDialog.getLatestDialog();
		assertTrue(chart.isShowing());
		assertEquals("¥1,000.00", text(chart, R.id.tv_asset));
		// the whole sum is capital: its bar gets the full 120dp, the empty ones 5dp
		assertEquals(Utils.dip2px(main, 120), chart.findViewById(R.id.tv_asset_all_zichan).getLayoutParams().height);
		assertEquals(Utils.dip2px(main, 5), chart.findViewById(R.id.tv_asset_yestoday).getLayoutParams().height);
		// each label and figure fits on one line, a total in the millions too
		((MyAssetDialog) chart).showDialog("¥0.00", "¥0.00", "¥3,800,000.00");
		// Idling lets the dialog lay out, so getLineCount reflects the new, longer total.
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : new int[] { R.id.tv_yestoday, R.id.tv_shouyi, R.id.tv_asset }) {
			ViewGroup column = (ViewGroup) chart.findViewById(id).getParent();
			assertEquals(1, ((TextView) column.getChildAt(0)).getLineCount());
			assertEquals(1, ((TextView) column.getChildAt(1)).getLineCount());
		}
		// a loss: each bar is its value's size's share, all within 120dp
		((MyAssetDialog) chart).showDialog("¥0.00", "¥-200.00", "¥800.00");
		// The asserted heights fit 800 and 200 as shares of their 1000 sum over 120dp: 800/1000 ×
		// 120 = 96 and 200/1000 × 120 = 24.
		assertEquals(Utils.dip2px(main, 96), chart.findViewById(R.id.tv_asset_all_zichan).getLayoutParams().height);
		assertEquals(Utils.dip2px(main, 24), chart.findViewById(R.id.tv_asset_all_shouyi).getLayoutParams().height);
	}

	@Test
	public void transactionsEmptyViewThenListDetailAndProduct() throws Exception {
		login("abc123");
		MainActivity main = openAssets();
		click(main, R.id.ll_myasset_jiaoyi);
		TransactionActivity empty = follow(main, TransactionActivity.class);
		waitFor(() -> !((PullToRefreshBase<?>) empty.findViewById(R.id.lv_transction)).isRefreshing());
		View emptyView = empty.findViewById(R.id.tv_empty_data_myasset);
		// Visibility is checked on the empty text's parent container, not on the text view itself.
		assertEquals(View.VISIBLE, ((View) emptyView.getParent()).getVisibility());
		emptyView.performClick();
		// Tapping the empty text closes the transaction screen and switches the main screen to the
		// product fragment.
		waitFor(() -> fragment(main, "LiCaiProductFragment") != null);
		assertTrue(empty.isFinishing());
		assertTrue(fragment(main, "LiCaiProductFragment").isVisible());

		String bitId = buy();
		// The tab is opened again after buying, so the next transaction screen loads the new
		// order.
		click(main, R.id.tv_item_three);
		waitFor(() -> fragment(main, "MyAssetFragment").isVisible());
		click(main, R.id.ll_myasset_jiaoyi);
		TransactionActivity list = follow(main, TransactionActivity.class);
		ListView rows = ((PullToRefreshBase<ListView>) list.findViewById(R.id.lv_transction)).getRefreshableView();
		// Exactly one row, for the single order bought above.
		waitFor(() -> rows.getChildCount() == 1);
		View row = rows.getChildAt(0);
		assertEquals("智选宝·14天", text(row, R.id.tv_qici_transaction));
		// The list shows the plain amount; the detail screen below shows 1000.00元.
		assertEquals("1000", text(row, R.id.tv_money_transaction));
		assertEquals("在投项目", text(row, R.id.tv_issuccess_transaction));

		row.findViewById(R.id.relative_transaction).performClick();
		// The intent is read first so its bitId extra can be checked before the detail screen is
		// started from it.
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(bitId, next.getStringExtra("bitId"));
		TransactionDetailActivity detail = start(TransactionDetailActivity.class, next);
		waitFor(() -> text(detail, R.id.tv_name_transactionDetail).equals("智选宝·14天"));
		assertEquals("1000.00元", text(detail, R.id.tv_buymoney_transactionDetail));
		assertEquals("14天", text(detail, R.id.tv_buyqixian_transactionDetail));
		// interest starts the next day: nothing earned yet
		assertEquals("0.00", text(detail, R.id.tv_totalmoney_transactionDetail));
		assertEquals("在投项目", text(detail, R.id.tv_issuccess_transactionDetail));
		// an unfinished order opens its product
		click(detail, R.id.rl_name_transactionDetail);
		// The product opened is 102, the one buy() ordered.
		assertEquals("102", follow(detail, ProductDetailActivity.class).getIntent().getStringExtra("finId"));
	}

	@Test
	public void investmentDetailsShowTheOrder() throws Exception {
		login("abc123");
		String bitId = buy();
		// The order as the server reports it is the source for every expected value below.
		JSONObject order = mine("u/userBitfinancingDetail", "bitId", bitId).getJSONObject("data");
		Activity a = start(InvestmentDetailsActivity.class, new Intent(app, InvestmentDetailsActivity.class)
				.putExtra("bitId", bitId).putExtra("bitprofit", order.getString("bitprofit")));
		waitFor(() -> text(a, R.id.txt_product_name).equals("智选宝·14天"));
		assertEquals("1000元", text(a, R.id.txt_amount));
		assertEquals("0.00元", text(a, R.id.txt_cy));
		assertEquals(order.getString("bitprofit") + "元", text(a, R.id.txt_estimated));
		assertEquals(order.getString("DIFFDATE") + "天", text(a, R.id.txt_days));
		assertEquals(order.getString("buyingTime"), text(a, R.id.txt_buy_time));
		assertEquals(order.getString("endDate"), text(a, R.id.txt_lead_time));
	}

	@Test
	public void piecesWorkAsTheirCallersUseThem() throws Exception {
		login("abc123");
		server.markPaid(buy());
		JSONObject owned = mine("u/userBitfinancingList").getJSONObject("data").getJSONArray("finList").getJSONObject(0);
		ListView parent = new ListView(app);
		// Built with a null list, the adapter reports 0 rows until refreshData gives it data.
		MyAssetAdapter assets = new MyAssetAdapter(app, null);
		assertEquals(0, assets.getCount());
		assets.refreshData(Arrays.asList(BitfinancingModel.parserInfo(owned)));
		View row = assets.getView(0, null, parent);
		assertEquals("智选宝·14天", text(row, R.id.txt_product_name));
		assertEquals("1000", text(row, R.id.txt_capital));
		assertEquals("14", text(row, R.id.txt_days_buy));
		assertEquals(owned.getString("bitprofit"), text(row, R.id.txt_earnings));

		TextValueAdapter pages = new TextValueAdapter(app, YeMianCome.getList());
		assertEquals(YeMianCome.values().length, pages.getCount());
		// The enum's value is used here as the row position.
		View page = pages.getView(YeMianCome.MY_ASSET.getValue(), null, parent);
		assertEquals("我的资产", text(page, R.id.text_name));

		// the city database is copied out of the app and opened
		SQLiteDatabase db = Global.getInstance(app).getDatabase();
		// The database file sits in a database folder under the app's data directory, beside its
		// files folder.
		assertEquals(new File(app.getFilesDir().getParent(), "database/cities.db").getPath(), db.getPath());
		// A non-empty city table shows the copy holds data, not just an empty file.
		assertTrue(DatabaseUtils.queryNumEntries(db, "city") > 0);

		// images load with the options the screens use: rounded (lock screen); the banner default for a missing picture
		ImageView round = new ImageView(app), banner = new ImageView(app);
		ImageLoader.getInstance().displayImage(server.url() + "/fin/upload/adv1.png", round, Global.getOptionsRound(app));
		// Nothing is served for none.jpg, so the banner options must fall back to their default
		// image.
		ImageLoader.getInstance().displayImage(server.url() + "/fin/upload/none.jpg", banner, Global.getOptionsLunbo());
		// Both loads finish off the main thread, so this waits until each view has a drawable.
		waitFor(() -> round.getDrawable() != null && banner.getDrawable() != null);
		// the round options have no placeholder: a bitmap here is the loaded image
		assertTrue(round.getDrawable() instanceof BitmapDrawable);
		// The banner's drawable was created from default_bg, the banner options' image for a
		// failed load.
		assertEquals(R.drawable.default_bg, shadowOf(banner.getDrawable()).getCreatedFromResId());
	}
}
