/*
 * Shows a web page from the intent's "url" extra in a WebView, with a title picked from the
 * intent's "comeFrom" value. JavaScript is enabled and caching disabled, followed links load
 * inside the same view, and a loading dialog is shown from each page start until that page
 * finishes.
 */
package com.talnotec.zhixuan.maintemai.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.dialogs.LoadingDialog;
import com.talnotec.zhixuan.enums.YeMianCome;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Utils;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
	
	private WebView wb_h5;
	private Intent intent;
	private int comeFrom;
	private String url;
	private String advname="";
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_webview);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		wb_h5 = (WebView)findViewById(R.id.wb_h5);
		wb_h5.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		loadingDialog = new LoadingDialog(mContext);
		getLeftBtn().setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		intent = getIntent();
		// Without a "comeFrom" extra the PRODUCT_INTRODUCE value is used.
		comeFrom = intent.getIntExtra("comeFrom", YeMianCome.PRODUCT_INTRODUCE.getValue());
		url = intent.getStringExtra("url");
		advname = intent.getStringExtra("advname");
		loadH5();
	}
	
	/**
	 * Sets the title from comeFrom, then configures and loads the page; a comeFrom not listed
	 * below leaves the title as it was, and 26 takes its title from the advname extra instead of a
	 * fixed string.
	 */
	private void loadH5() {
		// values of YeMianCome
		switch (comeFrom) {
		case 16:
			setTitle("公司介绍");
			break;
		case 13:
			setTitle("项目介绍");
			break;
		case 14:
			setTitle("关于供应商");
			break;
		case 20:
			setTitle("理财达人");
			break;
		case 15:
			setTitle("资产安全体系");
			break;
		case 18:
			setTitle("注册服务协议");
			break;
		case 19:
			setTitle("支付协议");
			break;
		case 26: 
			setTitle(advname);
			break;
		default:
			break;
		}
		WebSettings settings = wb_h5.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		wb_h5.loadUrl(url);
		wb_h5.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each followed link loads in this same WebView rather than being handed to
                // another app.
                view.loadUrl(url);
                return false;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	// Passing "" selects the untitled branch of showLoading.
            	showLoading("");
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
            	hideLoading();
                super.onPageFinished(view, url);
            }
        });
	}
	
	/**
	 * A non-empty title shows the dialog with that text and "" shows it without one; a null title
	 * matches neither branch, so nothing is shown.
	 */
	private void showLoading(String title){
		if(loadingDialog != null){
			if(!TextUtils.isEmpty(title)){
				loadingDialog.showDialog(title);
			}else if("".equals(title)){
				loadingDialog.showDialog();
			}
		}
	}
	
	private void hideLoading(){
		// The isShowing check means repeated onPageFinished calls, one per finished load, dismiss
		// the dialog at most once.
		if(loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			Utils.toRightAnim(mContext);
			break;
		default:
			break;
		}
	}

}
