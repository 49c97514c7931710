/*
 * Camera opening, bitmap encoding and preference access; every preference read and write goes
 * through the one private preferences file named by PREFS.
 */
package com.lorritor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;

public class Utils {

    private static final String PREFS = "lorritor_sdk";

    /**
     * Opens the first front (faceCameraFirst) or back camera and fills info with it; falls back to
     * camera 0. Returns null when there is no camera or it cannot be opened.
     */
    public static Camera openCamera(boolean faceCameraFirst, Camera.CameraInfo info) {
        int facing = faceCameraFirst ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int count = Camera.getNumberOfCameras();
        try {
            // Scans cameras in index order and opens the first whose facing matches; getCameraInfo
            // overwrites info on each pass, so it ends up describing the camera returned.
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    return Camera.open(i);
                }
            }
            // With no match, camera 0 is opened whichever way it faces and info is refilled for
            // it; the count check keeps getCameraInfo from being asked about a camera that is not
            // there.
            if (count > 0) {
                Camera.getCameraInfo(0, info);
            }
            return Camera.open(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        return BitmapUtil.bitmap2Bytes(bitmap);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getSharedPref(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * SharedPreferences throws ClassCastException when a key saved with another type is read, so
     * each key must be read with the type it was saved as.
     */
    public static long getSharedPref(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void saveSharedPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveSharedPref(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void saveSharedPref(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }
}
