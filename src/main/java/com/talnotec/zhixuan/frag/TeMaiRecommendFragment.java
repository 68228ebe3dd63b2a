/*
 * Runs the home recommendation screen. A pull-down refresh requests the index data, and its
 * callback rebuilds the auto-scrolling carousel with its indicator dots, fills the featured
 * product's rate and term, prepares an optional promotional dialog and may raise an update prompt.
 * The message, settings and asset buttons check the stored TOKEN; with a token they validate it
 * with the server before opening their page, and without one they open login. Three broadcast
 * receivers are registered during view setup and unregistered in onDestroy. listLunboEntity,
 * previousPosition, handler, runnable and isStop are shared between the refresh callback, the
 * carousel listeners and onDestroy.
 */
package com.talnotec.zhixuan.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rallerel.pullToRefresh.libray.PullToRefreshBase;
import com.rallerel.pullToRefresh.libray.PullToRefreshScrollView;
import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.adapter.AutoScrollPagerAdapter;
import com.talnotec.zhixuan.comm.util.Constant;
import com.talnotec.zhixuan.dialogs.ConfirmDialog;
import com.talnotec.zhixuan.dialogs.Double11Dialog;
import com.talnotec.zhixuan.enums.YeMianCome;
import com.talnotec.zhixuan.http.RequestURL;
import com.talnotec.zhixuan.interfaces.ConfirmInterface;
import com.talnotec.zhixuan.interfaces.JsonInterface;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.main.activity.LoginActivity;
import com.talnotec.zhixuan.main.activity.MessageActivity;
import com.talnotec.zhixuan.maintemai.activity.ProductDetailActivity;
import com.talnotec.zhixuan.maintemai.activity.WebViewActivity;
import com.talnotec.zhixuan.maintemai.model.LunboEntity;
import com.talnotec.zhixuan.setting.SettingsActivity;
import com.talnotec.zhixuan.system.AutoInstall;
import com.talnotec.zhixuan.system.BaseFragment;
import com.talnotec.zhixuan.system.UpdateService;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;
import com.talnotec.zhixuan.views.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts both as the click listener for its entry views and as the refresh listener of the
 * pull-to-refresh scroll view.
 */
public class TeMaiRecommendFragment extends BaseFragment implements View.OnClickListener,PullToRefreshBase.OnPullRefreshListener<ScrollView>{

	private ViewPager viewPager;
	private LinearLayout ll_point_group;
	private RelativeLayout relative_turn,rl_circle,rl_titlebar,rl_temai_detail;
	private ImageView iv01,iv02,iv03,iv04;
	private TextView tv_finrate,tv_finrate02,tv_temai_date;
	private ImageView tv_temai_licai,tv_temai_myasset,tv_temai_product_list;
	private Intent intent;
	private FixedSpeedScroller mScroller;

	private Double11Dialog double11dialog;

	private ConfirmDialog confirmDialog;

	/**
	 * Carousel entries, shared with pagerAdapter and the indicator dots; cleared and refilled on
	 * every successful index response.
	 */
	private List<LunboEntity> listLunboEntity = new ArrayList<LunboEntity>();

	/**
	 * Index of the dot currently enabled, kept in the range 0 to listLunboEntity.size() minus 1 so
	 * getChildAt finds a real dot.
	 */
	private int previousPosition = 0;
	private Handler handler = new Handler();
	private Runnable runnable;
	/**
	 * Checked by the auto-scroll runnable; once onDestroy sets it, the runnable stops posting
	 * itself again.
	 */
	private boolean isStop = false;

	private String apkurl;

	private int height;

	/**
	 * Filled by parseLunbo2: the first iPicList entry goes to dialogPic1 and each later entry
	 * overwrites dialogPic2.
	 */
	private LunboEntity dialogPic2 = new LunboEntity(),dialogPic1 = new LunboEntity();

