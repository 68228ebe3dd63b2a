/*
 * Holds one transaction or investment record parsed from JSON by parseJson. The first eighteen
 * fields use the same keys BitfinancingModel reads. The upper-case fields, buyingTime and
 * isSuccess carry the daily income, principal, per-ten-thousand yield, expected days, total
 * profit, trade amount, purchase time and purchase status of the flow listing. Every value stays a
 * string, so callers must parse numbers and dates themselves.
 */
package com.talnotec.zhixuan.model;

import java.io.Serializable;

import org.json.JSONObject;

public class TransactionBean implements Serializable{
    public String proId;
    public String startDate;
    public String updays;
    public String userid;
    public String bitId;
    public String splitFinId;
    public String endDate;
    public String bitLimit;
    public String bitAmount;
    public String isfull;
    public String cardid;
    public String bitprofit;
    public String finId;
    public String totalMount;
    public String issplit;
    public String finname;
    public String accountid;
    public String finrate;
    // 流水加的字段
    public String DAYAMOUNT;
    public String cap;
    public String DAYRATE;
    public String DIFFDATE;
    public String TOTALPROFIT;
    public String TRADEAMOUNT;//交易金额

    public String buyingTime;
    public String isSuccess;

    /**
     * optString without a fallback returns an empty string for a missing key, so callers can test
     * these fields with isEmpty instead of checking for null.
     */
    public static TransactionBean parseJson(JSONObject js) {
        TransactionBean bean = new TransactionBean();
        bean.proId = js.optString("proId");
        bean.startDate = js.optString("startDate");
        bean.updays = js.optString("updays");
        bean.userid = js.optString("userid");
        bean.bitId = js.optString("bitId");
        bean.splitFinId = js.optString("splitFinId");
        bean.endDate = js.optString("endDate");
        bean.bitLimit = js.optString("bitLimit");
        bean.bitAmount = js.optString("bitAmount");
        bean.isfull = js.optString("isfull");
        bean.cardid = js.optString("cardid");
        bean.bitprofit = js.optString("bitprofit");
        bean.finId = js.optString("finId");
        bean.totalMount = js.optString("totalMount");
        bean.issplit = js.optString("issplit");
        bean.finname = js.optString("finname");
        bean.accountid = js.optString("accountid");
        bean.finrate = js.optString("finrate");

        // 智选理财-流水接口参数
        bean.DAYAMOUNT = js.optString("DAYAMOUNT");//当日收益
        bean.cap = js.optString("cap");//本金
        bean.DAYRATE = js.optString("DAYRATE");//万份收益
        bean.DIFFDATE = js.optString("DIFFDATE");//预计到账天数
        bean.TOTALPROFIT = js.optString("TOTALPROFIT");//累计收益
        bean.TRADEAMOUNT = js.optString("TRADEAMOUNT");//交易金额
        bean.buyingTime = js.optString("buyingTime");//购买时间
        bean.isSuccess = js.optString("isSuccess");//状态 购买中, 购买成功,购买失败

        return bean;
    }
}
