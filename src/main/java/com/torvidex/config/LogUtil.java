/*
 * Writes info-level log lines only while Log.isDebug is true, and otherwise does nothing.
 */
package com.torvidex.config;

import com.torvidex.base.Log;

/**
 * 日志输出，随 Log.isDebug 开关
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        if (Log.isDebug) android.util.Log.i(tag, String.valueOf(msg));
    }
}
