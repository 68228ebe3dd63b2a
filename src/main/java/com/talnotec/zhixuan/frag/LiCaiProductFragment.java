/*
 * Hosts two product-list child fragments in a ViewPager under two title tabs. Tab clicks and a
 * refresh broadcast move the pager, while indexInterface, handed to Utils.addChangeListener,
 * records which child is on screen so refreshView can forward to it. Views are bound in
 * initViewAfterOnCreate; initDataAfterOnCreate then registers the receiver, builds the children
 * and selects page 0, and onDetach unregisters the receiver.
 */
package com.talnotec.zhixuan.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talnotec.zhixuan.R;
import com.talnotec.zhixuan.adapter.FragPagerAdapter;
import com.talnotec.zhixuan.interfaces.IndexInterface;
import com.talnotec.zhixuan.mainlicai.frag.LongDateSellFragment;
import com.talnotec.zhixuan.mainlicai.frag.NoDateSellFragment;
import com.talnotec.zhixuan.system.BaseFragment;
import com.talnotec.zhixuan.utils.Settings;
import com.talnotec.zhixuan.utils.Utils;

public class LiCaiProductFragment extends BaseFragment implements View.OnClickListener {
    private NoDateSellFragment noDateSellFrag;
    private LongDateSellFragment longDateSellFrag;
    private BaseFragment lastFragment;
    private TextView tv_no_data_sell, tv_long_data_sell;
    private ViewPager viewpager_fragment_credit_detail;
    /**
     * Index 0 maps to the no-date list and any other index to the long-date list, matching the
     * adapter's array order.
     */
    private IndexInterface indexInterface = new IndexInterface() {

        @Override
        public void callback(int index) {
            if (index == 0) {
                lastFragment = noDateSellFrag;
            } else {
                lastFragment = longDateSellFrag;
            }

        }
    };
    /**
     * Reads the target page from the dataPage extra, defaulting to 0; MyAssetFragment listens for
     * the same action but reads a data extra instead.
     */
    private BroadcastReceiver receiverPage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW")) {
                int page = intent.getIntExtra("dataPage", 0);
                viewpager_fragment_credit_detail.setCurrentItem(page);
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContenLayout(R.layout.fragment_licai_product);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initViewAfterOnCreate() {
        tv_no_data_sell = (TextView) contentView.findViewById(R.id.tv_title1);
        tv_long_data_sell = (TextView) contentView.findViewById(R.id.tv_title2);
        viewpager_fragment_credit_detail = (ViewPager) contentView
                .findViewById(R.id.viewpager_fragment_credit_detail);
        tv_no_data_sell.setOnClickListener(this);
        tv_long_data_sell.setOnClickListener(this);
        setTitle("产品列表");
    }

    @Override
    public void initDataAfterOnCreate() {
        mActivity.registerReceiver(receiverPage, new IntentFilter(
                "com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW"));
        // Stored in the inherited screen_width field, with 720 used when nothing was saved.
        screen_width = Settings.getInt("screen_width", 720, true);
        Utils.addChangeListener(viewpager_fragment_credit_detail, indexInterface, tv_no_data_sell,
                tv_long_data_sell);
        noDateSellFrag = new NoDateSellFragment();
        longDateSellFrag = new LongDateSellFragment();

        // The array order fixes the page indexes: 0 is the no-date list and 1 is the long-date
        // list, and both onClick and indexInterface rely on this.
        viewpager_fragment_credit_detail.setAdapter(new FragPagerAdapter(getFragmentManager(),
                new BaseFragment[] { noDateSellFrag, longDateSellFrag }));
        // A limit of 4 exceeds the two pages, so both children stay attached whichever page is
        // shown.
        viewpager_fragment_credit_detail.setOffscreenPageLimit(4);
        viewpager_fragment_credit_detail.setCurrentItem(0);
        // Set directly so refreshView has a target before any page change reaches indexInterface;
        // the first tab is marked selected to match page 0.
        lastFragment = noDateSellFrag;
        tv_no_data_sell.setSelected(true);
    }

    @Override
    public boolean refreshView() {
        // Forwards to whichever child indexInterface last recorded; lastFragment is null until
        // initDataAfterOnCreate has run.
        return lastFragment.refreshView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_title1:
            viewpager_fragment_credit_detail.setCurrentItem(0);
            break;
        case R.id.tv_title2:
            viewpager_fragment_credit_detail.setCurrentItem(1);
            break;
        default:
            break;
        }

    }

    @Override
    public void onDetach() {
        // Pairs with the registration in initDataAfterOnCreate.
        mActivity.unregisterReceiver(receiverPage);
        super.onDetach();
    }
}
