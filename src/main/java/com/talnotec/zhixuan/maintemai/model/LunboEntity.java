/*
 * Holds one advertisement entry parsed from a JSON object, with every field, width and height
 * included, kept as a string.
 */
package com.talnotec.zhixuan.maintemai.model;

import java.io.Serializable;

import org.json.JSONObject;

public class LunboEntity implements Serializable {
	
	private static final long serialVersionUID = 6177404148443902623L;
	
	public String advid;
	
	public String advurl;
	
	public String advname;
	
	public String width;
	
	public String height;
	
	public String memo;
	
	public String cretime;
	
	public String linkurl;
	
	
	
	public static LunboEntity parserInfo(JSONObject jData){
		LunboEntity info = new LunboEntity();
		
		// Absent keys read as "", except width and height, which read as "0", so no field is left
		// null.
		info.advid = jData.optString("advid");
		info.advurl = jData.optString("advurl","");
		info.advname = jData.optString("advname");
		info.width = jData.optString("width", "0");//宽度
		info.height = jData.optString("height", "0"); //高度
		info.memo = jData.optString("memo","");//描述
		info.cretime =jData.optString("cretime");
		info.linkurl =jData.optString("linkurl","");//跳转url
		
		return info;
	}

}
