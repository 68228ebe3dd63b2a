/*
 * Holds one message parsed from a JSON object; parseJson fills every field, and the getters return
 * them unchanged.
 */
package com.talnotec.zhixuan.model;

import org.json.JSONObject;

/**
 * 消息
 */
public class MessageBean {
	private int mId;
	private String createTime;// 时间（毫秒数）
	private String content;
	private String mType;// 0:系统消息；1：活动消息

	public void parseJson(JSONObject json) {
		// optInt and optString do not throw: a missing mId becomes 0 and a missing string field
		// becomes an empty string.
		mId = json.optInt("mId");
		createTime = json.optString("createTime");
		content = json.optString("content");
		mType = json.optString("mType");
	}

	public int getmId() {
		return mId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getContent() {
		return content;
	}

	public String getmType() {
		return mType;
	}
}
