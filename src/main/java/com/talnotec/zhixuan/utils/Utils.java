/*
 * Static helpers used across the app: a network check, request parameters with common fields,
 * activity transitions, input checks, JSON array parsing, pull-to-refresh labels, layout sizing,
 * date formatting and a double-click guard. Only isFastClick keeps state, in two static fields
 * shared by every caller.
 */
package com.talnotec.zhixuan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.rallerel.pullToRefresh.libray.ILoadingLayout;
import com.rallerel.pullToRefresh.libray.PullToRefreshListView;
import com.talnotec.zhixuan.interfaces.IndexInterface;
import com.talnotec.zhixuan.interfaces.JsonInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * 工具类
 */
public class Utils {

	/** 网络是否可用 */
	public static boolean netWorkAvaliable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 请求参数加上每个请求都带的公共参数：TOKEN（按当前用户保存）和MainActivity保存的渠道、设备号
	 */
	public static RequestParams addCommonParams(HashMap<String, String> params) {
		RequestParams requestParams = new RequestParams(params);
		// The common keys are added after the caller's map, so they replace any entry with the
		// same key; missing settings become empty strings.
		requestParams.put("TOKEN", Settings.getString(Settings.PrivateProperty.TOKEN_ID, "", false));
		requestParams.put("appMetaData", Settings.getString(Settings.PublicProperty.APP_METADATA, "", true));
		requestParams.put("deviceImei", Settings.getString(Settings.PublicProperty.DEVICE_IMEI, "", true));
		requestParams.put("deviceIesi", Settings.getString(Settings.PublicProperty.DEVICE_IESI, "", true));
		return requestParams;
	}

