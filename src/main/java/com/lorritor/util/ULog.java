/*
 * Writes info and error messages to the Android log under a fixed tag or a given one;
 * String.valueOf turns a null message into "null".
 */
package com.lorritor.util;

import android.util.Log;

public class ULog {
    private static final String TAG = "lorritor";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
