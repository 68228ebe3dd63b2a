package com.talnotec.zhixuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.rallerel.pullToRefresh.libray.PullToRefreshListView;
import com.talnotec.zhixuan.main.activity.LoginActivity;
import com.talnotec.zhixuan.main.activity.MainActivity;
import com.talnotec.zhixuan.maintemai.activity.ProductDetailActivity;
import com.talnotec.zhixuan.maintemai.activity.WebViewActivity;
import com.talnotec.zhixuan.mainzhifu.activity.RepaymentConfirmActivity;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.views.RoundProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The two product lists and the product detail. */
public class ProductTest extends AppTestBase {

	/** Home → 产品列表: both pages load, rings show the sold share, tabs switch, pull reloads, taps. */
	@Test
	public void productLists() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.tv_temai_product_list);
		waitFor(() -> main.findViewById(R.id.viewpager_fragment_credit_detail) != null && page(main, 1) != null);
		PullToRefreshListView shortList = page(main, 0), longList = page(main, 1);
		for (PullToRefreshListView list : new PullToRefreshListView[] { shortList, longList }) {
			JSONArray products = post(list == shortList ? "o/actBowBillList" : "o/longBowBillList").getJSONArray("data");
			for (int i = 0; i < products.length(); i++) {
				JSONObject p = products.getJSONObject(i);
				String name = p.getString("proName");
				list.getRefreshableView().setSelection(i); // scrolls: rows that leave the top are reused for rows below
				waitFor(() -> row(list, R.id.tv_nodate_sell_title, name) != null);
				View row = row(list, R.id.tv_nodate_sell_title, name);
				RoundProgressBar ring = row.findViewById(R.id.tv_shengyu_percent);
				float sold = Float.parseFloat(p.getString("lateMountPresent")); // a share under 1% shows as 1%
				assertEquals(p.getString("finRate"), text(row, R.id.tv_shouyi_percent));
				assertEquals(sold == 100, ring.getVisibility() != View.VISIBLE);
				assertEquals(sold > 0 && sold < 1 ? 1 : (int) sold, ring.getProgress());
				TextView title = row.findViewById(R.id.tv_nodate_sell_title), rate = row.findViewById(R.id.tv_shouyi_percent);
				assertEquals(app.getColor(sold == 100 ? R.color.text_licai_out : R.color.text_color_deep), title.getCurrentTextColor());
				assertEquals(app.getColor(sold == 100 ? R.color.text_licai_out : R.color.text_red), rate.getCurrentTextColor());
				assertEquals(sold < 100 && p.getString("iste").equals("1"), row.findViewById(R.id.iv_temaitital_loan).getVisibility() == View.VISIBLE);
			}
		}
		// tab titles switch the pages
		click(main, R.id.tv_title2);
		ViewPager pager = main.findViewById(R.id.viewpager_fragment_credit_detail);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(main.findViewById(R.id.tv_title2).isSelected());
		click(main, R.id.tv_title1);
		assertEquals(0, pager.getCurrentItem());
		// a drag down on the list at its top reloads it
		shortList.getRefreshableView().setSelection(0);
		waitFor(() -> row(shortList, R.id.tv_nodate_sell_title, "智选宝·新手专享") != null);
		pull(shortList);
		assertTrue(shortList.isRefreshing());
		waitFor(() -> !shortList.isRefreshing());
		// a sold-out row only toasts, another opens the detail
		row(shortList, R.id.tv_nodate_sell_title, "智选宝·21天").findViewById(R.id.ll_nodate_sell).performClick();
		assertEquals("当前标已经售罄", lastToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		row(shortList, R.id.tv_nodate_sell_title, "智选宝·14天").findViewById(R.id.ll_nodate_sell).performClick();
		assertEquals("102", follow(main, ProductDetailActivity.class).getIntent().getStringExtra("finId"));
	}

	/** Detail: figures, calculator, the three info pages, buy → login without a valid token, else the confirm page. */
	@Test
	public void productDetail() throws Exception {
		ProductDetailActivity detail = start(ProductDetailActivity.class, new Intent().putExtra("finId", "102"));
		waitFor(() -> text(detail, R.id.tv_qixian).length() > 0);
		assertEquals("智选宝·14天", text(detail, R.id.title_text));
		assertEquals("14天", text(detail, R.id.tv_qixian));
		assertEquals("8.00", text(detail, R.id.tv_percent));
		click(detail, R.id.jisuanqi_bottom);
		type(detail, R.id.et_caculater_touzi, "10000");
		assertEquals("30.68", text(detail, R.id.et_caculater_shoyi)); // 8% / 365 × 14 days × 10000
		int[] links = { R.id.tv_product_introduce, R.id.tv_gongyingshang, R.id.tv_zichan_safe };
		String[] titles = { "项目介绍", "关于供应商", "资产安全体系" }, pages = { "introduce", "supplier", "safe" };
		for (int i = 0; i < 3; i++) {
			WebViewActivity web = page(detail, links[i]);
			assertEquals(titles[i], text(web, R.id.title_text));
			assertEquals(server.url() + "/fin/html5Dir/fin/102/" + pages[i] + ".html",
					shadowOf((WebView) web.findViewById(R.id.wb_h5)).getLastLoadedUrl());
		}
		// no token, then a token the server no longer knows: login; a valid token: the confirm page
		click(detail, R.id.tv_submit);
		assertEquals(4, follow(detail, LoginActivity.class).getIntent().getIntExtra("comeFrom", 0));
		Settings.setString("TOKEN", "gone", false);
		click(detail, R.id.tv_submit);
		followWhenStarted(detail, LoginActivity.class);
		login("abc123");
		click(detail, R.id.tv_submit);
		RepaymentConfirmActivity confirm = followWhenStarted(detail, RepaymentConfirmActivity.class);
		assertEquals("智选宝·14天", text(confirm, R.id.title_text));
		// a sold-out product is not sold
		ProductDetailActivity full = start(ProductDetailActivity.class, new Intent().putExtra("finId", "103"));
		waitFor(() -> text(full, R.id.tv_qixian).length() > 0);
		click(full, R.id.tv_submit);
		assertEquals("当前标已经满标，不能购买", lastToast());
	}

	/** Taps the link until it opens a page: the addresses arrive with makeFinH5Page's answer. */
	static WebViewActivity page(ProductDetailActivity detail, int link) {
		Intent[] next = new Intent[1];
		waitFor(() -> {
			click(detail, link);
			next[0] = shadowOf(detail).getNextStartedActivity();
			return next[0].getStringExtra("url") != null;
		});
		return start(WebViewActivity.class, next[0]);
	}

	/** The list on page i of the product pager, once it has been shown. */
	static PullToRefreshListView page(MainActivity main, int i) {
		android.support.v4.app.Fragment f = fragment(main, "android:switcher:" + R.id.viewpager_fragment_credit_detail + ":" + i);
		return f == null || f.getView() == null ? null : (PullToRefreshListView) f.getView().findViewById(R.id.refresh_list);
	}
}
