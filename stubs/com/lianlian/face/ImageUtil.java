// Stand-in for the on-device face detector's image helpers (com.lianlian.face is outside code).
package com.lianlian.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /** Crops rect out of an NV21 frame when its sharpness reaches minScore; out.score is 0 otherwise. */
    public static void byte2BitmapByCheck(LLBitmap out, byte[] data, int width, int height, Rect rect, float minScore,
            Bitmap.Config config) {
        out.score = 0;
        out.bitmap = null;
        if (data == null || rect == null) {
            return;
        }
        Rect r = Frames.clip(rect, width, height);
        if (r == null) {
            return;
        }
        float score = Frames.sharpness(data, width, r);
        if (score < minScore || score == 0) {
            return;
        }
        out.bitmap = Frames.toBitmap(data, width, height, r, config);
        out.score = score;
    }

    public static Bitmap byte2Bitmap(byte[] data, int width, int height) {
        return Frames.toBitmap(data, width, height, new Rect(0, 0, width, height), Bitmap.Config.ARGB_8888);
    }

    public static void saveBitmap(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * How alike the picture and the face in the frame are, 0..1: one minus the mean difference of
     * their 8x8 luminance grids.
     */
    public static float detectSame(Bitmap bitmap, byte[] data, int width, int height) {
        if (bitmap == null || data == null) {
            return 0;
        }
        Rect box = Frames.brightBox(data, width, height);
        if (box == null) {
            return 0;
        }
        float[] frameGrid = FaceAr.grid(data, width, box);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        float diff = 0;
        for (int gy = 0; gy < 8; gy++) {
            for (int gx = 0; gx < 8; gx++) {
                long sum = 0;
                int n = 0;
                for (int y = h * gy / 8; y < h * (gy + 1) / 8; y++) {
                    for (int x = w * gx / 8; x < w * (gx + 1) / 8; x++) {
                        sum += Frames.lum(pixels[y * w + x]);
                        n++;
                    }
                }
                diff += Math.abs((n == 0 ? 0 : (float) sum / n) - frameGrid[gy * 8 + gx]);
            }
        }
        return 1f - diff / 64f / 255f;
    }
}
