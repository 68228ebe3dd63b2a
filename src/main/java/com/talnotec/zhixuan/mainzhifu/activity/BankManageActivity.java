/*
 * Lists the user's bound bank cards in a pull-to-refresh list. The pull-down listener fetches them
 * from u/getUserInfoByMobile, and requestCallBackCards rebuilds list, the all-false isChecks array
 * and the adapter. A footer row and the empty view both open AddBankActivity. The settings icon
 * switches to a delete mode that hides the footer and disables pulling. Confirming the dialog
 * sends u/disCreditCard for each checked card, and requestCallBack removes the card at deleteIndex
 * and restores normal mode. When comeFrom equals PAY_DETAIL, tapping a card opens
 * RepaymentConfirmActivity with that card instead.
 */
package com.talnotec.zhixuan.mainzhifu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerel.pullToRefresh.libray.PullToRefreshBase;
import com.rallerel.pullToRefresh.libray.PullToRefreshBase.Mode;
import com.rallerel.pullToRefresh.libray.PullToRefreshListView;
import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.dialogs.ConfirmDialog;
import com.talnotec.zhixuan.enums.YeMianCome;
import com.talnotec.zhixuan.interfaces.ConfirmInterface;
import com.talnotec.zhixuan.interfaces.JsonInterface;
import com.talnotec.zhixuan.interfaces.RequestCallBack;
import com.talnotec.zhixuan.mainzhifu.adapter.BankManageAdapter;
import com.talnotec.zhixuan.mainzhifu.model.BankCard;
import com.talnotec.zhixuan.system.BaseActivity;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 银行卡管理活动
 */
public class BankManageActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshBase.OnPullRefreshListener<ListView> {