	/** 读取清单文件application中的meta-data */
	public static String getAppMetaData(Context context, String key) {
		try {
			// Returns null if the package lookup fails or the key is not declared.
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 进入新页面（向左），finish为true时关闭当前页面 */
	public static void toLeftAnim(Context context, Intent intent, boolean finish) {
		// context must be an Activity, or the cast throws.
		Activity activity = (Activity) context;
		activity.startActivity(intent);
		if (finish) {
			activity.finish();
		}
		// The transition is set after startActivity and finish, because overridePendingTransition
		// applies to the transition just requested.
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/** 返回（向右）：关闭当前页面 */
	public static void toRightAnim(Context context) {
		Activity activity = (Activity) context;
		activity.finish();
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/** 返回（向右）到intent指定的页面，并关闭当前页面 */
	public static void toRightAnim(Context context, Intent intent) {
		Activity activity = (Activity) context;
		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	public static void toLeftAnimForResult(Context context, Intent intent, int requestCode) {
		Activity activity = (Activity) context;
		// The result reaches the caller's onActivityResult under requestCode.
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/** 带结果返回：RESULT_OK和intent（可为null） */
	public static void toRightAnimForResult(Context context, Intent intent) {
		Activity activity = (Activity) context;
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/** 隐藏软键盘 */
	public static void hidenSoftInput(Context context, EditText... editTexts) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		for (EditText et : editTexts) {
			// Each field's own window token is used; a field that is not attached has no token to
			// hide.
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}

	/** 手机号：1开头的11位数字 */
	public static boolean isAvailableMobilePhone(String phone) {
		// matches requires the whole string to fit: 13800000000 passes, while 23800000000 and any
		// 12-digit number fail.
		return phone.matches("1\\d{10}");
	}

	/** 身份证号：15位数字，或18位（第18位为GB 11643校验码） */
	public static boolean isAvailableIDCard(String idCard) {
		// Any 15 digits are accepted, with no checksum.
		if (idCard.matches("\\d{15}")) {
			return true;
		}
		if (!idCard.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		// Digit i is weighted by weights[i], and the sum mod 11 picks the expected check
		// character. For example, a remainder of 2 requires X, and x is accepted too because the
		// last character is upper-cased before comparing.
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idCard.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
	}

	/** 密码：6-16位，必须同时含字母和数字 */
	public static boolean isRightPassword(String password) {
		// The two lookaheads each require at least one digit and one letter anywhere, and the
		// final class limits the whole string to 6 to 16 letters or digits: abc123 passes, while
		// abcdef and abc12 fail.
		return password.matches("(?=.*[0-9])(?=.*[a-zA-Z])[0-9a-zA-Z]{6,16}");
	}

	/**
	 * 逐个解析数组中的对象，返回是否还有更多（本页条数不少于rows）；array为null时返回false
	 */
	public static boolean JSonArray(JSONArray array, int rows, JsonInterface jsonInterface) {
		if (array == null) {
			return false;
		}
		for (int i = 0; i < array.length(); i++) {
			// optJSONObject gives null for an element that is not an object, and that null is
			// passed on; i is the index within this page.
			jsonInterface.parse(array.optJSONObject(i), i);
		}
		// With rows = 10, a page of 10 items returns true and a page of 7 returns false, meaning
		// there is no further page.
		return array.length() >= rows;
	}

	/** 设置下拉刷新、上拉加载的提示文字 */
	public static PullToRefreshListView initListView(PullToRefreshListView listView, Context context, int screen_width) {
		// getLoadingLayoutProxy with true as its first argument returns the header, and with false
		// it returns the footer.
		ILoadingLayout start = listView.getLoadingLayoutProxy(true, false);
		start.setPullLabel("下拉刷新");
		start.setRefreshingLabel("正在加载...");
		start.setReleaseLabel("松开刷新");
		ILoadingLayout end = listView.getLoadingLayoutProxy(false, true);
		end.setPullLabel("上拉加载更多");
		end.setRefreshingLabel("正在加载...");
		end.setReleaseLabel("松开加载更多");
		return listView;
	}

	public static int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel: 10 dp at density 1.5 gives (int)(15.5) = 15.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 按屏幕宽度设置控件大小：宽 = screen_width × widthShare，高 = 宽 × heightToWidth。
	 * 沿用控件原来的LayoutParams（父布局为LinearLayout），保留其中的其他属性
	 */
	public static ViewGroup.LayoutParams getParamL(View view, int screen_width, double widthShare, double heightToWidth) {
		// The view's own LayoutParams object is changed in place and returned, and no new layout
		// is requested here. For a 1080 px screen, a share of 0.5 and a ratio of 0.75, the width
		// is 540 and the height 405.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = (int) (screen_width * widthShare);
		params.height = (int) (params.width * heightToWidth);
		return params;
	}

	/** 同getParamL，父布局为RelativeLayout（保留其对齐规则） */
	public static ViewGroup.LayoutParams getParamR(View view, int screen_width, double widthShare, double heightToWidth) {
		// Because getParamL edits the existing params object whatever its subclass, the
		// RelativeLayout rules stay in place.
		return getParamL(view, screen_width, widthShare, heightToWidth);
	}

	/** 页面切换时选中对应的标题，并把页码告诉indexInterface */
	public static void addChangeListener(ViewPager viewPager, final IndexInterface indexInterface, final TextView... titles) {
		// Replaces any page change listener already set on the pager.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Titles are matched to pages by array index; a page with no title at its index
				// leaves every title unselected.
				for (int i = 0; i < titles.length; i++) {
					titles[i].setSelected(i == position);
				}
				indexInterface.callback(position);
			}
		});
	}

	/** 日期 yyyy-MM-dd */
	public static String getDateStr(Date date) {
		// A new formatter is made on each call, using the default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/** 服务器时间（毫秒数）转 yyyy-MM-dd；不是毫秒数时原样返回 */
	public static String getSimpleDateStr(String time) {
		return formatMillis(time, "yyyy-MM-dd");
	}

	/** 服务器时间（毫秒数）转 yyyy-MM-dd HH:mm；不是毫秒数时原样返回 */
	public static String getSimpleDate03(String time) {
		return formatMillis(time, "yyyy-MM-dd HH:mm");
	}

	private static String formatMillis(String time, String pattern) {
		try {
			// time is epoch milliseconds as decimal text; for example, 0 formats as 1970-01-01 in
			// a UTC zone, and null or non-numeric text is returned unchanged.
			return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(time)));
		} catch (NumberFormatException e) {
			return time;
		}
	}

	/**
	 * Holds the last click across all views, so a click on another view in between resets the
	 * check.
	 */
	private static long lastClickTime;
	private static int lastClickId;

	/** 同一个控件800毫秒内再次点击为快速点击 */
	public static boolean isFastClick(View view) {
		long time = System.currentTimeMillis();
		// The same view tapped at 1000 ms and then at 1500 ms gives true, while a different view
		// at 1500 ms gives false. The time is updated even for a fast click, so taps spaced 500 ms
		// apart all count as fast.
		boolean fast = view.getId() == lastClickId && time - lastClickTime < 800;
		lastClickTime = time;
		lastClickId = view.getId();
		return fast;
	}
}
