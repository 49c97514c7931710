/*
 * Encodes a bitmap into an in-memory JPEG at quality 90 and returns the bytes, leaving the bitmap
 * as it was.
 */
package com.lorritor.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /** The bitmap as JPEG bytes, quality 90. */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
