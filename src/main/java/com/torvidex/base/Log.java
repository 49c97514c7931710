/*
 * Logs at error level through android.util.Log, only while isDebug is true; isDebug starts false.
 */
package com.torvidex.base;

public class Log {

    public static boolean isDebug;

    public static void log(String logTag, String message) {
        if (isDebug) android.util.Log.e(logTag, message);
    }

    public static void log(String message) {
        if (isDebug) android.util.Log.e("打印数值：", message);
    }
}