	/**
	 * uri1 stays empty until the first iPicList entry arrives, and startDialog shows nothing while
	 * it is empty.
	 */
	private String uri1="",uri2="";

	private JSONArray iPicList;

	private AutoScrollPagerAdapter pagerAdapter;

	private int dataSize;

	private String finId;

	private String dialog_width;

	private String dialog_height;

	/**
	 * Result of the token check for the asset button: a valid token broadcasts a main-view
	 * refresh, an invalid one logs the user out and opens login.
	 */
	private RequestCallBack requestCallBackTokenAsset = new RequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray,
				String jStrData, int code, String msg, boolean success) {
			if(success){
				// The extra 2 here and the extra 1 sent by the product list button let the
				// receiver of this action tell the two requests apart.
				Intent broadIntent = new Intent("com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW");
				broadIntent.putExtra("data", 2);
				mActivity.sendBroadcast(broadIntent);
			}else{
				Settings.setBoolean("user_is_login", false, true);
				// Ends the refresh indicator before leaving for the login page.
				scrollview.onRefreshComplete();
				Intent intent = new Intent(mActivity, LoginActivity.class);
				intent.putExtra("comeFrom", YeMianCome.MY_ASSET.getValue());
				Utils.toLeftAnim(mActivity, intent, false);
			}
		}
	};

	/**
	 * Result of the token check for the message button: on success opens the message page,
	 * otherwise clears the login flag and opens login marked as coming from the message centre.
	 */
	RequestCallBack requestCallBackTokenMessage = new RequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray,
				String jStrData, int code, String msg, boolean success) {
			if(success){
				intent = new Intent(mActivity, MessageActivity.class);
				intent.putExtra("readnews", "readnews");
				Utils.toLeftAnim(mActivity, intent, false);
			}else{
				Settings.setBoolean("user_is_login", false, true);
				intent = new Intent(mActivity, LoginActivity.class);
				intent.putExtra("comeFrom", YeMianCome.MESSAGE_CENTER.getValue());
				Utils.toLeftAnim(mActivity, intent, false);
			}
		}
	};

	/**
	 * Result of the token check for the settings button; on success it also sets the login flag
	 * back to true before opening settings.
	 */
	RequestCallBack requestCallBackTokenSettings = new RequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray,
				String jStrData, int code, String msg, boolean success) {
			if(success){
				Settings.setBoolean("user_is_login", true, true);
				intent = new Intent(mActivity, SettingsActivity.class);
				Utils.toLeftAnim(mActivity, intent, false);
			}else{
				Settings.setBoolean("user_is_login", false, true);
				intent = new Intent(mActivity, LoginActivity.class);
				intent.putExtra("comeFrom", YeMianCome.SETTINGS.getValue());
				Utils.toLeftAnim(mActivity, intent, false);
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContenLayout(R.layout.fragment_temai_recommend);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {

		IntentFilter filter = new IntentFilter("com.talnotec.zhixuan.comm.util.INSTALL_APK");
		double11dialog = new Double11Dialog(mActivity);
		setTitle("智选理财");
		// Registered with a permission, so only senders holding
		// Constant.Broadcast.INSTALL_APK_PERMISSION can trigger the install.
		mActivity.registerReceiver(receiverInstall, filter, Constant.Broadcast.INSTALL_APK_PERMISSION, null);
		IntentFilter filter2 = new IntentFilter("com.talnotec.zhixuan.comm.util.ACTION_MSG");
		mActivity.registerReceiver(receiverMsg, filter2);
		IntentFilter filter3 = new IntentFilter("com.talnotec.zhixuan.main.activity.DOUBLE11_DIALOG");
		mActivity.registerReceiver(receiverDouble11, filter3);

		scrollview = (PullToRefreshScrollView) contentView.findViewById(R.id.scrollview);

		relative_turn = (RelativeLayout) contentView.findViewById(R.id.relative_turn);

		viewPager= (ViewPager) contentView.findViewById(R.id.scrollViewPager);

		ll_point_group= (LinearLayout) contentView.findViewById(R.id.ll_point_group);

		iv01=(ImageView) contentView.findViewById(R.id.iv01);
		iv02=(ImageView) contentView.findViewById(R.id.iv02);
		iv03=(ImageView) contentView.findViewById(R.id.iv03);
		iv04=(ImageView) contentView.findViewById(R.id.iv04);

		tv_temai_licai=(ImageView) contentView.findViewById(R.id.tv_temai_licai);
		rl_circle=(RelativeLayout) contentView.findViewById(R.id.rl_circle);

		rl_titlebar=(RelativeLayout) contentView.findViewById(R.id.rl_titlebar);

		tv_finrate = (TextView) contentView.findViewById(R.id.tv_finrate01);
		tv_finrate02 = (TextView) contentView.findViewById(R.id.tv_finrate02);
		tv_temai_date = (TextView) contentView.findViewById(R.id.tv_temai_date);
		rl_temai_detail = (RelativeLayout) contentView.findViewById(R.id.rl_temai_detail);
		tv_temai_licai = (ImageView) contentView.findViewById(R.id.tv_temai_licai);
		tv_temai_myasset = (ImageView) contentView.findViewById(R.id.tv_temai_myasset);
		tv_temai_product_list = (ImageView) contentView.findViewById(R.id.tv_temai_product_list);

		// All listeners are attached here, so onClick and onPullDownToRefresh only fire after this
		// setup has run.
		scrollview.setOnRefreshListener(this);
		rl_temai_detail.setOnClickListener(this);
		tv_temai_licai.setOnClickListener(this);
		tv_temai_myasset.setOnClickListener(this);
		tv_temai_product_list.setOnClickListener(this);

		getLeftMsgBtn().setOnClickListener(this);//左按钮监听
		getRightSettingBtn().setOnClickListener(this);//设置按钮监听

	}

	@Override
	public void initDataAfterOnCreate() {

		scrollview.setRefreshing();//刚刚进入自动刷新

		// The carousel container is sized from the screen width with a fixed height ratio before
		// it is measured below.
		relative_turn.setLayoutParams(Utils.getParamL(relative_turn, screen_width, 1d,0.45333));

		// UNSPECIFIED specs let the carousel and title bar report their natural heights before the
		// first layout pass.
		int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);

		relative_turn.measure(w, h);
		rl_titlebar.measure(w, h);
		height = relative_turn.getMeasuredHeight();
		int titleheight = rl_titlebar.getMeasuredHeight();


		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) rl_circle.getLayoutParams();
		// rl_circle takes whatever height is left. For example, with a 1920 px screen, a 490 px
		// carousel, a 144 px title bar and a 72 px status bar it gets 1214 px.
		linearParams.height= screen_height-height-titleheight-getStatusBarHeight(mActivity);
		linearParams.width=screen_width;
		rl_circle.setLayoutParams(linearParams);

		// The four images are scaled from the screen width using decreasing ratios against 750.
		iv01.setLayoutParams(Utils.getParamR(iv01, screen_width, 1d, 752f/750f));
		iv02.setLayoutParams(Utils.getParamR(iv02, screen_width, 1d, 628f/750f));
		iv03.setLayoutParams(Utils.getParamR(iv03, screen_width, 1d, 504f/750f));
		iv04.setLayoutParams(Utils.getParamR(iv04, screen_width, 1d, 379f/750f));

	}

	/**
	 * Shows the promotional dialog at most once. It stays hidden until receiverDouble11 clears the
	 * "double11dialog2" flag, and it needs uri1 to be filled by a previous index response.
	 */
	private void startDialog(){

		// The default is true, so the dialog is held back until the DOUBLE11_DIALOG broadcast has
		// been received.
		if(Settings.getBoolean("double11dialog2", true, true)){
			return;
		}

		if(Settings.getBoolean("double11dialog", true, true)){
			if(!TextUtils.isEmpty(uri1)){
				double11dialog.showDialog(screen_width, dialog_width, dialog_height,uri1,uri2);
				// Clearing the flag after showing it stops later refreshes from opening the dialog
				// again.
				Settings.setBoolean("double11dialog", false, true);
			}
		}
	}

	/**
	 * Reads the status bar height through reflection on the platform's internal dimension class.
	 */
	public static int getStatusBarHeight(Context context){

		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, statusBarHeight = 0;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");

			// The static field holds a resource id, which getDimensionPixelSize then turns into
			// pixels for this device.
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		}
		catch (Exception e1){
			e1.printStackTrace();

		}
		// Returns 0 if any reflective step throws, so the height given to rl_circle in
		// initDataAfterOnCreate is then not reduced for the status bar.
		return statusBarHeight;
	}

	private BroadcastReceiver receiverInstall = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent gives an empty action, which matches nothing and is ignored.
			String action = intent == null ? "" : intent.getAction();
			if("com.talnotec.zhixuan.comm.util.INSTALL_APK".equals(action)){
				String updateFile = intent.getStringExtra("updateFile");
				// A missing path is passed on as an empty string instead of null.
				if(TextUtils.isEmpty(updateFile)){
					updateFile = "";
				}
				AutoInstall.setUrl(updateFile);
				AutoInstall.install(mActivity);
			}
		}
	};

	/**
	 * Refreshes the unread count on the message button: a logged-in user with a token goes through
	 * requestCallBackToken and then requestCallBackUserNews, and anyone else gets a count of 0.
	 */
	private BroadcastReceiver receiverMsg = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.talnotec.zhixuan.comm.util.ACTION_MSG")){
				if(Settings.getBoolean("user_is_login", false, true)){
					String token = Settings.getString("TOKEN", "", false);
					if(!TextUtils.isEmpty(token)){
						requestData("u/getUserLoingInfoByTOKEN", null, requestCallBackToken);
					}
				}else{
					getLeftMsgnum(0);
				}
			}
		}
	};

	/**
	 * Unlocks the promotional dialog and tries to show it straight away; if uri1 is still empty,
	 * nothing appears until the next successful refresh calls startDialog.
	 */
	private BroadcastReceiver receiverDouble11 = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.talnotec.zhixuan.main.activity.DOUBLE11_DIALOG")){
				Settings.setBoolean("double11dialog2", false, true);
				startDialog();
			}
		}
	};

	@Override
	public void onDestroy() {
		// Removes the three receivers registered in initViewAfterOnCreate.
		mActivity.unregisterReceiver(receiverInstall);
		mActivity.unregisterReceiver(receiverMsg);
		mActivity.unregisterReceiver(receiverDouble11);
		// Stops the carousel loop at its next tick; callbacks already posted still run once but do
		// not post again.
		isStop = true;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Every branch dismisses the promotional dialog first, so it never stays over the page
		// that is opened next.
		switch (v.getId()) {

		case R.id.tv_temai_licai:
			if(double11dialog!=null){
				double11dialog.dismiss();
			}
			intent = new Intent(mActivity, WebViewActivity.class);
			intent.putExtra("comeFrom", YeMianCome.LICAI_DAREN.getValue());
			intent.putExtra("url", RequestURL.LICAI_DAREN);
			Utils.toLeftAnim(mActivity, intent, false);
			break;

		case R.id.tv_temai_myasset:
			if(double11dialog!=null){
				double11dialog.dismiss();
			}
			String token2 = Settings.getString("TOKEN", "", false);

			// With no stored token there is nothing to validate, so the user goes straight to
			// login.
			if(TextUtils.isEmpty(token2)){

				Settings.setBoolean("user_is_login", false, true);
				intent = new Intent(mActivity, LoginActivity.class);
				intent.putExtra("comeFrom", YeMianCome.MY_ASSET.getValue());
				Utils.toLeftAnim(mActivity, intent, false);
			}else{
				requestData("u/getUserLoingInfoByTOKEN", null, requestCallBackTokenAsset);
			}
			break;

		case R.id.rl_temai_detail:
			if(double11dialog!=null){
				double11dialog.dismiss();
			}
			intent = new Intent(mActivity, ProductDetailActivity.class);
			intent.putExtra("finId", finId);
			Utils.toLeftAnim(mActivity, intent, false);
			break;

		case R.id.tv_temai_product_list:
			if(double11dialog!=null){
				double11dialog.dismiss();
			}
			Intent broadIntent = new Intent("com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW");
			broadIntent.putExtra("data", 1);
			mActivity.sendBroadcast(broadIntent);
			break;

		case R.id.double11iv2:
			if(double11dialog!=null){
				double11dialog.dismiss();
			}
			break;

		case R.id.rl_title_left_msg://消息中心按钮
			if(double11dialog!=null){
				double11dialog.dismiss();
			}
			String tokenMsg = Settings.getString("TOKEN", "", false);
			if(TextUtils.isEmpty(tokenMsg)){
				Settings.setBoolean("user_is_login", false, true);
				intent = new Intent(mActivity, LoginActivity.class);
				intent.putExtra("comeFrom", YeMianCome.MESSAGE_CENTER.getValue());
				Utils.toLeftAnim(mActivity, intent, false);
			}else{
				requestData("u/getUserLoingInfoByTOKEN", null, requestCallBackTokenMessage);
			}
			break;

		case R.id.iv_settings://设置按钮
			if(double11dialog!=null){
				double11dialog.dismiss();
			}
			String token = Settings.getString("TOKEN", "", false);
			if(TextUtils.isEmpty(token)){
				Settings.setBoolean("user_is_login", false, true);
				intent = new Intent(mActivity, LoginActivity.class);
				intent.putExtra("comeFrom", YeMianCome.SETTINGS.getValue());
				Utils.toLeftAnim(mActivity, intent, false);
			}else{
				requestData("u/getUserLoingInfoByTOKEN", null, requestCallBackTokenSettings);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds one dot per carousel entry, attaches the adapter and, when there are entries, starts
	 * a 2-second auto-scroll loop. ll_point_group must be empty on entry, which
	 * onPullDownToRefresh ensures before each request.
	 */
	private void startViewPager(){
		for(int i = 0; i < listLunboEntity.size(); i ++){
			View v = new View(mActivity);
			v.setBackgroundResource(R.drawable.point_bg);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(mActivity, 6),Utils.dip2px(mActivity, 6));
			if (i != 0) {
				// Every dot except the first gets a 4 dp left margin to space it from the previous
				// one.
				params.leftMargin = Utils.dip2px(mActivity, 4);
			}
			// 设置控件的宽高属性
			v.setLayoutParams(params);
			v.setEnabled(false);// 设置是否可用
			ll_point_group.addView(v);// 向线性布局中添加"点"
		}

		// pagerAdapter must already be built from the current list; requestCallBack creates it
		// just before this call.
		viewPager.setAdapter(pagerAdapter);

		// 没有轮播图时不启动自动轮播
		if(listLunboEntity.isEmpty()){
			return;
		}

		// Replaces ViewPager's private scroller so the slide duration can be set; if the field
		// lookup fails the exception is only printed.
		try {
			Field mField;
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			mScroller =new FixedSpeedScroller(viewPager.getContext(),new AccelerateInterpolator());
			mField.set(viewPager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Restarts the indicator at the first dot, matching the start page chosen below.
		previousPosition = 0;
		ll_point_group.getChildAt(previousPosition).setEnabled(true);
		// Starts near position 50000 on a multiple of the entry count, so the first page shown is
		// entry 0 and the user can swipe far in both directions. With 3 entries, m is 2 and the
		// start is 49998, and 49998 % 3 is 0.
		int m =  50000 % listLunboEntity.size();
		int currentPosition = 50000 - m; 
		viewPager.setCurrentItem(currentPosition);// 将viewPager摆在正中央
		// Each tick slides one page forward over 700 ms and posts itself again 2 seconds later, as
		// long as isStop is false.
		runnable = new Runnable() {

			@Override
			public void run() {
				if(!isStop){
				    mScroller.setmDuration(700);
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1,true);
					handler.postDelayed(runnable, 2000);
				}
			}
		};
		mScroller.setmDuration(700);
		handler.postDelayed(runnable, 2000);
		// When the finger lifts, slides become 10 ms and the loop is posted again. Returning false
		// leaves the touch to ViewPager's own handling.
		viewPager.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					mScroller.setmDuration(10);
					handler.postDelayed(runnable, 2000);
					break;
				}
				return false;
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 更新线性布局中的"点"

				int newPosition = position % listLunboEntity.size();
				// Positions are reduced with modulo first. For example, with 3 entries, page 50001
				// gives dot 0.
				ll_point_group.getChildAt(previousPosition).setEnabled(false);

				ll_point_group.getChildAt(newPosition).setEnabled(true);

				previousPosition = newPosition;

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {

				case ViewPager.SCROLL_STATE_DRAGGING://拖动
					// 当页面滑动时, 让handler中的任务移除
					handler.removeCallbacksAndMessages(null);
					break;
				case ViewPager.SCROLL_STATE_IDLE://空闲
					break;
				}
			}
		});


	}

	/**
	 * 智选理财首页推荐数据
	 */
	RequestCallBack requestCallBack = new RequestCallBack() {
		@Override
		public void callBack(JSONObject jData, JSONArray jArray,
				String jStrData, int code, String msg, boolean success) {
			// Rebuilds the whole screen from the index response. The order matters: carousel
			// entries are parsed before the adapter is built, and iPicList is parsed before
			// startDialog reads uri1.
			if(success){
				listLunboEntity.clear();

				String serverVersion = jData.optString("serverVersion","0");
				String message = jData.optString("message");
				// A missing flag defaults to 1, so an update without an explicit 0 is treated as
				// forced.
				int isMustUpdate = jData.optInt("isMustUpdate",1);
				apkurl = jData.optString("apkurl");
				int localVerson = Settings.getInt("localVersion", 0, true);

				// Prompts only when the server version is higher. For example, a local 3 against
				// "5" shows the dialog, while the same or a lower number skips it.
				if(localVerson<Integer.parseInt(serverVersion)){
					if(isMustUpdate == 0){
						// 非强制更新
						confirmDialog = new ConfirmDialog(mActivity,confirmInterface, false, false);
					}else{
						// 强制更新
						confirmDialog = new ConfirmDialog(mActivity,confirmInterface, true, true);
					}
					if(confirmDialog!=null){
						confirmDialog.showDialog(message);
					}
				}

				JSONArray advList = jData.optJSONArray("advList");
				// parseLunbo1 receives each advList item and keeps only those marked "big".
				Utils.JSonArray(advList, records_of_page, parseLunbo1);

				pagerAdapter = new AutoScrollPagerAdapter(mActivity, listLunboEntity, screen_width);

				startViewPager();

				iPicList = jData.optJSONArray("iPicList");

				Utils.JSonArray(iPicList, records_of_page, parseLunbo2);

				scrollview.onRefreshComplete();

				startDialog();

				finId = jData.optString("finId");
				String finrate = jData.optString("finrate","0");
				// The last two characters go to the second view and the rest to the first. For
				// example, "12.50" shows "12." and "50", while a missing rate ("0") falls back to
				// "00" and ".00".
				if(finrate.length()>=2){
					tv_finrate.setText(finrate.substring(0, finrate.length()-2));
					tv_finrate02.setText(finrate.substring(finrate.length()-2, finrate.length()));
				}else{
					tv_finrate.setText("00");
					tv_finrate02.setText(".00");
				}
				// The minimum amount is fixed in the text; only the number of days comes from the
				// response.
				tv_temai_date.setText("起投金额：100元"+"   期限："+jData.optInt("updays")+"天");
			}else{
				// On failure the server message is shown and the spinner stopped, and the previous
				// carousel and product data stay on screen.
				toShow(msg);
				scrollview.onRefreshComplete();
			}

		}
	};



	/**
	 * 轮播广告0
	 */
	private JsonInterface parseLunbo1 = new JsonInterface() {
		@Override
		public void parse(JSONObject jData, int index) {

			String memo = jData.optString("memo");
			// Entries with any other memo value are ignored, so the carousel can end up empty, in
			// which case startViewPager shows no dots and does not start the loop.
			if("big".equals(memo)){
				listLunboEntity.add(LunboEntity.parserInfo(jData));
			}
		}
	};

	/**
	 * 轮播广告1
	 */
	private JsonInterface parseLunbo2 = new JsonInterface() {
		@Override
		public void parse(JSONObject jData, int index) {
			// Only the first entry supplies the dialog size. When there are three or more entries,
			// the last one wins for uri2.
			if(index==0){
				dialogPic1 = LunboEntity.parserInfo(jData);
				uri1 = dialogPic1.advurl;
				dialog_height = dialogPic1.height;
				dialog_width = dialogPic1.width;
			}else{
				dialogPic2 = LunboEntity.parserInfo(jData);
				uri2 = dialogPic2.advurl;
			}
		}
	};

	/**
	 * Second step of the unread-count refresh: a valid token leads to the news request, and a
	 * failure leaves the count as it is.
	 */
	RequestCallBack requestCallBackToken = new RequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray,
				String jStrData, int code, String msg, boolean success) {
			if(success){
				requestData("u/getUserNewsByUserId", "", requestCallBackUserNews);
			}
		}
	};

	RequestCallBack requestCallBackUserNews = new RequestCallBack() {

		@Override
		public void callBack(JSONObject jData, JSONArray jArray,
				String jStrData, int code, String msg, boolean success) {
			if(success){
				// A missing dataSize shows as 0.
				dataSize = jData.optInt("dataSize",0);
				getLeftMsgnum(dataSize);
			}
		}
	};

	/**
	 * 更新提示框回调
	 */
	private ConfirmInterface confirmInterface = new ConfirmInterface() {

		@Override
		public void operation(boolean result) {
			// Only the confirm action starts the download service with the apkurl from the last
			// index response; cancelling does nothing here.
			if(result){//确定
				Intent updateIntent = new Intent(mActivity, UpdateService.class);
				updateIntent.putExtra("titleId", R.string.app_name);
				updateIntent.putExtra("apkurl", apkurl);//根据服务器下载地址下载最新的APK
				mActivity.startService(updateIntent);
			}
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		pull_down = true;
		// Clears the old dots so startViewPager does not add a second set on top of them.
		ll_point_group.removeAllViews();
		if(handler!=null){
			// Stops the previous auto-scroll loop before the refreshed carousel starts a new one.
			handler.removeCallbacks(runnable, null);
		}
		requestData("o/indexPageData", null, requestCallBack);
		
		// The unread count is refreshed alongside the index data, using the same token flow as
		// receiverMsg.
		if(Settings.getBoolean("user_is_login", false, true)){
			String token = Settings.getString("TOKEN", "", false);
			if(!TextUtils.isEmpty(token)){
				requestData("u/getUserLoingInfoByTOKEN", null, requestCallBackToken);
			}
		}else{
			getLeftMsgnum(0);
		}
	}

	/**
	 * Pulling up does nothing on this screen.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		
	}

}
