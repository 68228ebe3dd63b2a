/*
 * Gives fragments the same request, paging, toast and title-bar helpers as the activity base,
 * built around one inflated contentView. setContenLayout must supply the layout id before
 * onCreateView runs, because that id is what gets inflated. onCreateView keeps the first inflated
 * view, detaches it from any previous parent, fills global and screen size, then calls
 * initViewAfterOnCreate and initDataAfterOnCreate on every view creation. Paging sends pageNum and
 * pageSize through the shared params map, and any handler message ends a running list or scroll
 * refresh.
 */
package com.talnotec.zhixuan.system;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallerel.pullToRefresh.libray.PullToRefreshListView;
import com.rallerel.pullToRefresh.libray.PullToRefreshScrollView;
import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.comm.util.Global;
import com.talnotec.zhixuan.comm.util.THandler;
import com.talnotec.zhixuan.http.AsyncRequest;
import com.talnotec.zhixuan.http.RequestURL;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;

import java.util.HashMap;

/**
 * 分页列表的基类
 * 
 *
 */
@SuppressLint("ShowToast")
public abstract class BaseFragment extends Fragment {
	
	protected Activity mActivity;
	protected View contentView;//整个内容布局

	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	/** ImageLoader对象读取、显示图片*/
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**提示框*/
	private Toast toast;
	/** 参数*/
	protected HashMap<String, String> params = new HashMap<String, String>();
	/** 全局对象*/
	protected Global global;
	/** 屏幕属性*/
	protected int screen_width, screen_height;
	/** ListView, ScrollView*/
	protected PullToRefreshListView listView;
	protected PullToRefreshScrollView scrollview;

	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	/** 分页加载模块分页参数*/
	protected int current_page = 1;//当前页
	/**
	 * Sent as pageSize; current_page starts at 1 and requestFirstData resets it.
	 */
	protected int records_of_page = 20;//每页记录数
	/**
	 * When false, requestMoreData shows no_more_data instead of sending a request.
	 */
	protected boolean has_more = true;//是否有更多数据
	protected boolean pull_down = true;//是否为下拉刷新  true：下拉刷新  false：上拉刷新
	
