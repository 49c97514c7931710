/*
 * Accumulates key/value pairs into a JSONObject together with the target URL, so HttpRequester can
 * serialize them and post to that URL. Each put overload increments size before storing, so size
 * counts calls, not distinct keys: putting the same key twice keeps the second value but counts 2.
 * The no-argument constructor leaves url null.
 */
package com.torvidex.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:创建json
 */

public class JsonCreator {

    private JSONObject json = null;
    private String url;
    /**
     * Number of put calls, used by HttpRequester only for logging.
     */
    private int size = 0;

    public JsonCreator() {
        json = new JSONObject();
    }

    public JsonCreator(String url) {
        this.url = url;
        json = new JSONObject();
    }

    public void put(String key, String value) {
        // Incremented before the put, so a put that throws is still counted.
        size++;
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, int value) {
        size++;
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The float widens to double; NaN or infinity makes JSONObject throw, which is logged and the
     * pair skipped.
     */
    public void put(String key, float value) {
        size++;
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, long value) {
        size++;
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

      public void put(String key, double value) {
        size++;
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, boolean value) {
        size++;
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //嵌套
    public void put(String key, JSONObject value) {
        // The nested object is stored by reference, so later changes to it show up in toJson.
        size++;
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int size() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public String toJson() {  //转为json串
        // Produces the compact string that HttpRequester encrypts.
        return json.toString();
    }

}
