/*
 * Lists app screens, each with a Chinese display text and a distinct integer code from 0 to 27.
 * getType maps a code back to its constant, and getList turns all constants into text-value pairs;
 * for example, MyAssetFragment sends MY_ASSET's code 2 as the comeFrom extra.
 */
package com.talnotec.zhixuan.enums;

import com.talnotec.zhixuan.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

public enum YeMianCome {
    TE_MAI_RECOMMEND("特卖推荐", 0), LI_CAI_PRODUCT("产品列表", 1),
    MY_ASSET("我的资产", 2), SETTINGS("设置页面", 3), PRODUCT_DETAIL("产品详情", 4),
    LOGIN("登录", 5), UPDATE_PWD("修改手势密码", 6), PWD_SWITCH_OFF("打开手势密码", 7),
    PWD_SWITCH_NO("关闭手势密码", 8), ZHUCE("注册", 9), SUOPING("锁屏", 10),
    FORGET_PWD("忘记手势密码", 11), NOT_SET_PWD("暂不设置手势密码", 12),PRODUCT_INTRODUCE("项目介绍",13),
    GONGYINGSHANG("关于供应商", 14), ZICHAN_SAFE("资产安全体系", 15),GONGSI_JIESHAO("公司介绍",16),
    FUYOU_LOADING("富友过渡页",17),REGIST_XIEYI("注册协议",18),PAY_XIEYI("支付协议",19),LICAI_DAREN("理财达人",20),
    PAY_DETAIL("支付确认页面",21),MESSAGE_CENTER("消息中心",22),BANK_MANAGE("银行里卡管理页面",23),
    REVISE_PASSWORD("修改密码",24),
    MYASSET_LOGIN("从列表中点击我的资产",25),LUNBO_H5("首页轮播图点击详情",26),
    MAKE_MIN("最小化App",27);
    private String text;
    private int value;

    private YeMianCome(String name, int value) {
        text = name;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    /**
     * Scans the constants in declaration order and returns the one whose code matches, so
     * getType(4) gives PRODUCT_DETAIL; any code outside 0 to 27 returns null, which callers must
     * check for.
     */
    public static YeMianCome getType(int value) {
        YeMianCome[] list = YeMianCome.values();
        if (list != null) {
            for (YeMianCome obj : list) {
                if (obj.getValue() == value) {
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call, with one pair per constant in declaration order.
     */
    public static List<TextValueObj> getList() {
        List<TextValueObj> list = new ArrayList<TextValueObj>();
        for (YeMianCome obj : YeMianCome.values()) {
            list.add(new TextValueObj(obj.getText(), obj.getValue()));
        }
        return list;
    }
}
