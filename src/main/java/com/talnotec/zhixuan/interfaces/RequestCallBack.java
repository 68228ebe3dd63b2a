/*
 * Receives each AsyncRequest outcome: at most one of object, array or string data, plus code,
 * message and success flag.
 */
package com.talnotec.zhixuan.interfaces;

import org.json.JSONArray;
import org.json.JSONObject;

public interface RequestCallBack {
	public void callBack(JSONObject jObject, JSONArray jArray,
			String jsonResult, int code, String msg, boolean success);
}
