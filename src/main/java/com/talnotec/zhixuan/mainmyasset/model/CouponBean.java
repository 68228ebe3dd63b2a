/*
 * Holds one coupon record read from a JSON object, with every server field kept as a string. The
 * two boolean flags are not read from JSON, so they start false and parseJson never sets them.
 */
package com.talnotec.zhixuan.mainmyasset.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 优惠券的model
 */
public class CouponBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String juanId;// 券id
	public String userId;// 用户账号
	public String startdate;// 有效起始时间
	public String enddate;// 有效截止时间
	public String juanType;// 优惠券类型
	public String juanFrom;// 优惠券来源
	public String juanAccount;// 优惠券账户
	public String juanInfo;// 优惠券介绍
	public String creTime;// 创建时间
	public String isused;// 优惠券是否被使用过
	public String isdelete;// 优惠券是否删除
	public boolean isSelect;
	public boolean isOut;// 过期优惠券标志

	/**
	 * Builds a new bean on each call. optString returns an empty string for a missing key, so
	 * absent fields become "" rather than null, while isSelect and isOut stay false.
	 */
	public static CouponBean parseJson(JSONObject json) {
		CouponBean couponBean = new CouponBean();
		couponBean.juanId = json.optString("juanId");
		couponBean.userId = json.optString("userId");
		couponBean.startdate = json.optString("startdate");
		couponBean.enddate = json.optString("enddate");
		couponBean.juanType = json.optString("juanType");
		couponBean.juanFrom = json.optString("juanFrom");
		couponBean.juanAccount = json.optString("juanAccount");
		couponBean.juanInfo = json.optString("juanInfo");
		couponBean.creTime = json.optString("creTime");
		couponBean.isused = json.optString("isused");
		couponBean.isdelete = json.optString("isdelete");
		return couponBean;
	}

}
