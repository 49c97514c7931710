package com.torvidex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed app's version, as the version check and the settings page show it.
 */
public class StringUtils {

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The version name, e.g. "1.0", or "" when it can't be read. */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The version code that the server's "version" is compared with. */
    public static int getVersion(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 when the package info can't be read. versionCode is deprecated from API 28 in favour
        // of getLongVersionCode.
        return info == null ? 0 : info.versionCode;
    }
}
