package com.talnotec.zhixuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.talnotec.zhixuan.activity.GuideActivity;
import com.talnotec.zhixuan.comm.util.Constant;
import com.talnotec.zhixuan.dialogs.ConfirmDialog;
import com.talnotec.zhixuan.dialogs.Double11Dialog;
import com.talnotec.zhixuan.http.RequestURL;
import com.talnotec.zhixuan.main.activity.LoginActivity;
import com.talnotec.zhixuan.main.activity.MainActivity;
import com.talnotec.zhixuan.main.activity.MessageActivity;
import com.talnotec.zhixuan.maintemai.activity.ProductDetailActivity;
import com.talnotec.zhixuan.maintemai.activity.WebViewActivity;
import com.talnotec.zhixuan.setting.SettingsActivity;
import com.talnotec.zhixuan.system.UpdateService;
import com.talnotec.zhixuan.system.ZhiXuanApp;
import com.talnotec.zhixuan.utils.Settings;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Start, home and app update. */
public class StartHomeTest extends AppTestBase {

	@Test
	public void splashThenMainWithGuideOnFirstLaunchOnly() {
		MainActivity main = launch();
		ViewPager guide = main.findViewById(R.id.vp_guid);
		ViewGroup dots = main.findViewById(R.id.radiogroup_guide);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals(4, guide.getAdapter().getCount());
		// the dots follow the pages and a dot turns to its page
		guide.setCurrentItem(2);
		assertTrue(((RadioButton) dots.getChildAt(2)).isChecked());
		dots.getChildAt(1).performClick();
		assertEquals(1, guide.getCurrentItem());
		// the last page fades out and leaves the home screen with its promo popup
		guide.setCurrentItem(3);
		waitFor(() -> text(main, R.id.tv_temai_date).length() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, guide.getVisibility());
		assertEquals(View.GONE, dots.getVisibility());
		assertTrue(shown(Double11Dialog.class) != null);

		MainActivity again = launch();
		assertEquals(View.GONE, again.findViewById(R.id.vp_guid).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.radiogroup_guide).getVisibility());
	}

	@Test
	public void homeLoadsOnPullAndOpensItsPages() throws Exception {
		Settings.setBoolean("isfrist", false, true);
		login("abc12345");
		MainActivity main = launch();
		View badge = main.findViewById(R.id.iv_title_bar_msg_num);
		ViewGroup banners = main.findViewById(R.id.ll_point_group);
		waitFor(() -> text(main, R.id.tv_temai_date).length() > 0 && badge.getVisibility() == View.VISIBLE);
		assertEquals("10.", text(main, R.id.tv_finrate01));
		assertEquals("00", text(main, R.id.tv_finrate02));
		assertEquals("起投金额：100元   期限：7天", text(main, R.id.tv_temai_date));
		assertEquals(3, banners.getChildCount());
		assertEquals("1", ((TextView) badge).getText().toString());
		Double11Dialog popup = shown(Double11Dialog.class);
		assertTrue(popup != null);
		// the app's start stored its own version, the server's: no update is offered
		assertNull(shown(ConfirmDialog.class));
		// each banner page shows its own picture once loaded: a page links to adv/N.html, its picture is advN.png
		ViewGroup pager = main.findViewById(R.id.scrollViewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView page = (ImageView) pager.getChildAt(i);
			page.performClick();
			String png = shadowOf(main).getNextStartedActivity().getStringExtra("url").replace("html5Dir/adv/", "upload/adv").replace("html", "png");
			waitFor(() -> MemoryCacheUtil.findCachedBitmapsForImageUri(png, ImageLoader.getInstance().getMemoryCache())
					.contains(((BitmapDrawable) page.getDrawable()).getBitmap()));
		}

		// the welcome message is read elsewhere; a pull reloads the page and the badge goes
		mine("u/ReadNewsByUserId");
		pull(main.findViewById(R.id.scrollview));
		assertEquals(0, banners.getChildCount());
		waitFor(() -> banners.getChildCount() == 3 && badge.getVisibility() == View.GONE);

		click(main, R.id.rl_temai_detail);
		assertFalse(popup.isShowing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("finId"));
		click(main, R.id.tv_temai_licai);
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(RequestURL.LICAI_DAREN, next.getStringExtra("url"));
		click(main, R.id.rl_title_left_msg);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(main, R.id.iv_settings);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		click(main, R.id.tv_temai_product_list);
		waitFor(() -> tab(main, "LiCaiProductFragment"));
		click(main, R.id.tv_temai_myasset);
		waitFor(() -> tab(main, "MyAssetFragment"));
		// without a token my assets asks for a login first
		Settings.setString("TOKEN", "", false);
		click(main, R.id.tv_temai_myasset);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// turned while its page loads: the screen comes back with one home tab (not the saved one under a new
		// one), and the page's answer to the screen that is gone does no harm
		ActivityController<MainActivity> screen;
		TextView goneDate;
		MainActivity turned;
		synchronized (server) {// its actions wait for this lock: the page answers once the screen is turned
			screen = Robolectric.buildActivity(MainActivity.class).setup();
			goneDate = screen.get().findViewById(R.id.tv_temai_date);
			turned = screen.recreate().get();
		}
		waitFor(() -> goneDate.length() > 0 && text(turned, R.id.tv_temai_date).length() > 0);
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.details)).getChildCount());
	}

	@Test
	public void newerServerVersionDownloadsAndOpensInstaller() throws Exception {
		server.serverVersion = "3";
		try {
			MainActivity main = start(MainActivity.class, null);
			waitFor(() -> shown(ConfirmDialog.class) != null);
			ConfirmDialog dialog = shown(ConfirmDialog.class);
			assertEquals("发现新版本，是否更新？", text(dialog, R.id.tv_text));
			assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_cancel).getVisibility());
			dialog.findViewById(R.id.tv_confirm).performClick();
			Intent service = shadowOf(app).getNextStartedService();
			assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
			assertEquals(server.url() + "/fin/download/zhixuan.apk", service.getStringExtra("apkurl"));
			// another app's install broadcast (it lacks the app's signature permission) installs nothing
			PackageInfo other = new PackageInfo();
			other.packageName = "com.example.other";
			shadowOf(app.getPackageManager()).installPackage(other);
			app.createPackageContext(other.packageName, 0)
					.sendBroadcast(new Intent(Constant.Broadcast.INSTALL_APK).putExtra("updateFile", "/sdcard/other.apk"));
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(shadowOf(main).getNextStartedActivity());

			Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
			waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
			Intent install = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals("placeholder apk", new String(Files.readAllBytes(Paths.get(install.getData().getPath())),
					StandardCharsets.UTF_8));
			main.finish();

			// the installed app has the server's version: no update is offered
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
			((ZhiXuanApp) app).onCreate();
			MainActivity second = start(MainActivity.class, null);
			waitFor(() -> text(second, R.id.tv_temai_date).length() > 0);
			assertNull(shown(ConfirmDialog.class));
			second.finish();

			// a forced update has no cancel button
			server.serverVersion = "4";
			server.isMustUpdate = 1;
			start(MainActivity.class, null);
			waitFor(() -> shown(ConfirmDialog.class) != null);
			assertEquals(View.GONE, shown(ConfirmDialog.class).findViewById(R.id.tv_cancel).getVisibility());
		} finally {
			server.serverVersion = "2";
			server.isMustUpdate = 0;
		}
	}

	/** Starts the app at its launcher splash and follows it to the main screen after one second. */
	private MainActivity launch() {
		GuideActivity splash = start(GuideActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());
		return follow(splash, MainActivity.class);
	}

	private static boolean tab(MainActivity main, String tag) {
		android.support.v4.app.Fragment f = fragment(main, tag);
		return f != null && !f.isHidden() && f.getView() != null;
	}
}
