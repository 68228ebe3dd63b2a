/*
 * Shows a WebView that POSTs the codeStr extra, converted to bytes, to the url extra and keeps all
 * later navigation inside that view. Both exits, the title's left text and any key press, run the
 * same steps: they broadcast a message refresh and a main-view refresh with data 2, then open
 * MainActivity.
 */
package com.talnotec.zhixuan.mainzhifu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.dialogs.LoadingDialog;
import com.talnotec.zhixuan.main.activity.MainActivity;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Utils;

import org.apache.http.util.EncodingUtils;

public class FuYouActivity extends BaseActivity implements View.OnClickListener{
    private WebView wv_fuyou;
    private LoadingDialog loadingDialog;
    private Intent intent;
    private String url;
    private String codeStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fuyou);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initViewAfterOnCreate() {
        // Resize makes the keyboard shrink the page instead of covering it, and the keyboard
        // starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        wv_fuyou = (WebView) findViewById(R.id.wv_fuyou);
        // The cache is bypassed, so every load comes from the network.
        wv_fuyou.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        hideTitle();
        getLeftText().setOnClickListener(this);

    }

    @Override
    public void initDataAfterOnCreate() {
        loadingDialog= new LoadingDialog(this);
        intent = getIntent();
        url = intent.getStringExtra("url");
        codeStr = intent.getStringExtra("codeStr");
        WebSettings webSettings = wv_fuyou.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // The post body is codeStr turned into bytes by EncodingUtils with the name "BASE64"; url
        // and codeStr are used exactly as the caller put them in the intent.
        wv_fuyou.postUrl(url, EncodingUtils.getBytes(codeStr, "BASE64"));// 提交WebView的内容
        wv_fuyou.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps every link inside this
                // WebView rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_left_text: // 返回主页
                /**发送广播通知刷新消息*/
               Intent broadIntent = new Intent("com.talnotec.zhixuan.comm.util.ACTION_MSG");
                this.sendBroadcast(broadIntent);
                Intent broadIntent1 = new Intent("com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW");
                broadIntent1.putExtra("data", 2);
                sendBroadcast(broadIntent1);
                intent = new Intent(mContext, MainActivity.class);
                Utils.toRightAnim(mContext, intent);
                break;
        }
    }

    /**
     * 展示加载条
     *
     * @param msg
     */
    private void showLoading(String msg) {
        // A non-empty msg shows the dialog with that text, exactly "" shows the default dialog,
        // and null shows nothing, because isEmpty(null) is true but "".equals(null) is false.
        if (loadingDialog != null) {
            if (!TextUtils.isEmpty(msg)) {
                loadingDialog.showDialog(msg);
            } else if("".equals(msg)){
                loadingDialog.showDialog();
            }
        }
    }

    /**
     * 隐藏进度条
     */
    private void hideLoading() {
        // Dismisses only a showing dialog, so repeated calls do nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }

    /**
     * 任意按键都发送刷新广播并返回主页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, back included, lands here and returns true, so no key gets its default
        // handling. Each press repeats both broadcasts and starts MainActivity again.
        Intent broadIntent = new Intent("com.talnotec.zhixuan.comm.util.ACTION_MSG");
        this.sendBroadcast(broadIntent);
        Intent broadIntent1 = new Intent("com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW");
        broadIntent1.putExtra("data", 2);
        sendBroadcast(broadIntent1);
        intent = new Intent(mContext, MainActivity.class);
        Utils.toRightAnim(mContext, intent);
        return true;
    }
}
