/*
 * Runs once per process start. It sets up preferences and the image loader with default settings,
 * and stores the installed version code and the screen size in public settings. It also holds one
 * Activity reference that other code sets and reads.
 */
package com.talnotec.zhixuan.system;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talnotec.zhixuan.utils.Settings;

/**
 * 应用入口：初始化配置、图片加载器，保存版本号和屏幕尺寸
 */
public class ZhiXuanApp extends Application {

	/** 正在显示的锁屏或登录页面，没有时为null */
	private Activity you_activity;

	@Override
	public void onCreate() {
		super.onCreate();
		// Settings must be initialised before the setInt calls below use it.
		Settings.initPreferences(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 本地版本号，首页与服务器的serverVersion比较
		try {
			Settings.setInt(Settings.PublicProperty.LOCAL_VERSION,
					getPackageManager().getPackageInfo(getPackageName(), 0).versionCode, true);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, no local version is stored.
			e.printStackTrace();
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Pixel size of the display at startup, in the orientation current at that moment.
		Settings.setInt(Settings.PublicProperty.SCREEN_WIDTH, dm.widthPixels, true);
		Settings.setInt(Settings.PublicProperty.SCREEN_HEIGHT, dm.heightPixels, true);
	}

	public Activity getYou_activity() {
		return you_activity;
	}

	public void addActivity(Activity activity) {
		// Replaces any earlier reference, so only one activity is held at a time.
		you_activity = activity;
	}
}
