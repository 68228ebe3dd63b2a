/*
 * Keeps one process-wide object that, when first created, copies the bundled city database from
 * raw resources into the app's data directory and opens it. It also holds flags that screens share
 * (relogin prompt, return-back, refresh, picture, login) and a set of upgrade versions. Static
 * helpers build Universal Image Loader display options for fade-in, rounded, default and carousel
 * images. Each helper call builds a new options object and also stores it in a shared static
 * field. The first Context passed to getInstance is the one kept.
 */
package com.talnotec.zhixuan.comm.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.dialogs.ConfirmDialog;
import com.talnotec.zhixuan.utils.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class Global {
    private static Global instance = null;
    /**
     * Guards only the creation step in getInstance.
     */
    private static Object LOCK = new Object();
    private Context mContext;
    /**
     * Overwritten by every getOptions call, so a caller must use the returned object.
     */
    private static DisplayImageOptions optionsWithStubnew = null;

    private static boolean debug = true;
    private SQLiteDatabase database;

    /**
     * Shared by the other option builders; each call replaces it with a fresh options object.
     */
    private static DisplayImageOptions options = null;

    private ConfirmDialog reLoginDialog;

    private boolean showRelogin = false;

    private boolean returnBack = false;

    /**
     * Starts empty; setUpgradeVersion replaces the whole set, and getUpgradeVersion returns this
     * same set, so a caller's changes to it show here.
     */
    private Set<String> upgradeVersion = new HashSet<String>();

    /**
     * Only caches the last value read by getIsLogin.
     */
    private boolean isLogin=false;

    private boolean needRefresh = false;

    private boolean isPicture=false;




    /**
     * Construction copies and opens the database right away, so the first getInstance call does
     * file I/O on the calling thread.
     */
    private Global(Context mContext) {
        this.mContext = mContext;
        if (database == null)
            writeDatabase();
    }

    /**
     * The outer null check skips the lock once the instance exists; the inner check inside the
     * lock stops two threads that both saw null from building two instances. Contexts passed after
     * the first call are ignored.
     */
    public static Global getInstance(Context mContext) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new Global(mContext);
                }
            }
        }
        return instance;
    }

    // 将内置的城市数据库拷贝到应用目录并打开
    private void writeDatabase() {
        try {
            // The target sits beside the files directory, for example
            // /data/data/<pkg>/database/cities.db when getFilesDir is /data/data/<pkg>/files.
            File dbfile = new File(mContext.getFilesDir().getParent() + "/database/cities.db");
            File path = dbfile.getParentFile();
            if (!path.exists()) {
                path.mkdirs();
            }
            // Copies at most 1024 bytes per read; for example, a 2500-byte resource read in full
            // chunks takes 1024, 1024 and 452 bytes before read returns -1.
            byte buf[] = new byte[1024];
            int length = 0;
            InputStream in = mContext.getResources().openRawResource(R.raw.city);
            if (in != null) {
                // FileOutputStream truncates the file, so each new instance rewrites it from the
                // resource and drops any earlier changes.
                FileOutputStream out = new FileOutputStream(dbfile);
                while ((length = in.read(buf)) != -1) {
                    out.write(buf, 0, length);
                    out.flush();
                }
                out.close();
                in.close();
                // database is set only after a complete copy; any exception is logged rather than
                // rethrown and leaves it null, so getDatabase can return null.
                database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
            }
        } catch (FileNotFoundException e) {
            Log.e("cc", "File not found");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("cc", "IO exception");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("cc", "exception " + e.toString());
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void closeDataBase() {
        // One connection is shared by everyone holding getDatabase's result, so closing it here
        // closes it for all of them.
        database.close();
    }

    public boolean getIsLogin() {
        // Reads the stored login flag again on every call, defaulting to false, so values written
        // through Settings elsewhere are picked up.
        isLogin =Settings.getBoolean("user_is_login", false,true);
        return isLogin;
    }

    /**
     * 渐进式显示图片的配置
     */

    public static DisplayImageOptions getOptionsFadein() {
        // Images fade in over 300 ms and are cached in memory and on disk.
        FadeInBitmapDisplayer bitmapDisplayer = new FadeInBitmapDisplayer(300);
        options = new DisplayImageOptions.Builder().cacheOnDisc(true).displayer(bitmapDisplayer).cacheOnDisc(true).cacheInMemory(true).build();
        return options;

    }
    /**
     * 显示图片的配置
     */

    public static DisplayImageOptions getOptions() {
        // Of the two imageScaleType calls, the later one, EXACTLY_STRETCHED, is set last; images
        // decode as RGB_565 with no alpha, and the view is reset before each load.
        optionsWithStubnew = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        return optionsWithStubnew;
    }

    /**
     * 显示圆角图片的配置
     */

    public static DisplayImageOptions getOptionsRound(Context mContext) {
        // Corner radius is the round_pic_radius dimension in pixels; cacheInMemory is not
        // requested, so only disk caching is asked for.
        RoundedBitmapDisplayer bitmapDisplayer = new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.round_pic_radius));
        options = new DisplayImageOptions.Builder().cacheOnDisc(true).displayer(bitmapDisplayer).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        return options;

    }
    /**
     * 显示小圆角图片的配置
     */

    public static DisplayImageOptions getOptionsmallRound(Context mContext) {
        // Same as getOptionsRound, except the radius comes from small_pic_radius.
        RoundedBitmapDisplayer bitmapDisplayer = new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.small_pic_radius));
        options = new DisplayImageOptions.Builder().cacheOnDisc(true).displayer(bitmapDisplayer).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        return options;

    }

    /**
     * 显示基本图片的配置
     */

    public static DisplayImageOptions getOptionsDefault() {
        // default_bg is shown while loading, for an empty URI and on failure.
        options = new DisplayImageOptions.Builder().cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.default_bg).
                showImageOnLoading(R.drawable.default_bg).showImageOnFail(R.drawable.default_bg)
                .build();
        return options;
    }
    /**
     * 显示首页轮播图片配置
     */
    public static DisplayImageOptions getOptionsLunbo(){
        // showStubImage sets the loading placeholder, so default_bg covers loading, empty URI and
        // failure; images are cached in memory and on disk.
        options=new DisplayImageOptions.Builder().showStubImage(R.drawable.default_bg)
                .showImageForEmptyUri(R.drawable.default_bg).showImageOnFail(R.drawable.default_bg)
                .cacheInMemory(true).cacheOnDisc(true)
                .build();
        return options;
    }

    public static boolean isDebug() {
        // Nothing assigns debug, so this always returns true.
        return debug;
    }

    public void setHasPop() {
        // The setHasPop/setNoPop pair sets and clears the flag that isShowRelogin reads;
        // setReturnBack/setNoReturnBack work the same way for returnBack.
        showRelogin = true;
    }

    public void setNoPop() {
        showRelogin = false;
    }

    public boolean isShowRelogin() {
        return showRelogin;
    }

    public void setReturnBack() {
        returnBack = true;
    }

    public void setNoReturnBack() {
        returnBack = false;
    }

    public boolean isReturnBack() {
        return returnBack;
    }

    public Set<String> getUpgradeVersion() {
        return upgradeVersion;
    }

    public void setUpgradeVersion(Set<String> upgradeVersion) {
        this.upgradeVersion = upgradeVersion;
    }

    public ConfirmDialog getReLoginDialog() {
        return reLoginDialog;
    }

    public void setReLoginDialog(ConfirmDialog reLoginDialog) {
        this.reLoginDialog = reLoginDialog;
    }


    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public boolean isPicture() {
        return isPicture;
    }

    public void setPicture(boolean isPicture) {
        this.isPicture = isPicture;
    }
}
