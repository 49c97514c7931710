/*
 * Logs error messages under one fixed tag; null becomes "null".
 */
package com.lorritor.util;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "lorritor";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
