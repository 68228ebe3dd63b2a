/*
 * Holds one investment record built by parserInfo, which copies eighteen JSON keys one-to-one into
 * public String fields. Every read passes an explicit empty-string fallback, so no field it fills
 * is null when a key is absent. Amounts, rates, day counts and dates stay as text, so any
 * arithmetic needs the caller to parse them first.
 */
package com.talnotec.zhixuan.model;

import java.io.Serializable;

import org.json.JSONObject;

public class BitfinancingModel implements Serializable {
	/**
	 * Fixed serialization id; changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 2249856454880286933L;
	public String proId;//产品id
     public String startDate;
     public String updays;
     public String userid;
     public String bitId;//标的ID
     public String splitFinId;//子投资ID
     public String endDate;//到期日期
     public String bitLimit;//限额
     public String bitAmount;//预约金额
     public String isfull;//是否满标
     public String cardid;//银行卡ID
     public String bitprofit;//预期收益
     public String finId;//投资品种ID
     public String totalMount;//总资金
     public String issplit;//是否可拆分（0-否，1-是）
     public String finname;//名称
     public String accountid;//零钱包账户
     public String finrate;//利率
	
	public static BitfinancingModel parserInfo(JSONObject jdata) {
		BitfinancingModel bitfinancingModel = new BitfinancingModel();
		
		// Each key is read with a "" fallback. A record missing only some keys still yields an
		// object, with the missing fields empty.
		bitfinancingModel.proId=jdata.optString("proId","");
		bitfinancingModel.startDate=jdata.optString("startDate","");
		bitfinancingModel.updays=jdata.optString("updays","");
		bitfinancingModel.userid=jdata.optString("userid","");
		bitfinancingModel.bitId=jdata.optString("bitId","");
		bitfinancingModel.splitFinId=jdata.optString("splitFinId","");
		bitfinancingModel.endDate=jdata.optString("endDate","");
		bitfinancingModel.bitLimit=jdata.optString("bitLimit","");
		bitfinancingModel.bitAmount=jdata.optString("bitAmount","");
		bitfinancingModel.isfull=jdata.optString("isfull","");
		// The key is lower-case "cardid"; a server key spelled with other casing would not match
		// and leaves this field empty.
		bitfinancingModel.cardid=jdata.optString("cardid","");
		bitfinancingModel.bitprofit=jdata.optString("bitprofit","");
		bitfinancingModel.finId=jdata.optString("finId","");
		bitfinancingModel.totalMount=jdata.optString("totalMount","");
		bitfinancingModel.issplit=jdata.optString("issplit","");
		bitfinancingModel.finname=jdata.optString("finname","");
		bitfinancingModel.accountid=jdata.optString("accountid","");
		bitfinancingModel.finrate=jdata.optString("finrate","");
		
		return bitfinancingModel;
	}
}
