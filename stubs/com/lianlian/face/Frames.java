// Stand-in helper for the on-device detector stand-ins (com.lianlian.face is outside code).
package com.lianlian.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** NV21 frame helpers shared by the detector stand-ins. */
final class Frames {

    /** Luminance at or above this counts as a bright (card or face) pixel. */
    static final int BRIGHT = 100;

    private Frames() {
    }

    static int y(byte[] nv21, int width, int x, int y) {
        return nv21[y * width + x] & 0xFF;
    }

    /** Bounding box of the bright pixels, or null when there are too few to be an object. */
    static Rect brightBox(byte[] nv21, int width, int height) {
        int left = width, top = height, right = -1, bottom = -1, count = 0;
        for (int y = 0; y < height; y += 2) {
            for (int x = 0; x < width; x += 2) {
                if (y(nv21, width, x, y) >= BRIGHT) {
                    count++;
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        // fewer than 1% of the sampled pixels: nothing there
        if (count * 4 < width * height / 100) {
            return null;
        }
        return new Rect(left, top, right + 1, bottom + 1);
    }

    /** Mean absolute horizontal luminance step inside r: a sharpness score. */
    static float sharpness(byte[] nv21, int width, Rect r) {
        long sum = 0;
        long n = 0;
        for (int y = r.top; y < r.bottom; y++) {
            for (int x = r.left + 1; x < r.right; x++) {
                sum += Math.abs(y(nv21, width, x, y) - y(nv21, width, x - 1, y));
                n++;
            }
        }
        return n == 0 ? 0 : (float) sum / n;
    }

    static float mean(byte[] nv21, int width, Rect r) {
        long sum = 0;
        long n = 0;
        for (int y = r.top; y < r.bottom; y++) {
            for (int x = r.left; x < r.right; x++) {
                sum += y(nv21, width, x, y);
                n++;
            }
        }
        return n == 0 ? 0 : (float) sum / n;
    }

    /** Fraction of pixels at 250 or more inside r. */
    static float overExposed(byte[] nv21, int width, Rect r) {
        long over = 0;
        long n = 0;
        for (int y = r.top; y < r.bottom; y++) {
            for (int x = r.left; x < r.right; x++) {
                if (y(nv21, width, x, y) >= 250) {
                    over++;
                }
                n++;
            }
        }
        return n == 0 ? 0 : (float) over / n;
    }

    static Rect clip(Rect r, int width, int height) {
        Rect c = new Rect(Math.max(0, r.left), Math.max(0, r.top), Math.min(width, r.right), Math.min(height, r.bottom));
        return c.isEmpty() ? null : c;
    }

    /** Converts the part r of an NV21 frame to an ARGB bitmap. */
    static Bitmap toBitmap(byte[] nv21, int width, int height, Rect r, Bitmap.Config config) {
        int w = r.width();
        int h = r.height();
        int[] colors = new int[w * h];
        int frame = width * height;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int fx = r.left + x;
                int fy = r.top + y;
                int lum = nv21[fy * width + fx] & 0xFF;
                int uv = frame + (fy >> 1) * width + (fx & ~1);
                int v = 128;
                int u = 128;
                if (uv + 1 < nv21.length) {
                    v = nv21[uv] & 0xFF;
                    u = nv21[uv + 1] & 0xFF;
                }
                int red = clamp(lum + (int) (1.402f * (v - 128)));
                int green = clamp(lum - (int) (0.344f * (u - 128) + 0.714f * (v - 128)));
                int blue = clamp(lum + (int) (1.772f * (u - 128)));
                colors[y * w + x] = 0xFF000000 | (red << 16) | (green << 8) | blue;
            }
        }
        return Bitmap.createBitmap(colors, w, h, config == null ? Bitmap.Config.ARGB_8888 : config);
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }

    /** Luminance of an ARGB colour. */
    static int lum(int color) {
        return (((color >> 16) & 0xFF) * 299 + ((color >> 8) & 0xFF) * 587 + (color & 0xFF) * 114) / 1000;
    }
}
