/*
 * Gathers the device id, build brand, model, OS release, API level and screen size into one JSON
 * object, held by a single enum instance.
 */
package com.lorritor.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.lorritor.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** The device fingerprint sent with the liveness uploads. */
public enum DeviceUtil {
    INSTANCE;

    public JSONObject putParams(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("device_id", DeviceUtils.getDeviceId());
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("sdk_int", Build.VERSION.SDK_INT);
            // Without a context the screen entry is left out; with one, a 1080 by 1920 display
            // gives "1080x1920".
            if (context != null) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                json.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
            }
        } catch (JSONException e) {
            // A JSONException is only printed, so the object comes back with whatever was put
            // before it.
            e.printStackTrace();
        }
        return json;
    }
}
