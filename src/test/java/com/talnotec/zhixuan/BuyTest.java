package com.talnotec.zhixuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerel.pullToRefresh.libray.PullToRefreshListView;
import com.talnotec.zhixuan.enums.YeMianCome;
import com.talnotec.zhixuan.main.activity.MainActivity;
import com.talnotec.zhixuan.mainmyasset.activity.CouponAssetsActivity;
import com.talnotec.zhixuan.maintemai.activity.ProductDetailActivity;
import com.talnotec.zhixuan.maintemai.activity.WebViewActivity;
import com.talnotec.zhixuan.mainzhifu.activity.AddBankActivity;
import com.talnotec.zhixuan.mainzhifu.activity.BankListActivity;
import com.talnotec.zhixuan.mainzhifu.activity.BankManageActivity;
import com.talnotec.zhixuan.mainzhifu.activity.FuYouActivity;
import com.talnotec.zhixuan.mainzhifu.activity.RepaymentConfirmActivity;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Bank cards, buying, vouchers; and the refusals the user sees on those screens. */
public class BuyTest extends AppTestBase {

	/** Utils.isFastClick drops a click on the same view within 800 ms, also across tests: the next click is a new one. */
	@Before
	public void slowFingers() throws Exception {
		Field f = Utils.class.getDeclaredField("lastClickId");
		f.setAccessible(true);
		f.set(null, 0);
	}

	/** My cards: empty list → add (name, ID, bank picker, card) → listed → select and delete. */
	@Test
	public void bankCards() throws Exception {
		String mobile = login("abc123");
		BankManageActivity manage = start(BankManageActivity.class, from(YeMianCome.MY_ASSET));
		waitFor(() -> manage.findViewById(R.id.Rl_empty_bankmanage).isShown());
		click(manage, R.id.rl_add_empty_bankmanage);
		AddBankActivity add = follow(manage, AddBankActivity.class);
		type(add, R.id.et_name_addbank, "张三");
		type(add, R.id.et_idCard_addbank, ID);
		pickBank(add, "中国农业银行");
		assertEquals("中国农业银行", text(add, R.id.tv_bankname_addbank));
		type(add, R.id.et_kaihuhang_addbank, "北京分行");
		String number = cardNumber();
		type(add, R.id.et_cardnum_addbank, number);
		click(add, R.id.tv_bangding_addbank);
		waitFor(add::isFinishing);
		answer(manage, add);
		PullToRefreshListView list = manage.findViewById(R.id.lv_bankmanage);
		String masked = "**** **** **** " + number.substring(12);
		waitFor(() -> row(list, R.id.tv_IDbank_bankmanage, masked) != null);
		assertEquals("中国农业银行", text(row(list, R.id.tv_IDbank_bankmanage, masked), R.id.tv_bankname_bankmanage));
		click(manage, R.id.iv_settings);
		waitFor(() -> row(list, R.id.tv_IDbank_bankmanage, masked).findViewById(R.id.cb_bankmanage).isShown());
		row(list, R.id.tv_IDbank_bankmanage, masked).findViewById(R.id.cb_bankmanage).performClick();
		click(manage, R.id.tv_delete_bankmanage);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		waitFor(() -> manage.findViewById(R.id.Rl_empty_bankmanage).isShown());
		assertEquals(0, mine("u/getUserInfoByMobile", "mobile", mobile).getJSONObject("data").getJSONArray("cards").length());
		// a load the server refuses still ends the refresh
		Settings.setString("user_code", newMobile(), false);
		list.setRefreshing();
		waitFor(() -> !list.isRefreshing());
	}

	/** Confirm page: default card, earnings, another card, a voucher, the agreement, buy → 富友 → my assets. */
	@Test
	public void buy() throws Exception {
		String mobile = login("abc123");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		String first = cardNumber(), second = cardNumber();
		bindCard(first);
		String secondId = bindCard(second);
		long left = sellamount("202");
		RepaymentConfirmActivity confirm = confirm("202");
		assertEquals("************" + first.substring(12), text(confirm, R.id.tv_repayment_card));
		type(confirm, R.id.tv_repayment_money, "1000");
		assertEquals("47.34", text(confirm, R.id.tv_yuji_shouyi)); // 9.6% / 365 × 180 days × 1000
		assertEquals("1000元", text(confirm, R.id.tv_repayment_last));
		// another card
		click(confirm, R.id.tv_repayment_card);
		BankManageActivity cards = follow(confirm, BankManageActivity.class);
		ListView cardList = ((PullToRefreshListView) cards.findViewById(R.id.lv_bankmanage)).getRefreshableView();
		String masked = "**** **** **** " + second.substring(12);
		waitFor(() -> row(cardList, R.id.tv_IDbank_bankmanage, masked) != null);
		View card = row(cardList, R.id.tv_IDbank_bankmanage, masked);
		cardList.performItemClick(card, cardList.getPositionForView(card), 0);
		answer(confirm, cards);
		assertEquals("************" + second.substring(12), text(confirm, R.id.tv_repayment_card));
		// the new-user voucher
		chooseVoucher(confirm, "20");
		assertEquals("代金券抵扣     20元", text(confirm, R.id.tv_repayment_quan));
		assertEquals("980元", text(confirm, R.id.tv_repayment_last));
		click(confirm, R.id.tv_zhuce_xieyi);
		assertEquals("支付协议", text(follow(confirm, WebViewActivity.class), R.id.title_text));
		// buy → the payment page → back to my assets
		click(confirm, R.id.tv_repayment_btn);
		FuYouActivity pay = followWhenStarted(confirm, FuYouActivity.class);
		String bitId = server.lastOrder(mobile);
		assertEquals("orderNo=" + bitId + "&amount=980", pay.getIntent().getStringExtra("codeStr"));
		server.markPaid(bitId); // the user pays on the page
		click(pay, R.id.tv_left_text);
		backTo(pay, main);
		waitFor(() -> fragment(main.get(), "MyAssetFragment") != null && fragment(main.get(), "MyAssetFragment").isVisible()
				&& "1".equals(text(main.get(), R.id.tv_myasset_jiaoyi_num)));
		// the server: less for sale, the voucher used, the order on the chosen card
		assertEquals(left - 1000, sellamount("202"));
		assertEquals(0, mine("u/getUserInfoByMobile", "mobile", mobile).getJSONObject("data").getJSONArray("juans").length());
		assertEquals(secondId, mine("u/userBitfinancingDetail", "bitId", bitId).getJSONObject("data").getString("cardid"));
	}

