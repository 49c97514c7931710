/*
 * Two log helpers: e always writes at error level, while showLog writes at info level under the
 * tag MsgUtil, and only while Log.isDebug is true.
 */
package com.torvidex.utils;

import com.torvidex.config.LogUtil;

/** Log messages of the web pages. */
public class MsgUtil {

    private static final String TAG = "MsgUtil";

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void showLog(String msg) {
        LogUtil.i(TAG, String.valueOf(msg));
    }
}
