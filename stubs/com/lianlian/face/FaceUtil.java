// Stand-in for the on-device face finder (com.lianlian.face is outside code).
package com.lianlian.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

/** Finds a face in a still picture: the bright area inside the part of the picture given. */
public class FaceUtil {

    public static void init(Context context) {
    }

    public static Bitmap findFaceInBitmap1(Bitmap bitmap, Rect rect) {
        return findFaceInBitmap1(bitmap, 0, rect);
    }

    /** The picture is turned by degree first; null when no face is found in rect. */
    public static Bitmap findFaceInBitmap1(Bitmap bitmap, int degree, Rect rect) {
        if (bitmap == null || rect == null) {
            return null;
        }
        Bitmap source = bitmap;
        if (degree % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            source = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        Rect r = new Rect(Math.max(0, rect.left), Math.max(0, rect.top), Math.min(source.getWidth(), rect.right),
                Math.min(source.getHeight(), rect.bottom));
        if (r.isEmpty()) {
            return null;
        }
        int[] pixels = new int[r.width() * r.height()];
        source.getPixels(pixels, 0, r.width(), r.left, r.top, r.width(), r.height());
        int left = r.width(), top = r.height(), right = -1, bottom = -1, count = 0;
        for (int y = 0; y < r.height(); y++) {
            for (int x = 0; x < r.width(); x++) {
                if (Frames.lum(pixels[y * r.width() + x]) >= Frames.BRIGHT) {
                    count++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (count < pixels.length / 100 || bottom - top + 1 < r.height() / 5) {
            return null;
        }
        return Bitmap.createBitmap(source, r.left + left, r.top + top, right - left + 1, bottom - top + 1);
    }
}
