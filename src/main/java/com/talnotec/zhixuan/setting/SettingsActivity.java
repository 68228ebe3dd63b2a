/*
 * Shows the settings menu: current user, company page, version, feedback, gesture-lock controls,
 * account management, a phone hotline and logout. Each click either opens another screen through
 * Utils.toLeftAnim or shows a ConfirmDialog, and the real action then runs in a ConfirmInterface
 * callback when it receives true. The lock rows work as a pair: tv_screen_open shows while the
 * lock is on, and the modify row follows it. tv_screen_close shows while the lock is off. onResume
 * rebuilds this pairing from the stored "screen_lock_is_true" flag. Login and lock state live in
 * Settings, and logout clears them.
 */
package com.talnotec.zhixuan.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.dialogs.ConfirmDialog;
import com.talnotec.zhixuan.enums.YeMianCome;
import com.talnotec.zhixuan.http.RequestURL;
import com.talnotec.zhixuan.interfaces.ConfirmInterface;
import com.talnotec.zhixuan.main.activity.MainActivity;
import com.talnotec.zhixuan.main.activity.ScreenLockActivity;
import com.talnotec.zhixuan.maintemai.activity.ManagementActivity;
import com.talnotec.zhixuan.maintemai.activity.WebViewActivity;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_user_info;// 当前用户
    private TextView tv_gongsi_introduce;// 公司介绍
    private TextView tv_verson;// 版本信息
    private TextView tv_lianxi_our;// 联系我们
    private TextView tv_screen_open;// 打开手势密码
    private TextView tv_screen_close;// 关闭手势密码
    private TextView tv_shoushi_update;// 修改手势密码
    private TextView tv_zhanghu_guanli;// 账户管理
    private TextView tv_safe_exit;// 安全退出
    /**
     * Reassigned by every click that opens a dialog, so it only refers to the most recent one.
     */
    private ConfirmDialog confirmDialog;// 确认框
    /**
     * Shared by several click branches and callbacks. Each one overwrites it before launching, so
     * no value carries over from one click to the next.
     */
    private Intent intent;
    private TextView tv_phone;// 拨打电话
    private TextView t01;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_mine);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_user_info = (TextView) findViewById(R.id.tv_user_info);// 当前用户
        tv_gongsi_introduce = (TextView) findViewById(R.id.tv_gongsi_introduce);// 公司介绍
        tv_verson = (TextView) findViewById(R.id.tv_verson);// 版本信息
        tv_lianxi_our = (TextView) findViewById(R.id.tv_lianxi_our);// 联系我们
        tv_screen_open = (TextView) findViewById(R.id.tv_screen_open);// 打开手势密码
        tv_screen_close = (TextView) findViewById(R.id.tv_screen_close);// 关闭手势密码
        tv_shoushi_update = (TextView) findViewById(R.id.tv_shoushi_update);// 修改手势密码
        tv_zhanghu_guanli = (TextView) findViewById(R.id.tv_zhanghu_guanli);// 账户管理
        tv_safe_exit = (TextView) findViewById(R.id.tv_safe_exit);// 安全退出
        tv_phone = (TextView) findViewById(R.id.tv_call_mine);// 电话 提示
        t01 = (TextView) findViewById(R.id.t01);//咨询电话
        setTitle("设置");
        tv_gongsi_introduce.setOnClickListener(this);
        tv_verson.setOnClickListener(this);
        tv_lianxi_our.setOnClickListener(this);

        tv_screen_open.setOnClickListener(this);
        tv_screen_close.setOnClickListener(this);
        tv_shoushi_update.setOnClickListener(this);
        tv_zhanghu_guanli.setOnClickListener(this);
        tv_safe_exit.setOnClickListener(this);
        getLeftBtn().setOnClickListener(this);
        tv_phone.setOnClickListener(this);
        t01.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        // The label is overwritten only when a user code is stored; otherwise it keeps its current
        // text.
        if (!TextUtils.isEmpty(Settings.getString("user_code", "", false))) {
            tv_user_info.setText(Settings.getString("user_code", "", false));
        }
        // The default is true, so with no stored flag the lock counts as on, and the open and
        // modify rows show. Example: a stored false leaves only tv_screen_close visible.
        if (Settings.getBoolean("screen_lock_is_true", true, false)) {
            tv_shoushi_update.setVisibility(View.VISIBLE);
            tv_screen_open.setVisibility(View.VISIBLE);
            tv_screen_close.setVisibility(View.GONE);
        } else {
            tv_shoushi_update.setVisibility(View.GONE);
            tv_screen_open.setVisibility(View.GONE);
            tv_screen_close.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    @Override
    public void initDataAfterOnCreate() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_gongsi_introduce:// 公司介绍
                intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("comeFrom", YeMianCome.GONGSI_JIESHAO.getValue());
                intent.putExtra("url", RequestURL.GONGSI_JIESHAO);
                Utils.toLeftAnim(mContext, intent, false);
                break;

            case R.id.tv_verson:// 版本信息
                intent = new Intent(mContext, VersonActivity.class);
                Utils.toLeftAnim(mContext, intent, false);
                break;

            case R.id.tv_lianxi_our:// 联系我们
                intent = new Intent(mContext, FeedbackActivity.class);
                Utils.toLeftAnim(mContext, intent, false);

                break;

            case R.id.tv_screen_close:// 关闭手势密码

                // Turning the lock back on flips the rows to the on state before
                // ScreenLockActivity opens with PWD_SWITCH_OFF. onActivityResult reverts the
                // open/close rows when a returned intent carries NO_SETTING.
                tv_screen_open.setVisibility(View.VISIBLE);
                tv_screen_close.setVisibility(View.GONE);

                tv_shoushi_update.setVisibility(View.VISIBLE);
                intent = new Intent(mContext, ScreenLockActivity.class);
                intent.putExtra("comeFrom", YeMianCome.PWD_SWITCH_OFF.getValue());
                Utils.toLeftAnim(mContext, intent, false);
                break;

            // Nothing changes until the user confirms. The switch happens in confirmLockOff.
            case R.id.tv_screen_open:// 打开手势密码
                confirmDialog = new ConfirmDialog(mContext, confirmLockOff, false);
                // The button reads "confirm close" because this row is only visible while the lock
                // is on.
                confirmDialog.setConFirmText("确认关闭");
                confirmDialog.showDialog(getString(R.string.close_switch));
                break;

            case R.id.tv_shoushi_update:// 修改手势密码
                intent = new Intent(mContext, ScreenLockActivity.class);
                // A stored pattern opens the modify flow. With no pattern stored, the lock screen
                // opens in LOGIN mode instead.
                if (!TextUtils.isEmpty(Settings.getLockPaternString())) {
                    intent.putExtra("comeFrom", YeMianCome.UPDATE_PWD.getValue());
                } else {
                    intent.putExtra("comeFrom", YeMianCome.LOGIN.getValue());
                }
                Utils.toLeftAnim(mContext, intent, false);
                break;
            case R.id.tv_zhanghu_guanli: {// 账户管理
                // This local intent hides the field of the same name, so the field is left
                // unchanged here. The stored user code goes out as "mobile", or an empty string
                // when none is stored.
                Intent intent = new Intent(this, ManagementActivity.class);
                intent.putExtra("mobile", Settings.getString("user_code", "", false));
                Utils.toLeftAnim(mContext, intent, false);
                break;
            }

            // Both phone rows show the same dialog and share confirmCall. The number here,
            // the one in the other row, and the tel URI must stay in step.
            case R.id.t01://咨询电话
                confirmDialog = new ConfirmDialog(mContext, confirmCall, false);
                confirmDialog.showTelDialog("010-12345678");
                break;

            case R.id.tv_call_mine:// 跳转 到电话
                confirmDialog = new ConfirmDialog(mContext, confirmCall, false);
                confirmDialog.showTelDialog("010-12345678");
                break;

            // Logout runs only after confirmation, in confirmLogout.
            case R.id.tv_safe_exit:// 安全退出
                confirmDialog = new ConfirmDialog(mContext, confirmLogout, false);
                confirmDialog.showDialog(mContext.getResources().getString(R.string.please_auth));
                break;
            case R.id.btn_left:// 返回
                // The ACTION_MSG broadcast is sent before leaving, and every back press resets the
                // "double11dialog" flag to false.
                Intent broadIntent = new Intent("com.talnotec.zhixuan.comm.util.ACTION_MSG");
                sendBroadcast(broadIntent);
                Utils.toRightAnim(mContext);
                Settings.setBoolean("double11dialog", false, true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result without data is ignored. Only a NO_SETTING extra holding exactly "NO_SETTING"
        // switches the rows to the lock-off state.
        if (intent != null) {
            if ("NO_SETTING".equals(intent.getStringExtra("NO_SETTING"))) {
                tv_screen_open.setVisibility(View.GONE);
                tv_screen_close.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs the logout once the dialog confirms; a false value does nothing.
     */
    private ConfirmInterface confirmLogout = new ConfirmInterface() {

        @Override
        public void operation(boolean isPaddingListener) {
            if (isPaddingListener) {
                // All login and lock state is cleared before the broadcast and navigation, so
                // anything handling them reads logged-out values. The login flag and user code are
                // removed, the token is blanked, the pattern is cleared and the lock is marked
                // off.
                Settings.remove(mContext, "user_is_login", true);
                Settings.setString("TOKEN", "", false);
                Settings.remove(mContext, "user_code", false);
                Settings.clearLock();// 清除手势密码
                Settings.setBoolean("screen_lock_is_true", false, false);

                intent = new Intent(mContext, MainActivity.class);
                intent.putExtra("data", 0);
                Intent broadIntent = new Intent("com.talnotec.zhixuan.comm.util.ACTION_MSG");
                sendBroadcast(broadIntent);
                Utils.toRightAnim(mContext, intent);
            }
        }
    };

    private ConfirmInterface confirmCall = new ConfirmInterface() {

        @Override
        public void operation(boolean isPaddingListener) {
            if (isPaddingListener) {
                // ACTION_CALL places the call directly instead of opening the dialer. Android
                // allows this only when the app holds the CALL_PHONE permission.
                Intent intentPhone = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:010-12345678"));
                Utils.toLeftAnim(mContext, intentPhone, false);
            }
        }
    };

    /**
     * 关闭手势密码弹窗
     */
    private ConfirmInterface confirmLockOff = new ConfirmInterface() {

        @Override
        public void operation(boolean isPaddingListener) {
            if (isPaddingListener) {
                // The rows switch to the lock-off state before ScreenLockActivity opens with
                // PWD_SWITCH_NO. The stored flag is not written here, and onResume re-reads it on
                // return, so the rows end up matching whatever is stored by then.
                tv_screen_open.setVisibility(View.GONE);
                tv_screen_close.setVisibility(View.VISIBLE);
                tv_shoushi_update.setVisibility(View.GONE);
                intent = new Intent(mContext, ScreenLockActivity.class);
                intent.putExtra("comeFrom", YeMianCome.PWD_SWITCH_NO.getValue());
                Utils.toLeftAnim(mContext, intent, false);
            }
        }
    };

}
