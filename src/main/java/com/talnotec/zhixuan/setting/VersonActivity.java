/*
 * Shows the app's version name and offers two actions: opening the welcome screen and clearing the
 * app's cache directory. The version is read once from PackageManager during view setup. Clearing
 * walks the cache directory recursively and deletes entries last modified before the moment of the
 * click. The completion toast appears whatever the number of deleted entries, including none.
 */
package com.talnotec.zhixuan.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Utils;

import java.io.File;

public class VersonActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_welcome;
    /** 智选理财 版本号*/
    private TextView tv_app_verson;
    /** 清除缓存*/
    private TextView tv_clare_catch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_verson);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        setTitle("版本信息");
        tv_welcome = (TextView) findViewById(R.id.tv_welcome);
        tv_app_verson = (TextView) findViewById(R.id.tv_app_verson);
        tv_clare_catch= (TextView) findViewById(R.id.tv_clare_catch);

        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            // If the package lookup throws NameNotFoundException, the label keeps its layout text,
            // the trace is printed and listener setup still continues.
            tv_app_verson.setText("智选理财  " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tv_welcome.setOnClickListener(this);
        tv_clare_catch.setOnClickListener(this);
        getLeftBtn().setOnClickListener(this);
    }

    @Override
    public void initDataAfterOnCreate() {

    }

    @Override
    public void onClick(View v) {
            switch (v.getId()) {

                case R.id.tv_welcome:// 欢迎页面
                    intent = new Intent(mContext, WelcomeActivity.class);
                    Utils.toLeftAnim(mContext, intent, false);
                    break;
                case R.id.tv_clare_catch:// 清除缓存
                    //应用缓存
                    clearCacheFolder(mContext.getCacheDir(), System.currentTimeMillis());
                    toShow("缓存清除完毕");
                    break;
                case R.id.btn_left:// 关闭
                    Utils.toRightAnim(mContext);
                    break;
        }

    }
    /**
     *
     * @param dir 需要清除缓存的路径
     * @param cutoffTime 早于该时间戳修改的文件会被删除
     * @return 删除的文件数
     */
    private int clearCacheFolder(File dir, long cutoffTime) {
        // Counts only entries actually removed, summed across every level of recursion.
        int deletedFiles = 0;
        // A null argument or a plain file returns 0 without touching anything.
        if (dir != null && dir.isDirectory()) {
            try {
                // If listFiles returns null, the loop throws and the catch below ends this level,
                // returning what was counted so far. Any exception mid-loop likewise skips the
                // remaining siblings.
                for (File child:dir.listFiles()) {
                    //first delete subdirectories recursively
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, cutoffTime);
                    }

                    //then delete the files and subdirectories in this dir
                    //only empty directories can be deleted, so subdirs have been done first
                    if (child.lastModified() < cutoffTime) {
                        // File.delete returning false is not counted. Example: three old files
                        // where one delete fails give 2.
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

}
