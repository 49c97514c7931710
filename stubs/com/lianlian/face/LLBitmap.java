// Stand-in for the on-device face detector's scored image (com.lianlian.face is outside code).
package com.lianlian.face;

import android.graphics.Bitmap;

public class LLBitmap {
    public Bitmap bitmap;
    /** Sharpness of the image; 0 when it did not reach the threshold asked for. */
    public float score;
}
