/*
 * Shows toasts: show, info and success all use the short duration and behave the same, while
 * warning stays on screen for the long duration.
 */
package com.torvidex.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ToastUtils {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void info(Context context, String msg) {
        show(context, msg);
    }

    public static void success(Context context, String msg) {
        show(context, msg);
    }

    public static void warning(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
