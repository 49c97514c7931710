package com.lorritor.api;

import android.graphics.Bitmap;

/** Gets the photo taken on CameraPortraitActivity, or null when none was taken. */
public interface OnCameraPortraitCallback {
    /**
     * Check for null before using the bitmap.
     */
    void callBack(Bitmap bitmap);
}
