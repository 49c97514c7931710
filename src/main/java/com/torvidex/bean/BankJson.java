/*
 * Splits an ampersand-separated key=value string into a map, as a subclass of the response base
 * class.
 */
package com.torvidex.bean;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class BankJson extends FromJSONRes {

	public String data;
	public Context mContext;
	public String res;

	public Map<String, String> paramMap=new HashMap<String, String>();

	// 将 res 中以 & 分隔的 key=value 解析到 paramMap
	public void formJson(String result) {
		String[] listStr = res.split("&");
		for (int y = 0; y < listStr.length; y++) {
			// Limit 2 keeps any later '=' in the value, so "a=b=c" gives key "a" and value "b=c".
			String[] sta = listStr[y].split("=", 2);
			paramMap.put(sta[0].trim(), sta[1].trim());
			paramMap.put(sta[0].trim(), sta[1].trim());
		}
	}
}
