/*
 * Base for response parsers: it holds code and message and requires a formJson parse step.
 */
package com.torvidex.bean;

import org.json.JSONException;

public abstract class FromJSONRes {

	// 响应结果以响应码的形式返回
	public String code;
	public String message;

	public abstract void formJson(String json) throws JSONException;

}
