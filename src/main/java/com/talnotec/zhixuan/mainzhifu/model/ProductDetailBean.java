package com.talnotec.zhixuan.mainzhifu.model;

import java.util.List;

import org.json.JSONObject;

/**
 * 购买产品的详情bean
 */
public class ProductDetailBean {
    public String proId; // 产品ID
    public String finId; // 投资品种ID
    public String proName; // 产品名称
    public String finRate; // 产品利率
    public String startDate; // 起息日期
    public String endDate; // 到期日期
    public Long lastDateLong; // 到期日期时间戳
    public String totalMount; // 总资金
    public String upedMount; // 已认购资金
    public String lateMountPresent; // 剩余金额百分比
    public String totalPre; // 总百分比
    public String soldPre; // 已售百分比
    public String upedbuyer; // 已投标数
    public String isdelete; // 是否删除 0-否,1-是
    public String isfull; // 是否满标 0-否,1-是
    public String idout; // 是否退出 0-否,1-是
    public String iste; // 是否是新手标 0或空-否,1-是
    public List financingPicList; // 项目详情
    /**
     * Absent string keys become empty strings, except lateMountPresent, which falls back to "0".
     * financingPicList is not set here and stays null.
     */
    public static ProductDetailBean parserInfo(JSONObject jInfo){
        ProductDetailBean detailInfo = new ProductDetailBean();
        detailInfo.proId = jInfo.optString("proId"); // 产品ID
        detailInfo.finId = jInfo.optString("finId"); // 投资品种ID
        detailInfo.proName = jInfo.optString("proName"); // 产品名称
        detailInfo.finRate = jInfo.optString("finRate"); // 产品利率
        detailInfo.startDate = jInfo.optString("startDate"); // 起息日期
        detailInfo.endDate = jInfo.optString("endDate"); // 到期日期
        // optLong gives 0 when the key is absent or not a number, so after parsing this boxed
        // field is never null.
        detailInfo.lastDateLong = jInfo.optLong("lastDateLong"); // 到期日期时间戳
        detailInfo.totalMount = jInfo.optString("totalMount"); // 总资金
        detailInfo.upedMount = jInfo.optString("upedMount"); // 已认购资金
        // This is the only field with a non-empty fallback. Code that treats "" as missing will
        // not see that case here.
        detailInfo.lateMountPresent = jInfo.optString("lateMountPresent", "0"); // 剩余金额百分比
        detailInfo.soldPre = jInfo.optString("soldPre"); // 已售百分比
        detailInfo.totalPre = jInfo.optString("totalPre"); // 总百分比
        detailInfo.upedbuyer = jInfo.optString("upedbuyer"); // 已投标数
        detailInfo.isdelete = jInfo.optString("isdelete"); // 是否删除 0-否,1-是
        detailInfo.isfull = jInfo.optString("isfull"); // 是否满标 0-否,1-是
        detailInfo.idout = jInfo.optString("idout"); // 是否退出 0-否,1-是
        detailInfo.iste = jInfo.optString("iste"); // 是否是新手标 0或空-否,1-是

        return detailInfo;
    }
}