	/** Vouchers: the list greys an expired one; for a purchase the user may also choose none, or one larger than the amount. */
	@Test
	public void vouchers() throws Exception {
		String mobile = login("abc123");
		server.giveVoucher(mobile, 50, -1);
		server.giveVoucher(mobile, 500, 30);
		bindCard(cardNumber());
		RepaymentConfirmActivity confirm = confirm("202");
		type(confirm, R.id.tv_repayment_money, "600");
		chooseVoucher(confirm, "20");
		assertEquals("580元", text(confirm, R.id.tv_repayment_last));
		chooseVoucher(confirm, null);
		assertEquals("(未使用)", text(confirm, R.id.tv_repayment_quan));
		assertEquals("600元", text(confirm, R.id.tv_repayment_last));
		type(confirm, R.id.tv_repayment_money, "800");
		assertEquals("800元", text(confirm, R.id.tv_repayment_last));
		// a voucher larger than the amount: the whole amount is paid and the voucher stays unused
		type(confirm, R.id.tv_repayment_money, "100");
		chooseVoucher(confirm, "500");
		assertEquals("代金券不可用", text(confirm, R.id.tv_repayment_quan));
		assertEquals("100元", text(confirm, R.id.tv_repayment_last));
		click(confirm, R.id.tv_repayment_btn);
		FuYouActivity pay = followWhenStarted(confirm, FuYouActivity.class);
		assertTrue(pay.getIntent().getStringExtra("codeStr").endsWith("&amount=100"));
		CouponAssetsActivity mine = start(CouponAssetsActivity.class, from(YeMianCome.MY_ASSET));
		PullToRefreshListView list = mine.findViewById(R.id.lv_coupon);
		waitFor(() -> row(list, R.id.tv_money_coupon, "50") != null && row(list, R.id.tv_money_coupon, "500") != null);
		View expired = row(list, R.id.tv_money_coupon, "50"), valid = row(list, R.id.tv_money_coupon, "500");
		assertEquals("已过期", text(expired, R.id.tv_youxiaoqi));
		assertEquals(View.GONE, expired.findViewById(R.id.tv_validity_coupon).getVisibility());
		assertEquals(View.VISIBLE, valid.findViewById(R.id.tv_validity_coupon).getVisibility());
		// the expired voucher's row reused for a valid one, as a scrolled list does: the valid look comes back
		ListView rows = list.getRefreshableView();
		View reused = rows.getAdapter().getView(rows.getPositionForView(valid), expired, rows);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_validity_coupon).getVisibility());
		assertEquals("有效期至", text(reused, R.id.tv_youxiaoqi));
		assertEquals(app.getColor(R.color.text_red), ((TextView) reused.findViewById(R.id.tv_money_coupon)).getCurrentTextColor());
		// without a network the confirm page only says so
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start(RepaymentConfirmActivity.class, confirm.getIntent());
		assertEquals(app.getString(R.string.net_work_disable), lastToast());
	}

	/** A new card is refused: the screen's own checks, then u/cardBinQuery (bad number) and 506 (bound already). */
	@Test
	public void cardRefusals() throws Exception {
		login("abc123");
		AddBankActivity add = start(AddBankActivity.class, new Intent());
		int[][] checks = { { R.id.et_name_addbank, R.string.username_error_bank }, { R.id.et_name_addbank, R.string.forget_idCard_empty },
				{ R.id.et_idCard_addbank, R.string.forget_idCard_error }, { R.id.et_idCard_addbank, R.string.bankId_empty_bank } };
		String[] typed = { "Tom", "张三", "110105194912310021", ID };
		for (int i = 0; i < checks.length; i++) {
			type(add, checks[i][0], typed[i]);
			click(add, R.id.tv_bangding_addbank);
			assertEquals(add.getString(checks[i][1]), lastToast());
		}
		pickBank(add, "招商银行");
		type(add, R.id.et_kaihuhang_addbank, "深圳分行");
		String bound = cardNumber();
		bindCard(bound);
		String bad = bound.substring(0, 15) + (char) ('0' + (bound.charAt(15) - '0' + 1) % 10);
		String[][] cards = { { "62220", add.getString(R.string.card_sum_bank) }, { bad, "请输入有效的银行卡号" }, { bound, "您已经绑定过该银行卡" } };
		for (String[] c : cards) {
			type(add, R.id.et_cardnum_addbank, c[0]);
			click(add, R.id.tv_bangding_addbank);
			waitFor(() -> c[1].equals(lastToast()));
		}
		assertFalse(add.isFinishing());
	}

	/** Over the page's amount left the page offers the whole rest; over the server's the server refuses. */
	@Test
	public void amountOverWhatIsLeft() throws Exception {
		login("abc123");
		String cardId = bindCard(cardNumber());
		ProductDetailActivity detail = detail("201");
		type(detail, R.id.et_caculater_touzi, "3650");
		assertEquals("81.00", text(detail, R.id.et_caculater_shoyi)); // 9% / 365 × 90 days × 3650, exactly
		RepaymentConfirmActivity confirm = confirm("201");
		type(confirm, R.id.tv_repayment_money, "3650");
		assertEquals("81.00", text(confirm, R.id.tv_yuji_shouyi));
		long left = Long.parseLong(confirm.getIntent().getStringExtra("sellamount"));
		type(confirm, R.id.tv_repayment_money, String.valueOf(left + 1));
		click(confirm, R.id.tv_repayment_btn);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("购买金额错误，是否全额购买", text(ask, R.id.tv_text));
		ask.findViewById(R.id.tv_confirm).performClick();
		assertEquals(String.valueOf(left), text(confirm, R.id.tv_repayment_money));
		mine("u/buyfinancing", "finId", "201", "bitAmount", "1", "cardId", cardId); // bought elsewhere meanwhile
		slowFingers(); // the user pauses: quicker repeats of a click are dropped
		click(confirm, R.id.tv_repayment_btn);
		waitFor(() -> ("购买金额超过剩余可购金额" + (left - 1) + "元").equals(lastToast()));
	}

	// ---------------------------------------------------------------- helpers

	/** Detail of the product → 立即购买 → the confirm page (the user is logged in), its cards loaded. */
	static RepaymentConfirmActivity confirm(String finId) {
		ProductDetailActivity detail = detail(finId);
		click(detail, R.id.tv_submit);
		RepaymentConfirmActivity confirm = followWhenStarted(detail, RepaymentConfirmActivity.class);
		waitFor(() -> text(confirm, R.id.tv_repayment_card).length() > 0);
		return confirm;
	}

	/** The product's detail page, loaded. */
	static ProductDetailActivity detail(String finId) {
		ProductDetailActivity detail = start(ProductDetailActivity.class, new Intent().putExtra("finId", finId));
		waitFor(() -> text(detail, R.id.tv_qixian).length() > 0);
		return detail;
	}

	/** The confirm page's voucher picker: choose the voucher of that amount, or 不使用 (null); the choice comes back. */
	void chooseVoucher(RepaymentConfirmActivity confirm, String amount) throws Exception {
		slowFingers();
		click(confirm, R.id.tv_repayment_quan);
		CouponAssetsActivity coupons = follow(confirm, CouponAssetsActivity.class);
		PullToRefreshListView list = coupons.findViewById(R.id.lv_coupon);
		if (amount == null) {
			waitFor(() -> coupons.findViewById(R.id.rl_delete_cancel_coupon).isShown());
			click(coupons, R.id.tv_cancel_coupon);
		} else {
			waitFor(() -> row(list, R.id.tv_money_coupon, amount) != null);
			row(list, R.id.tv_money_coupon, amount).findViewById(R.id.rl_coupon).performClick();
			click(coupons, R.id.tv_ok_conpon);
		}
		answer(confirm, coupons);
	}

	/** AddBankActivity's bank picker: pick the bank, confirm, and the choice comes back. */
	static void pickBank(AddBankActivity add, String bank) {
		click(add, R.id.tv_bankname_addbank);
		BankListActivity banks = follow(add, BankListActivity.class);
		ListView list = banks.findViewById(R.id.lv_banklist);
		waitFor(() -> row(list, R.id.tv_bankname_banklist, bank) != null);
		row(list, R.id.tv_bankname_banklist, bank).findViewById(R.id.rl_item_banklist).performClick();
		click(banks, R.id.tv_submit_banklist);
		answer(add, banks);
	}

	/** The screen `to`, started by `from` for a result, has finished: `from` receives its result. */
	static void answer(Activity from, Activity to) {
		assertTrue(to.isFinishing());
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/** What the server still has for sale of the product. */
	static long sellamount(String finId) throws Exception {
		return post("o/getSingleProfit", "finId", finId).getJSONObject("data").getLong("sellamount");
	}
}
