/*
 * Supplies the shared lifecycle, networking, paging, toast and title-bar helpers that concrete
 * screens extend. onCreate fills the context, application, global and screen-size fields, then
 * calls initViewAfterOnCreate followed by initDataAfterOnCreate, so subclasses must assign
 * listView, scrollview or webView in the first hook for the scroll listener and refresh helpers to
 * act on them. All requests send the shared params map, which the paging methods stamp with page
 * and rows first. When the network check fails or paging is exhausted, an empty message to handler
 * ends any running pull-to-refresh. onStop and onResume together detect a return from the
 * background and route the user to the lock or login screen.
 */
package com.talnotec.zhixuan.system;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.rallerel.pullToRefresh.libray.PullToRefreshListView;
import com.rallerel.pullToRefresh.libray.PullToRefreshScrollView;
import com.rallerel.pullToRefresh.libray.PullToRefreshWebView;
import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.comm.util.Global;
import com.talnotec.zhixuan.comm.util.THandler;
import com.talnotec.zhixuan.enums.YeMianCome;
import com.talnotec.zhixuan.http.AsyncRequest;
import com.talnotec.zhixuan.http.RequestURL;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.main.activity.LoginActivity;
import com.talnotec.zhixuan.main.activity.ScreenLockActivity;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * Activity基类, 封装Activity一些方法
 *
 */
