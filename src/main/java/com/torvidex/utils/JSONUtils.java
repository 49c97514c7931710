/*
 * Pretty-prints a JSON string for the debug log and falls back to the raw text.
 */
package com.torvidex.utils;

import com.torvidex.config.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 日志输出
 */
public class JSONUtils {

    public static void printJson(String json) {
        String message;
        try {
            String trimmed = json.trim();
            // Objects and arrays are re-serialised with four-space indents; anything else, or text
            // that fails to parse, is logged unchanged under the tag json.
            if (trimmed.startsWith("{")) {
                message = new JSONObject(trimmed).toString(4);
            } else if (trimmed.startsWith("[")) {
                message = new JSONArray(trimmed).toString(4);
            } else {
                message = json;
            }
        } catch (JSONException e) {
            message = json;
        }
        LogUtil.i("json", message);
    }
}