	/**
	 * Stays 0 until setContenLayout is called, and inflating id 0 fails, so the setter must run
	 * before the fragment's view is created.
	 */
	private int layoutResId;
	public void setContenLayout(int layoutResId) {
		this.layoutResId = layoutResId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mActivity = getActivity();
		
		// The view is inflated only once per fragment instance and reused when the view is
		// recreated. Removing it from its old parent first avoids the exception for adding a view
		// that already has a parent.
		if (contentView == null) {
			contentView = inflater.inflate(layoutResId, container, false);
		}
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		
		/**初始化全局变量*/
		global = Global.getInstance(mActivity);
		/** 获取屏幕信息*/
		screen_width = Settings.getInt("screen_width", 800, true);  
		screen_height = Settings.getInt("screen_height", 1280, true);  
		/** onCreate后初始View*/
		initViewAfterOnCreate();
		/** onCreate后初始data*/
		initDataAfterOnCreate();
		
		// The init hooks run on each call while contentView is reused, so subclass setup must
		// tolerate running more than once on the same views.
		return contentView;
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
	
	/**
	 * 设置标题
	 * @return
	 */
	public TextView setTitle(int resId) {
		// Looks up title_text inside contentView, so it works only after onCreateView; the view is
		// returned for further styling.
		TextView tv = (TextView) contentView.findViewById(R.id.title_text);
		tv.setText(getString(resId));
		
		return tv;
	}
	
	public TextView setTitle(String text) {
		TextView tv = (TextView) contentView.findViewById(R.id.title_text);
		tv.setText(text);
		
		return tv;
	}
	
	/**
	 * 返回键关闭刷新
	 * @return
	 */
	public boolean refreshView(){
		// Completes the list view if it is refreshing, else the scroll view, and returns whether
		// either was refreshing.
		boolean is_refresh = true;
		if(listView != null && listView.isRefreshing()){
			listView.onRefreshComplete();
		}else if(scrollview != null && scrollview.isRefreshing()){
			scrollview.onRefreshComplete();
		}else{
			is_refresh = false;
		}
		return is_refresh;
	}
	
	
	/**
	 * 请求网络（普通，不含分页）
	 * @param action_url
	 * @param msg
	 * @param requestCallBack
	 */
	protected void requestData(String action_url, String msg, RequestCallBack requestCallBack){
		// Same offline handling as the activity's requestData: a toast and message 0 to end
		// refreshes instead of a request.
		if(!Utils.netWorkAvaliable(mActivity)){
			toShow(R.string.net_work_disable);
			handler.sendEmptyMessage(0);
		}else{
			new AsyncRequest(mActivity, RequestURL.BASE_URL + action_url,
					params, msg, requestCallBack).doWork();
		}
	}
	
	/**
	 * 请求网络（分页，参数已经封装）.
	 * @param action_url
	 * @param requestCallBack
	 */
	protected void requestFirstData(String action_url, RequestCallBack requestCallBack){
		if(!Utils.netWorkAvaliable(mActivity)){
			toShow(R.string.net_work_disable);
			handler.sendEmptyMessage(0);
		}else{
			/** 重载所有数据*/
			current_page = 1;
			/** 设置分页参数*/
			params.put("pageNum", String.valueOf(current_page));
			// These paging keys are pageNum and pageSize, where the activity base uses page and
			// rows; a first load sends pageNum=1 and pageSize=20 with a null message.
			params.put("pageSize", String.valueOf(records_of_page));
			
			new AsyncRequest(mActivity, RequestURL.BASE_URL + action_url,
					params, null, requestCallBack).doWork();
		}
	}
	
	/**
	 * 请求更多数据
	 * @param action_url
	 * @param requestCallBack
	 */
	protected void requestMoreData(String action_url, RequestCallBack requestCallBack){
		if(!Utils.netWorkAvaliable(mActivity)){
			toShow(R.string.net_work_disable);
			handler.sendEmptyMessage(0);
		}else{
			if(has_more){
				// From page 1 the next call sends pageNum=2.
				current_page ++;
				/** 设置分页参数*/
				params.put("pageNum", String.valueOf(current_page));
				params.put("pageSize", String.valueOf(records_of_page));
				
				new AsyncRequest(mActivity, RequestURL.BASE_URL + action_url,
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
			// Ends any list or scroll refresh whatever the message, then lets THandler handle it.
			if(listView != null){
				listView.onRefreshComplete();
			}
			if(scrollview != null){
				scrollview.onRefreshComplete();
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 消息弹框
	 * @param str
	 */
	protected  void toShow(String str){
		// Empty or null text shows nothing; the previous toast is cancelled so a new one replaces
		// it.
		if(!TextUtils.isEmpty(str)){
			if(toast!=null){
				toast.cancel();
			}
			toast = Toast.makeText(mActivity, str, Toast.LENGTH_SHORT);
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
	 * 消息按钮
	 * @return
	 */
	public View getLeftMsgBtn() {
		View btn = contentView.findViewById(R.id.rl_title_left_msg);
		btn.setVisibility(View.VISIBLE);
		return btn;
	}
	/**
	 * 消息数量
	 * @param num
	 * @return 控件
	 */
	public TextView getLeftMsgnum(int num) {
		TextView btn = (TextView) contentView.findViewById(R.id.iv_title_bar_msg_num);
		RelativeLayout rl_title_left_msg = (RelativeLayout) contentView.findViewById(R.id.rl_title_left_msg);
		btn.setBackground(mActivity.getResources().getDrawable(R.drawable.msg_num)) ;
		// This local params shadows the request map field and holds the badge container's layout
		// params.
		RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams) rl_title_left_msg.getLayoutParams();
		params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		// The width grows with the digits: 20dp for up to 9, 25dp for 10 to 99, and 30dp with text
		// 99+ above that, so 150 shows 99+. Negative counts take the first branch. Zero hides the
		// badge without reapplying the layout params.
		if(num != 0){
			if(num <=9){
				params.width = Utils.dip2px(mActivity, 20);
				rl_title_left_msg.setLayoutParams(params);
				btn.setText(num+"");
			}else if(num <=99){
				params.width =  Utils.dip2px(mActivity, 25);
				rl_title_left_msg.setLayoutParams(params);
				btn.setText(num+"");
			}else{
				params.width =  Utils.dip2px(mActivity, 30);
				rl_title_left_msg.setLayoutParams(params);
				btn.setText("99+");
			}
			btn.setVisibility(View.VISIBLE);
		}else{
			btn.setVisibility(View.GONE);
		}
		return btn;
	}
	/**
	 * 返回按钮
	 * @return
	 */
	public View getLeftBtn() {
		// Makes the left button visible and returns it so the caller can attach a click listener.
		View btn = contentView.findViewById(R.id.btn_left);
		btn.setVisibility(View.VISIBLE);
		return btn;
	}
	/**
	 * 设置按钮
	 * @return
	 */
	public View getRightSettingBtn() {
		// Unlike the activity version, no image is set; the view is only made visible.
		View btn = contentView.findViewById(R.id.iv_settings);
		btn.setVisibility(View.VISIBLE);
		return btn;
	}
	
	/**
	 * 有文字的右按钮
	 * @param str
	 * @return
	 */
	public View getRightBtn(String str) {
		TextView btnTv = (TextView) contentView.findViewById(R.id.btn_right);
		// An empty string leaves the right button's visibility and text unchanged, but the view is
		// still returned.
		if(!TextUtils.isEmpty(str)){
			btnTv.setVisibility(View.VISIBLE);
			btnTv.setText(str);
		}
		return btnTv;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
}