@SuppressLint("ShowToast")
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Bundle keys under which onSaveInstanceState stores, and onRestoreInstanceState reads back,
	 * the two image-loader pause flags.
	 */
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	/** 上下文*/
	protected Context mContext;
	/** ImageLoader对象读取、显示图片*/
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**意图对象*/
	protected Intent intent;
	/**提示框*/
	protected Toast toast;
	/** 参数*/
	protected HashMap<String, String> params = new HashMap<String, String>();
	/** 全局对象*/
	protected Global global;
	/** 屏幕属性*/
	protected int screen_width, screen_height;
	/** ListView, ScrollView, WebView*/
	protected PullToRefreshListView listView;
	protected PullToRefreshScrollView scrollview;
	protected PullToRefreshWebView webView;

	/**
	 * Passed to PauseOnScrollListener in applyScrollListener: by default image loading keeps
	 * running during a normal scroll and pauses only during a fling.
	 */
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	/** 分页加载模块分页参数*/
	protected int current_page = 1;//当前页
	/**
	 * Page size sent as rows with every paged request; current_page counts from 1 and
	 * requestFirstData resets it.
	 */
	protected int records_of_page = 20;//每页记录数
	/**
	 * Nothing in this class sets it to false; while it is false, requestMoreData shows
	 * no_more_data instead of sending a request.
	 */
	protected boolean has_more = true;//是否有更多数据
	protected boolean pull_down = true;//是否为下拉刷新  true：下拉刷新  false：上拉刷新
	/**全局的ZhiXuanApp对象*/
	protected ZhiXuanApp application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/** 初始化信息*/
		mContext = this;
		// The cast requires the app's Application class to be ZhiXuanApp; onResume relies on this
		// field to call getYou_activity().
		application = (ZhiXuanApp) getApplication();
		super.onCreate(savedInstanceState);
		/**初始化全局变量*/
		global = Global.getInstance(mContext);
		/** 获取屏幕信息*/
		screen_width = Settings.getInt("screen_width", 1080, true);  
		screen_height =Settings.getInt("screen_height", 1920, true);  
		/** 初始化Intent*/
		intent = getIntent();
		/** onCreate后初始View*/
		initViewAfterOnCreate();
		/** onCreate后初始data*/
		initDataAfterOnCreate();
	}
	
	/*判断当前应用程序处于前台还是后台  
	 * true  为前台
	 * false 为后台
	 * */
	public boolean isAppOnForeground() {  
	    // Returns a list of application processes that are running on the  
	    // device  
	      
	    ActivityManager activityManager = (ActivityManager) getApplicationContext()  
	            .getSystemService(Context.ACTIVITY_SERVICE);  
	    // Only a process whose name equals this package name and whose importance is
	    // IMPORTANCE_FOREGROUND counts as foreground.
	    String packageName = getApplicationContext().getPackageName();  
	  
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager  
	            .getRunningAppProcesses();  
	    // getRunningAppProcesses can return null, which is treated as being in the background.
	    if (appProcesses == null)  
	        return false;  
	  
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
	        // The name of the process that this object is associated with.  
	        if (appProcess.processName.equals(packageName)  
	                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
	            return true;  
	        }  
	    }  
	    return false;  
	}

	/**
	 * 初始化控件，Activity加载layout完成后执行，在initDataAfterOnCreate()之前执行.<br/>
	 * 作用：用于初始化控件Id，设置控件监听事件，设置控件属性与tag<br/>
	 */
	public abstract void initViewAfterOnCreate();
	
	/**
	 * 初始化数据，Activity加载layout完成后执行，在initViewAfterOnCreate()之后执行.<br/>
	 * 作用：用于获取Extra、请求网络数据。<br/>
	 */
	public abstract void initDataAfterOnCreate();
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Uses the same defaults as the field initialisers; onResume, which follows, then applies
		// the restored flags through applyScrollListener.
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
	}
	
	/**
	 *监听是否锁屏或者后台
	 */
	private boolean wentToBackground = false;
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-run on every resume, so a listView assigned after onCreate still gets the pause
		// listener with the current flags.
		applyScrollListener();
		// The flag is set by onStop when the app left the foreground; clearing it first makes the
		// check run once per return.
		if(wentToBackground){//从后台返回到前台
			wentToBackground=false ;
			// Re-authentication is required only when getYou_activity() is null and user_is_login
			// is stored as true.
			if (application.getYou_activity() == null&&Settings.getBoolean("user_is_login", false, true)) {
				// A stored screen_lock_is_true flag plus a non-empty lock pattern opens
				// ScreenLockActivity; otherwise the login flag, lock pattern and lock flag are all
				// cleared and LoginActivity opens with isHideLeft set.
				if(Settings.getBoolean("screen_lock_is_true", false, false) && !TextUtils.isEmpty(Settings.getLockPaternString())){
					//本地有手势钥匙进入手势输入界面,否则,进入登陆界面
					intent = new Intent(mContext, ScreenLockActivity.class);
					intent.putExtra("comeFrom", YeMianCome.SUOPING.getValue());
					startActivity(intent);
				}else{
					Settings.setBoolean("user_is_login", false, true);
					Settings.clearLock();
					Settings.setBoolean("screen_lock_is_true", false, false);
					intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("comeFrom", YeMianCome.SUOPING.getValue());
					intent.putExtra("isHideLeft", true);
					startActivity(intent);
				}
			}
		}
	}
	/**
	 * onStop
	 */
	@Override
	protected void onStop() {
		super.onStop();
		//移动到后台
		if(!isAppOnForeground()){
			// Moving between this app's own screens normally leaves its process in the foreground,
			// so the flag is set only when the whole app has left the screen.
			wentToBackground = true ;
		}
	}

	private void applyScrollListener() {
		if (listView != null) {
			// A new PauseOnScrollListener is built each time so the current flag values take
			// effect; scrollview and webView get no such listener.
			listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}
	
	/**
	 * 请求网络（普通，不含分页）
	 * @param action_url
	 * @param msg
	 * @param requestCallBack
	 */
	protected void requestData(String action_url, String msg, RequestCallBack requestCallBack){
		// When offline the request is skipped, a toast appears, and message 0 to handler stops any
		// refresh spinner. Otherwise action_url is appended to RequestURL.BASE_URL and sent with
		// params and msg.
		if(!Utils.netWorkAvaliable(mContext)){
			toShow(R.string.net_work_disable);
			handler.sendEmptyMessage(0);
		}else{
			new AsyncRequest(mContext, RequestURL.BASE_URL + action_url,
					params, msg, requestCallBack).doWork();
		}
	}
	/**
	 * 请求网络（普通，不含分页,URL为完整的url）
	 * @param action_url
	 * @param msg
	 * @param requestSpecialCallBack
	 */
	protected void requestSpecialData(String action_url, String msg, RequestCallBack requestSpecialCallBack){
		if(!Utils.netWorkAvaliable(mContext)){
			toShow(R.string.net_work_disable);
			handler.sendEmptyMessage(0);
		}else{
			// Unlike requestData, action_url is used as the whole URL with no base prefix.
			new AsyncRequest(mContext, action_url,
					params, msg, requestSpecialCallBack).doWork();
		}
	}
	
	/**
	 * 请求网络（分页，参数已经封装）.
	 * @param action_url
	 * @param requestCallBack
	 */
	protected void requestFirstData(String action_url, RequestCallBack requestCallBack){
		// For example, after current_page reached 4, this call sends page=1 and rows=20 along with
		// any other entries params already holds.
		if(!Utils.netWorkAvaliable(mContext)){
			toShow(R.string.net_work_disable);
			handler.sendEmptyMessage(0);
		}else{
			/** 重载所有数据*/
			current_page = 1;
			/** 设置分页参数*/
			params.put("page", String.valueOf(current_page));
			params.put("rows", String.valueOf(records_of_page));
			
			new AsyncRequest(mContext, RequestURL.BASE_URL + action_url,
					params, "加载中...", requestCallBack).doWork();
		}
	}
	/**
	 * 请求更多数据
	 * @param action_url
	 * @param requestCallBack
	 */
	protected void requestMoreData(String action_url, RequestCallBack requestCallBack){
		if(!Utils.netWorkAvaliable(mContext)){
			toShow(R.string.net_work_disable);
			handler.sendEmptyMessage(0);
		}else{
			if(has_more){
				// current_page is incremented before sending, so from page 1 the request asks for
				// page 2.
				current_page ++;
				/** 设置分页参数*/
				params.put("page", String.valueOf(current_page));
				params.put("rows", String.valueOf(records_of_page));
				
				// Passes a null message, where requestFirstData passes a loading text.
				new AsyncRequest(mContext, RequestURL.BASE_URL + action_url,
						params, null, requestCallBack).doWork();
			}else{
				toShow(R.string.no_more_data);
				handler.sendEmptyMessage(0);
			}
		}
	}
	
	/**
	 * Handler
	 */
	protected THandler handler = new THandler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message completes every attached pull-to-refresh view, then THandler's own
			// handling runs; webView is completed only while it is actually refreshing.
			if(listView != null){
				listView.onRefreshComplete();
			}
			if(scrollview != null){
				scrollview.onRefreshComplete();
			}
			if(webView != null){
				if(webView.isRefreshing()){
					webView.onRefreshComplete();
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 返回键关闭刷新
	 * @return
	 */
	protected boolean refreshView(){
		// Completes only the first view found refreshing, checked in list, scroll, web order, and
		// returns false when none was refreshing.
		boolean is_refresh = true;
		if(listView != null && listView.isRefreshing()){
			listView.onRefreshComplete();
		}else if(scrollview != null && scrollview.isRefreshing()){
			scrollview.onRefreshComplete();
		}else if(webView != null &&webView.isRefreshing()){
			webView.onRefreshComplete();
		}else{
			is_refresh = false;
		}
		return is_refresh;
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		// 捕获返回键按下的事件
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// A back key-down while the list or scroll view is refreshing only ends that refresh
			// and returns true, consuming the key; any other back press or key event goes to the
			// default dispatch.
			if(listView != null && listView.isRefreshing()){
				listView.onRefreshComplete();
			}else if(scrollview != null && scrollview.isRefreshing()){
				scrollview.onRefreshComplete();
			}else{//直接返回上一个界面
				return super.dispatchKeyEvent(event);
			}
		}else{
			flag =  super.dispatchKeyEvent(event);
		}
		return flag;
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 消息弹框
	 * @param str
	 */
	protected  void toShow(String str){
		// Empty or null text shows nothing; the previous toast is cancelled so rapid calls replace
		// messages rather than queue them.
		if(!TextUtils.isEmpty(str)){
			if(toast!=null){
				toast.cancel();
			}
			toast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	/**
	 * 消息弹框
	 * @param resId
	 */
	protected  void toShow(int resId){
		toShow(getString(resId));
	}
	
	/**
	 * 设置标题
	 * @param resId
	 */
	@Override
	public void setTitle(int resId){
		// These title methods need R.id.title_text in the layout; this int overload replaces
		// Activity.setTitle without calling it, so the window title is not set.
		TextView title = (TextView)findViewById(R.id.title_text);
		title.setText(getString(resId));
	}
	//设置标题传值
	public void setTitle(String str){
		TextView title = (TextView)findViewById(R.id.title_text);
		title.setText(str);
	}
	//隐藏标题
	public void hideTitle(){
		TextView title = (TextView)findViewById(R.id.title_text);
		title.setVisibility(View.GONE);
	}
	
	//设置标题传值
	public void setWebViewTitle(String str){
		TextView title = (TextView)findViewById(R.id.title_text);
		title.setText(str);
	}
	
	/**
	 * 返回按钮左
	 * @return
	 */
	public View getLeftBtn() {
		// Each getter makes its view visible as a side effect and returns it so callers can attach
		// listeners.
		View btn = findViewById(R.id.btn_left);
		btn.setVisibility(View.VISIBLE);
		return btn;
	}
	/**
	 * 左侧文字
	 * @return
	 */
	public View getLeftText() {
		View btn = findViewById(R.id.tv_left_text);
		btn.setVisibility(View.VISIBLE);
		return btn;
	}
	/**
	 * 返回按钮隐藏
	 */
	public void hideLeftBtn(){
		View btn = findViewById(R.id.btn_left);
		btn.setVisibility(View.GONE);
	}
	
	/**
	 * 有文字的右按钮
	 * @param str
	 * @return
	 */
	public View getRightBtn(String str) {
		TextView btn = (TextView) findViewById(R.id.btn_right);
		// An empty string leaves the button's visibility and text unchanged, but the button is
		// still returned.
		if(!TextUtils.isEmpty(str)){
			btn.setVisibility(View.VISIBLE);
			btn.setText(str);
		}
		return btn;
	}

	/**
	 * 无文字  统一为 设置 的按钮
	 * @return
	 */ 
	public ImageView getRightSettingBtn() {
		ImageView btn = (ImageView) findViewById(R.id.iv_settings);
		// Always shows the bank_select image in the settings slot before making it visible.
		btn.setImageResource(R.drawable.bank_select);
		btn.setVisibility(View.VISIBLE);
		return btn;
	}
	
}