    private RelativeLayout rl_add_empty_bank;
    private View view_add_bank;
    private ImageView iv_setting;
    private RelativeLayout rl_delete_cancel_bankmanage;
    private TextView tv_delete;
    private TextView tv_cancel;
    /**
     * Flipped only by the cancel button: when true, that button shows the delete/cancel bar and
     * sets it false; when false, it hides the bar and sets it true. Entering delete mode also sets
     * it false.
     */
    public boolean isShow = true;
    /**
     * 标记当前item是否被选中展示删除icon
     */
    public static boolean isVisiblecheck;
    private Intent intent;
    private BankManageAdapter adapter;
    private List<BankCard> list = new ArrayList<BankCard>();
    private LinearLayout ll_addbank;
    private ConfirmDialog dialog;
    private RelativeLayout Rl_empty_bankmanage;
    /**
     * Read once from the launching intent, defaulting to 0, and compared against YeMianCome values
     * to choose the item-click and settings-icon behaviour.
     */
    private int comeFrom = 0;
    /**
     * One flag per card, all false whenever it is rebuilt, and passed to the adapter together with
     * list, so its length follows list.size() at the last rebuild.
     */
    private boolean[] isChecks;
    /**
     * Owner name and number from the last successful fetch, copied onto every parsed card and
     * passed to AddBankActivity; both are null until a fetch succeeds.
     */
    private String idcardName;
    private String idcardNum;
    /**
     * Index of the card in the most recent delete request; requestCallBack removes list at this
     * index, so it must still point at that card when the response arrives.
     */
    private int deleteIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that its views exist if the base class runs
        // the init methods during its own creation.
        setContentView(R.layout.activity_bank_manage);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setTitle("银行卡管理");
        getLeftBtn().setOnClickListener(this);
        iv_setting = getRightSettingBtn();
        iv_setting.setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.lv_bankmanage);
        rl_delete_cancel_bankmanage = (RelativeLayout) findViewById(R.id.rl_delete_cancel_bankmanage);
        tv_delete = (TextView) findViewById(R.id.tv_delete_bankmanage);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel_bankmanage);
        tv_delete.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        // The add-card row is inflated without a parent and kept as a field because delete mode
        // removes it from the list footer and leaving that mode adds it back.
        view_add_bank = layoutInflater.inflate(R.layout.item_add_bank, null);
        ll_addbank = (LinearLayout) view_add_bank.findViewById(R.id.ll_addbank);
        ll_addbank.setOnClickListener(this);
        Rl_empty_bankmanage = (RelativeLayout) findViewById(R.id.Rl_empty_bankmanage);
        rl_add_empty_bank = (RelativeLayout) findViewById(R.id.rl_add_empty_bankmanage);
        rl_add_empty_bank.setOnClickListener(this);
        listView.setOnRefreshListener(this);

    }

    @Override
    public void initDataAfterOnCreate() {
        // 设置刷新的传递
        listView.setMode(Mode.PULL_FROM_START);
        intent = getIntent();
        comeFrom = intent.getIntExtra("comeFrom", 0);
        // Shows the refreshing state on entry. The cards themselves arrive later in
        // requestCallBackCards.
        listView.setRefreshing();
        adapter = new BankManageAdapter(mContext, null, null, imageLoader);
        // The footer is added before the adapter is attached, which happens only in
        // requestCallBackCards. Older ListView versions reject addFooterView after setAdapter.
        listView.getRefreshableView().addFooterView(view_add_bank); // 尾部添加
        // From the payment detail page the list only serves to pick a card, so the delete-mode
        // icon stays hidden.
        if (comeFrom == YeMianCome.PAY_DETAIL.getValue()) {
            iv_setting.setVisibility(View.GONE);
        } else {
            // On first entry list is normally still empty here, so the icon starts hidden.
            // Afterwards requestCallBackCards changes it only when comeFrom is MY_ASSET.
            if (list.size() == 0)
                iv_setting.setVisibility(View.GONE);
            else
                iv_setting.setVisibility(View.VISIBLE);

        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // parent.getAdapter() is the adapter the list itself uses, header and footer rows
                // included, so position and getItem refer to the same rows.
                if (comeFrom == YeMianCome.PAY_DETAIL.getValue()) {
                    BankCard item = (BankCard) parent.getAdapter().getItem(position);
                    intent = new Intent(mContext, RepaymentConfirmActivity.class);
                    intent.putExtra("bankCard", item);
                    intent.putExtra("comeFrom", YeMianCome.BANK_MANAGE.getValue());
                    Utils.toRightAnimForResult(mContext, intent);
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both add entries, this empty view and the footer row below, pass the owner name and
            // number with request code 2; onActivityResult ignores the code and refreshes either
            // way.
            case R.id.rl_add_empty_bankmanage:// 开始去添加银行卡
                intent = new Intent(this, AddBankActivity.class);
                intent.putExtra("idcardName", idcardName);
                intent.putExtra("idcardNum", idcardNum);
                Utils.toLeftAnimForResult(mContext, intent, 2);
                break;
            case R.id.tv_delete_bankmanage:// 弹出确定删除的对话框
                dialog = new ConfirmDialog(mContext,
                        confirmInterface, false);
                dialog.showDialog(R.string.delete_ok);
                break;
            case R.id.tv_cancel_bankmanage:// 取消删除bankcard
                isVisiblecheck = false;
                if (isShow == true) {
                    rl_delete_cancel_bankmanage.setVisibility(View.VISIBLE);
                    isShow = false;
                } else {
                    rl_delete_cancel_bankmanage.setVisibility(View.GONE);
                    isShow = true;
                }
                // Clears every selection, re-adds the footer and turns pull-down back on, undoing
                // what the settings click set.
                isChecks = new boolean[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    isChecks[i] = false;
                }
                listView.getRefreshableView().addFooterView(view_add_bank);
                adapter.refreshData(list, isChecks);
                listView.setMode(Mode.PULL_FROM_START);
                break;
            case R.id.ll_addbank:
                intent = new Intent(mContext, AddBankActivity.class);
                intent.putExtra("idcardName", idcardName);
                intent.putExtra("idcardNum", idcardNum);
                Utils.toLeftAnimForResult(mContext, intent, 2);
                break;
            case R.id.btn_left:
                // Asks the main screen to refresh, with data 2, before the right-slide transition.
                Intent broadIntent = new Intent(
                        "com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW");
                broadIntent.putExtra("data", 2);
                sendBroadcast(broadIntent);
                Utils.toRightAnimForResult(mContext, null);
                break;
            case R.id.iv_settings:
                // Enters delete mode: shows the delete/cancel bar, sets the static flag, drops the
                // add-card footer, calls isFirstListener(1) on the adapter and disables pulling
                // until the mode is left.
                isVisiblecheck = false;
                rl_delete_cancel_bankmanage.setVisibility(View.VISIBLE);
                isShow = false;
                //点击右上显示全选逻辑
                isVisiblecheck = true;
                listView.getRefreshableView().removeFooterView(view_add_bank);

                adapter.isFirstListener(1);
                listView.setMode(Mode.DISABLED);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every returning activity, whatever the request or result code, and puts the
        // list back in the refreshing state as on entry.
        listView.setRefreshing();
    }

    @Override
    protected void onDestroy() {
        // The flag is static, so it must be cleared here or a later instance would start with it
        // still set.
        isVisiblecheck = false;
        super.onDestroy();
    }

    RequestCallBack requestCallBackCards = new RequestCallBack() {

        @Override
        public void callBack(JSONObject jData, JSONArray jArray,
                             String jStrData, int code, String msg, boolean success) {

            // On failure list keeps its old contents. The refresh ends and the empty view is still
            // attached below.
            if (success) {
                // list is cleared only on success, so a failed fetch keeps the cards already
                // shown.
                list.clear();
                idcardName = jData.optString("idcardName");
                idcardNum = jData.optString("idcardNum");
                JSONArray cards = jData.optJSONArray("cards");
                if (null != cards && cards.length() > 0) {
                    // The parser copies the owner fields read just above onto each card, so those
                    // fields must be read before this call.
                    Utils.JSonArray(cards, records_of_page, new JsonInterface() {

                        @Override
                        public void parse(JSONObject jData, int index) {
                            BankCard bankCard = BankCard.parse(jData);
                            bankCard.idcardName = idcardName;
                            bankCard.idcardNum = idcardNum;
                            list.add(bankCard);
                        }
                    });
                }
                // A fresh all-false array sized to the new list; for example, three cards give
                // {false, false, false}.
                isChecks = new boolean[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    isChecks[i] = false;
                }
                adapter.refreshData(list, isChecks);
                rl_delete_cancel_bankmanage.setVisibility(View.GONE);
                // The adapter is attached here, after entry already added the footer, so the
                // footer stays in the list.
                listView.setAdapter(adapter);

                // Only when comeFrom is MY_ASSET does a refresh update the icon: it is shown for
                // one or more cards and hidden for none.
                if (comeFrom == YeMianCome.MY_ASSET.getValue()) {
                    if (list.size() == 0)
                        iv_setting.setVisibility(View.GONE);
                    else
                        iv_setting.setVisibility(View.VISIBLE);
                }

            }
            // These run on failure too, so the spinner always stops and the empty view is bound.
            listView.onRefreshComplete();
            listView.setEmptyView(Rl_empty_bankmanage);
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        //获取用户信息 接口数据有邦定银行卡信息cards
        params.put("mobile", Settings.getString("user_code", "", false));
        requestData("u/getUserInfoByMobile", null, requestCallBackCards);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    // 删除确认对话框的回调
    private ConfirmInterface confirmInterface = new ConfirmInterface() {

        @Override
        public void operation(boolean result) {
            if (result) {// 确定删除：
                // Walks from the last card to the first and sends one disCreditCard request for
                // each index set in the adapter's static isCheck, which must hold at least n
                // entries. Each request overwrites the shared params and deleteIndex.
                int n = list.size();
                for (int i = n - 1; i >= 0; i--) {
                    if (BankManageAdapter.isCheck[i] == true) {
                        if (i < n - 1)
                            isChecks[i] = isChecks[i + 1];
                        // 设置请求数据
                        params.put("userId", Settings.getString("uid", null, false));
                        params.put("mobile", Settings.getString("user_code", null, false));
                        params.put("cardId", list.get(i).cardId);
                        // 先发送网络请求，如果删除成功就listView移除list中的item
                        deleteIndex = i;
                        requestData("u/disCreditCard", null,
                                requestCallBack);
                    }
                }
            }
        }
    };


    /**
     * Single-method callback taking an int; the settings click passes 1 to the adapter's method of
     * the same name.
     */
    public interface isFirstCallBack {
        public void isFirstListener(int i);
    }

    // 对删除对话框回调
    RequestCallBack requestCallBack = new RequestCallBack() {
        @Override
        public void callBack(JSONObject jData, JSONArray jArray,
                             String jStrData, int code, String msg, boolean success) {

            // A successful delete removes the card at deleteIndex and leaves delete mode: the
            // footer returns, the bar hides and pull-down works again.
            if (success) {
                isVisiblecheck = false;
                list.remove(deleteIndex);
                adapter.refreshData(list, isChecks);
                listView.getRefreshableView().addFooterView(view_add_bank);
                rl_delete_cancel_bankmanage.setVisibility(View.GONE);
                listView.setMode(Mode.PULL_FROM_START);
                if (comeFrom == YeMianCome.MY_ASSET.getValue()) {
                    if (list.size() == 0)
                        iv_setting.setVisibility(View.GONE);
                    else
                        iv_setting.setVisibility(View.VISIBLE);
                }
            } else {
                // Both branches show the server message, so a 512 code looks the same to the user
                // as any other failure.
                if (code == 512) {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                } else Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        }
    };

}
