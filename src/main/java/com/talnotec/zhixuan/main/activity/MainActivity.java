/*
 * Runs the main screen: three tab fragments share the R.id.details container, and a four-page
 * guide pager stays visible only on the first launch. Bottom-bar taps and the
 * ACTION_MAIN_REFRESH_VIEW broadcast both go through showDetails, which keeps currentFragment on
 * the shown tab. The asset login check sends that broadcast once a stored token is accepted. Back
 * presses go to currentFragment first, then need a second press within two seconds to finish.
 * While a user is flagged as logged in, a screen-on event can send them to the lock screen or back
 * to login.
 */
package com.talnotec.zhixuan.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.adapter.GuideAdapter;
import com.talnotec.zhixuan.enums.YeMianCome;
import com.talnotec.zhixuan.frag.LiCaiProductFragment;
import com.talnotec.zhixuan.frag.MyAssetFragment;
import com.talnotec.zhixuan.frag.TeMaiRecommendFragment;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.system.BaseFragment;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;
import com.talnotec.zhixuan.views.BottomBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements
		BottomBar.OnItemChangedListener, ViewPager.OnPageChangeListener, BottomBar.AssetLoginListener {
	private BottomBar bottomBar;
	private TeMaiRecommendFragment recommendFrag;
	private LiCaiProductFragment productFrag;
	private MyAssetFragment assetFrag;
	/**
	 * The tab showDetails last showed; the next switch hides it, and it gets the first chance to
	 * consume a back press.
	 */
	private BaseFragment currentFragment;
	private String tag;
	/**
	 * Time of the last exit toast in milliseconds; starting at 0 makes the first back press always
	 * show the toast.
	 */
	private long exitTime = 0;
	private String appMetaData, deviceImei, deviceIesi;

	private RadioButton[] radios;
	private RadioGroup radioGroup;
	private ViewPager vp_guid;
	/**
	 * Guide images in page order; page i, mlist.get(i) and radios[i] all refer to the same step.
	 */
	private List<ImageView> mlist;

	/**
	 * The layout is set before super.onCreate, so any view lookup made during the base class's
	 * setup already has a content view. Saved fragments are not restored (null): showDetails adds
	 * the tabs anew, and only the views' saved state comes back.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		super.onCreate(null);
	}

	/**
	 * Saves the channel meta-data value and the device and subscriber IDs to Settings, registers
	 * the screen-on receiver that onDestroy unregisters, and sets up bottomBar, which
	 * initDataAfterOnCreate then uses.
	 */
	public void initViewAfterOnCreate() {

		appMetaData = Utils.getAppMetaData(mContext, "UMENG_CHANNEL");

		registerReceiver(screenReceiver, new IntentFilter(
				Intent.ACTION_SCREEN_ON));

		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		deviceImei = tm.getDeviceId();
		deviceIesi = tm.getSubscriberId();

		Settings.setString("appMetaData", appMetaData, true);
		Settings.setString("deviceImei", deviceImei, true);
		Settings.setString("deviceIesi", deviceIesi, true);

		bottomBar = (BottomBar) findViewById(R.id.ll_bottom_bar);
		bottomBar.setOnItemChangedListener(this);
		// 设置资产页面的登录监听器
		bottomBar.setAssetLoginListener(this);

	}

	public void initDataAfterOnCreate() {
		vp_guid = (ViewPager) findViewById(R.id.vp_guid);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup_guide);
		int[] imagesRes = getImageResource();
		mlist = new ArrayList<ImageView>();
		for (int i = 0; i < imagesRes.length; i++) {
			ImageView iv = new ImageView(MainActivity.this);
			iv.setImageResource(imagesRes[i]);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mlist.add(iv);
		}
		// 设置适配器
		GuideAdapter adapter = new GuideAdapter(mlist);
		vp_guid.setAdapter(adapter);
		vp_guid.setOnPageChangeListener(this);

		// The flag defaults to true, so on the first run the guide stays visible and the flag is
		// cleared at once; every later run hides the pager and its indicators.
		boolean isFirst = Settings.getBoolean("isfrist", true, true);
		if (isFirst) {
			Settings.setBoolean("isfrist", false, true);
		} else {
			vp_guid.setVisibility(View.GONE);
			radioGroup.setVisibility(View.GONE);
		}

		bottomBar.setSelectedState(0);

		registerReceiver(receiver, new IntentFilter(
				"com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW"));
		radios = new RadioButton[mlist.size()];
		for (int i = 0; i < mlist.size(); i++) {
			radios[i] = (RadioButton) radioGroup.getChildAt(i);
		}

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					// Finds the page whose indicator has the checked ID, so checking the third
					// button moves the pager to page 2.
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						for (int i = 0; i < mlist.size(); i++) {
							if (radios[i].getId() == checkedId) {
								vp_guid.setCurrentItem(i);
							}
						}
					}
				});

	}

	private int[] getImageResource() {
		return new int[] { R.drawable.guide01, R.drawable.guide02,
				R.drawable.guide03, R.drawable.guide04 };

	}

	/**
	 * For a back-key down, super is never reached: the current fragment's refreshView may consume
	 * the press, otherwise twoGoBackExit decides, so the default back handling does not run.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				return currentFragment.refreshView() || twoGoBackExit();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Returns false and shows the toast when more than 2000 ms have passed since the last toast; a
	 * quicker second press sets "double11dialog", finishes and returns true. Example: toast at
	 * t=5000, a press at t=6500 is 1500 ms later and exits, while a press at t=8000 shows the
	 * toast again.
	 */
	private boolean twoGoBackExit() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, R.string.exit_string, Toast.LENGTH_SHORT)
					.show();
			exitTime = System.currentTimeMillis();
			return false;
		} else {
			Settings.setBoolean("double11dialog", true, true);
			finish();
		}
		return true;
	}

	/**
	 * Hides currentFragment, then on first use creates and adds the tab's fragment under its
	 * class's simple name, and shows it; fragments are only hidden, never removed, so each tab
	 * keeps its state. Tab 0 hides the bottom bar and broadcasts ACTION_HOME_VIEW, while tabs 1
	 * and 2 show it. An index outside 0 to 2 commits only the hide and leaves currentFragment on
	 * the hidden fragment. commitAllowingStateLoss avoids the exception commit throws after state
	 * is saved.
	 */
	private void showDetails(int index) {

		FragmentManager fmanager = getSupportFragmentManager();
		FragmentTransaction trsaction = fmanager.beginTransaction();
		if (currentFragment != null) {
			trsaction.hide(currentFragment);
		}

		switch (index) {

		case 0:// 首页
			// 底部导航条不可见
			bottomBar.setVisibility(View.GONE);

			tag = TeMaiRecommendFragment.class.getSimpleName();
			// Returning here drops the transaction before commit, so the hide of currentFragment
			// above never takes effect.
			if (recommendFrag != null && recommendFrag.isVisible()) {
				return;
			}
			if (recommendFrag == null) {
				recommendFrag = new TeMaiRecommendFragment();
				trsaction.add(R.id.details, recommendFrag, tag);

			}
			trsaction.show(recommendFrag);
			currentFragment = recommendFrag;
			mContext.sendBroadcast(new Intent(
					"com.rongxin.goodcredit.comm.util.ACTION_HOME_VIEW"));
			break;
		case 1:// 理财产品
				// 底部导航条可见
			bottomBar.setVisibility(View.VISIBLE);

			tag = LiCaiProductFragment.class.getSimpleName();
			if (productFrag != null && productFrag.isVisible()) {
				return;
			}
			if (productFrag == null) {
				productFrag = new LiCaiProductFragment();
				trsaction.add(R.id.details, productFrag, tag);
			}
			trsaction.show(productFrag);
			currentFragment = productFrag;
			break;
		case 2:// 我的资产
				// 底部导航条可见
			bottomBar.setVisibility(View.VISIBLE);

			tag = MyAssetFragment.class.getSimpleName();
			if (assetFrag != null && assetFrag.isVisible()) {
				return;
			}
			if (assetFrag == null) {
				assetFrag = new MyAssetFragment();
				trsaction.add(R.id.details, assetFrag, tag);
			}
			trsaction.show(assetFrag);
			currentFragment = assetFrag;
			break;
		default:
			break;
		}
		trsaction.commitAllowingStateLoss();
	}

	@Override
	public void onItemChanged(int index) {
		showDetails(index);
	}

	/**
	 * Both receivers were registered during setup; unregistering one that is not registered throws
	 * IllegalArgumentException.
	 */
	protected void onDestroy() {
		unregisterReceiver(receiver);
		unregisterReceiver(screenReceiver);
		super.onDestroy();
	}

	/**
	 * Acts only on screen-on while "user_is_login" is set and application.getYou_activity()
	 * returns null. With the lock flag on and a saved pattern it opens ScreenLockActivity;
	 * otherwise it clears the lock, resets both flags and opens LoginActivity with isHideLeft set.
	 * Both screens are tagged with the SUOPING origin.
	 */
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isLogin = Settings.getBoolean("user_is_login", false, true);
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && isLogin) {
				if (application.getYou_activity() == null) {
					boolean isLockOn = Settings.getBoolean("screen_lock_is_true",
							false, false);
					if (isLockOn && !TextUtils.isEmpty(Settings.getLockPaternString())) {
						Intent it = new Intent(context,
								ScreenLockActivity.class);
						it.putExtra("comeFrom", YeMianCome.SUOPING.getValue());
						startActivity(it);
					} else {
						Settings.clearLock();
						Settings.setBoolean("screen_lock_is_true", false, false);
						Settings.setBoolean("user_is_login", false, true);
						Intent it = new Intent(context, LoginActivity.class);
						it.putExtra("comeFrom", YeMianCome.SUOPING.getValue());
						it.putExtra("isHideLeft", true);
						startActivity(it);
					}
				}
			}
		}
	};

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Only the last page (index 3) arms the closing animation: landing there queues message 0 for
	 * one second later, and any other page cancels it, so swiping back within that second keeps
	 * the guide open.
	 */
	@Override
	public void onPageSelected(int position) {
		radios[position].setChecked(true);

		if (position == 3) {
			handler.sendEmptyMessageDelayed(0, 1000);
		} else {
			handler.removeMessages(0);
		}

	}

	/**
	 * Plays guide_anim on the last guide image and keeps its end frame; when it ends, the pager
	 * and indicators are hidden, the DOUBLE11_DIALOG broadcast goes out and both double11dialog
	 * flags are set.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Animation anim = AnimationUtils.loadAnimation(MainActivity.this,
					R.anim.guide_anim);
			anim.setFillAfter(true);
			mlist.get(3).startAnimation(anim);

			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					vp_guid.setVisibility(View.GONE);
					radioGroup.setVisibility(View.GONE);
					Intent broadIntent = new Intent(
							"com.talnotec.zhixuan.main.activity.DOUBLE11_DIALOG"); // 双十一信封弹出
					mContext.sendBroadcast(broadIntent);
					Settings.setBoolean("double11dialog2", true, true);
					Settings.setBoolean("double11dialog", true, true);
					sendBroadcast(intent);
				}
			});

		};
	};

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * The int extra "data" (default 0) picks the tab, which is marked in the bar first and then
	 * shown; requestCallBackToken sends 2 to open the assets tab.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent
					.getAction()
					.equals("com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW")) {
				bottomBar.refreshToItem(intent.getIntExtra("data", 0));
				showDetails(intent.getIntExtra("data", 0));
			}
		}
	};

	private RequestCallBack requestCallBackToken = new RequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray,
				String jStrData, int code, String msg, boolean success) {
			if (success) {
				Intent broadIntent = new Intent(
						"com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW");
				broadIntent.putExtra("data", 2);
				mContext.sendBroadcast(broadIntent);
			} else {
				Settings.setBoolean("user_is_login", false, true);
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("comeFrom", YeMianCome.MY_ASSET.getValue());
				Utils.toLeftAnim(mContext, intent, false);
			}
		}
	};

	/**
	 * Acts only for index 2. An empty TOKEN marks the user logged out and opens LoginActivity with
	 * the MY_ASSET origin; otherwise requestData checks the token, and requestCallBackToken either
	 * broadcasts the switch to tab 2 or opens the same login screen.
	 */
	@Override
	public void assetLogin(int index) {
		if (index == 2) {
			String token = Settings.getString("TOKEN", "", false);
			if (TextUtils.isEmpty(token)) {
				Settings.setBoolean("user_is_login", false, true);
				intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("comeFrom", YeMianCome.MY_ASSET.getValue());
				Utils.toLeftAnim(mContext, intent, false);
			} else {
				requestData("u/getUserLoingInfoByTOKEN", "",
						requestCallBackToken);
			}
		}

	}

}
