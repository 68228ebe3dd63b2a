/*
 * Hands a parsed JSON object and its result code to the implementer.
 */
package com.talnotec.zhixuan.interfaces;

import org.json.JSONObject;

public interface JsonInterface {
	void parse(JSONObject obj, int resultCode);
}
