/*
 * Shows the user's asset summary (total assets, total revenue and yesterday's revenue) along with
 * the counts of bank cards, transaction records and coupons. Each pull-down refresh sends two
 * requests: requestCallBack fills the amounts and the transaction count, and
 * requestCallBackUserInfo fills the card and coupon counts. A refresh starts when the fragment
 * opens and again whenever a broadcast arrives whose data extra is 2. The amount strings it keeps
 * decide whether the detail dialog may open, and the card, transaction and coupon rows open their
 * screens only while no refresh is running.
 */
package com.talnotec.zhixuan.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rallerel.pullToRefresh.libray.PullToRefreshBase;
import com.rallerel.pullToRefresh.libray.PullToRefreshScrollView;
import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.dialogs.MyAssetDialog;
import com.talnotec.zhixuan.enums.YeMianCome;
import com.talnotec.zhixuan.interfaces.JsonInterface;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.mainmyasset.activity.CouponAssetsActivity;
import com.talnotec.zhixuan.mainmyasset.activity.TransactionActivity;
import com.talnotec.zhixuan.mainmyasset.model.CouponBean;
import com.talnotec.zhixuan.mainzhifu.activity.BankManageActivity;
import com.talnotec.zhixuan.mainzhifu.model.BankCard;
import com.talnotec.zhixuan.system.BaseFragment;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAssetFragment extends BaseFragment implements PullToRefreshBase.OnPullRefreshListener<ScrollView>,
        View.OnClickListener {

    private TextView tv_total_assets, tv_total_revenue, tv_yestoday_revenue;// 资产总览的各项金额。数据来源于:总资产,总收益,昨日收益
    private ImageView iv_asset_goucheng;
    private LinearLayout ll_bankNum_asset, ll_myasset_jiaoyi,ll_quan_asset;
    private TextView tv_myasset_card_num, tv_myasset_jiaoyi_num,tv_myasset_quan_num;// 我的银行卡,我的交易记录.数据来源于:以及绑定的银行卡.交易记录数
    private MyAssetDialog myAssetDialog;// 资产总览的详情页面
    /**
     * Only cards that pass the holder check in requestCallBackUserInfo are kept; the list's size
     * is the card count shown.
     */
    private List<BankCard> cardList = new ArrayList<BankCard>();
    private List<CouponBean> couponList = new ArrayList<CouponBean>();
    /**
     * Raw strings from the last successful asset response, null before one arrives; onClick opens
     * the detail dialog only when all three are non-empty.
     */
    private String profit, capital, DAYAMOUNT;
    
    /**
     * Handles u/userBitfinancingList; amount keys missing from the response fall back to "0.0" or
     * "0.00".
     */
    RequestCallBack requestCallBack = new RequestCallBack() {
        
        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int stateCode,
                String msg, boolean success) {
            if (success) {
                profit = jData.optString("profit", "0.0");// 总收益
                capital = jData.optString("capital", "0.0");// 总资产
                DAYAMOUNT = jData.optString("DAYAMOUNT", "0.00");// 昨日收益
                tv_total_assets.setText(capital);
                tv_total_revenue.setText(profit);
                tv_yestoday_revenue.setText(DAYAMOUNT);
                
                JSONArray finList = jData.optJSONArray("finList");//交易记录个数
                // Zero records (or no list) shows empty text instead of "0"; for example, 3 records
                // shows "3".
                tv_myasset_jiaoyi_num.setText(finList == null || finList.length() == 0 ? "" : finList.length()+"");
                
            }
            // Runs on failure as well as on success; the user-info callback below sends no such
            // message.
            handler.sendEmptyMessage(0);
        }
    };
    /**
     * Handles u/getUserInfoByMobile; on failure, both lists and their displayed counts keep their
     * previous values.
     */
    RequestCallBack requestCallBackUserInfo = new RequestCallBack() {

        @Override
        public void callBack(JSONObject jData, JSONArray jArray, String jStrData, int stateCode,
                String msg, boolean success) {
            if (success) {
                // Cleared first so a repeat refresh does not add the same cards twice; couponList
                // is cleared the same way below.
                cardList.clear();
                // optString returns an empty string for a missing key, so idcardNum is never null
                // in the length check below.
                final String idcardName = jData.optString("idcardName");
                final String idcardNum = jData.optString("idcardNum");
                JSONArray cards = jData.optJSONArray("cards");
                if (cards != null && cards.length() > 0) {
                    Utils.JSonArray(cards, records_of_page, new JsonInterface() {

                        @Override
                        public void parse(JSONObject jData, int positon) {
                            BankCard bankCard = BankCard.parse(jData);
                            bankCard.idcardName = idcardName;
                            bankCard.idcardNum = idcardNum;
                            // Both fields are the same for every card, so either all cards are
                            // kept or none are: with an idcardNum of 10 characters or fewer, or an
                            // empty idcardName, no card is kept and the count shows as empty text.
                            if (bankCard.idcardNum.length() > 10
                                    && !TextUtils.isEmpty(bankCard.idcardName)) {
                                cardList.add(bankCard);
                            }
                        }
                    });
                }
                int num = cardList.size();
                // Zero shows as empty text rather than "0"; two kept cards show "2".
                tv_myasset_card_num.setText(num == 0 ? "" : num + "");
                couponList.clear();
                JSONArray array_daijin = jData.optJSONArray("juans");
                if (array_daijin != null) {
                    Utils.JSonArray(array_daijin, records_of_page, new JsonInterface() {

                        @Override
                        public void parse(JSONObject jData, int positon) {
                            // Skips null entries and coupons lacking either date, so a coupon with
                            // a startdate but an empty enddate is not counted.
                            if (jData == null || TextUtils.isEmpty(jData.optString("enddate")) || TextUtils.isEmpty(jData.optString("startdate")))
                                return;
                            couponList.add(CouponBean.parseJson(jData));
                        }
                    });
                }
                int arraySum = couponList.size();
                tv_myasset_quan_num.setText(arraySum == 0 ? "" : arraySum + "");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContenLayout(R.layout.head_my_asset);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initViewAfterOnCreate() {
        setTitle("我的资产");
        // Created once and reused for every tap on the detail button.
        myAssetDialog = new MyAssetDialog(mActivity);
        scrollview = (PullToRefreshScrollView) contentView.findViewById(R.id.scrollview);
        tv_total_assets = (TextView) contentView.findViewById(R.id.tv_total_assets);
        tv_total_revenue = (TextView) contentView.findViewById(R.id.tv_total_revenue);
        tv_yestoday_revenue = (TextView) contentView.findViewById(R.id.tv_yestoday_revenue);

        tv_myasset_card_num = (TextView) contentView.findViewById(R.id.tv_myasset_card_num);
        tv_myasset_jiaoyi_num = (TextView) contentView.findViewById(R.id.tv_myasset_jiaoyi_num);
        iv_asset_goucheng = (ImageView) contentView.findViewById(R.id.iv_asset_goucheng);
        ll_bankNum_asset = (LinearLayout) contentView.findViewById(R.id.ll_bankNum_asset);
        ll_myasset_jiaoyi = (LinearLayout) contentView.findViewById(R.id.ll_myasset_jiaoyi);
        ll_quan_asset = (LinearLayout) contentView.findViewById(R.id.ll_quan_asset);
        tv_myasset_quan_num = (TextView) contentView.findViewById(R.id.tv_myasset_quan_num);
        // Registered here and unregistered only in onDestroy.
        mActivity.registerReceiver(receiver, new IntentFilter(
                "com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW"));
        scrollview.setOnRefreshListener(this);
        ll_bankNum_asset.setOnClickListener(this);
        iv_asset_goucheng.setOnClickListener(this);
        ll_myasset_jiaoyi.setOnClickListener(this);
        ll_quan_asset.setOnClickListener(this);
    }

    @Override
    public void initDataAfterOnCreate() {
        // Entering the refreshing state makes the listener set in initViewAfterOnCreate run
        // onPullDownToRefresh, so data loads as soon as the fragment opens.
        scrollview.setRefreshing();
    }
   
    @Override
    public void onDestroy() {
        mActivity.unregisterReceiver(receiver);
        super.onDestroy();
    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW")) {
                // Only a data value of 2, which is MY_ASSET's code, reloads this screen; a missing
                // extra reads as 0 and is ignored.
                int page = intent.getIntExtra("data", 0);
                if (page == 2) {
                    scrollview.setRefreshing();
                }
            }
        }

    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        pull_down = true;
        // Without a network the refresh ends at once, so the pull indicator does not stay spinning
        // and no request is sent.
        if (!Utils.netWorkAvaliable(mActivity)) {
            toShow(R.string.net_work_disable);
            scrollview.onRefreshComplete();
        } else {
            // Each key goes into the inherited params map just before the request that needs it;
            // uid falls back to "0" and user_code to an empty string.
            params.put("userId", Settings.getString("uid", "0", false));
            requestData("u/userBitfinancingList", "", requestCallBack);
            params.put("mobile", Settings.getString("user_code", "", false));
            requestData("u/getUserInfoByMobile", "", requestCallBackUserInfo);
        }
    }

    /**
     * Nothing happens on pull-up.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_asset_goucheng:// 详情按钮
            // The strings stay null until a successful asset response arrives, so the dialog
            // cannot open before then; an amount sent as an empty string also keeps it closed.
            if (!(TextUtils.isEmpty(DAYAMOUNT) || TextUtils.isEmpty(profit) || TextUtils
                    .isEmpty(capital))) {
                myAssetDialog.showDialog(DAYAMOUNT, profit, capital);// 昨日收益,总收益,总资产

            }
            break;
        case R.id.ll_quan_asset:
            // Taps are ignored while a refresh runs; the comeFrom extra passes MY_ASSET's code 2
            // to the coupon screen.
            if(!scrollview.isRefreshing()){
                ll_quan_asset.setClickable(true);
                Intent intent3 = new Intent(mActivity, CouponAssetsActivity.class);
                intent3.putExtra("comeFrom", YeMianCome.MY_ASSET.getValue());
                Utils.toLeftAnim(mActivity, intent3, false);
            }
            break;
        case R.id.ll_bankNum_asset:
            if(!scrollview.isRefreshing()){
                ll_bankNum_asset.setClickable(true);
                Intent intent = new Intent(mActivity, BankManageActivity.class);
                // Tells the bank card screen it was opened from here, using the same code 2.
                intent.putExtra("comeFrom", YeMianCome.MY_ASSET.getValue());
                Utils.toLeftAnim(mActivity, intent, false);
            }
            break;
        case R.id.ll_myasset_jiaoyi:
            if(!scrollview.isRefreshing()){
                ll_myasset_jiaoyi.setClickable(true);
                // Unlike the other two rows, this one sends no comeFrom extra to the transaction
                // screen.
                Intent intent2 = new Intent(mActivity, TransactionActivity.class);
                Utils.toLeftAnim(mActivity, intent2, false);
            }
            break;
        default:
            break;
        }

    }
}
