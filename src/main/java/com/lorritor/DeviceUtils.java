package com.lorritor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

/** The device id the logs carry: the Android id, known once the SDK has been started. */
public class DeviceUtils {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static void init(Context c) {
        // The application context is kept, so the static field holds no activity.
        context = c.getApplicationContext();
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        if (context == null) {
            // Before init, or when the system has no id, the id is empty.
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
