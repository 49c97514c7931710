// Stand-in for the on-device card detector's result holder (com.lianlian.face is outside code).
package com.lianlian.face;

import android.graphics.Bitmap;

/**
 * What one detection pass found in a frame: which card edges lie inside the frame, light and focus
 * scores, and the crops taken when the card was accepted.
 */
public class DetectionInfo {
    public boolean leftEdge;
    public boolean topEdge;
    public boolean rightEdge;
    public boolean bottomEdge;

    public boolean isHasFront;
    public boolean isHasBack;

    /** 0 front, 1 back: the side the detector was asked for. */
    public int cardType;

    /** Fraction of over-exposed pixels on the card, 0..1. */
    public float exposure;
    /** Mean luminance gradient on the card; higher is sharper. */
    public float focusScore;
    /** Mean luminance on the card, 0..255. */
    public float brightScore;
    /** 1 normal light, -1 too dark, 2 too bright. */
    public int lightType;
    public boolean isNeedFocus;

    public Bitmap frontBitmap;
    public Bitmap backBitmap;
    public Bitmap frontFaceBitmap;

    /** True when all four edges are inside the frame. */
    public boolean detected() {
        return leftEdge && topEdge && rightEdge && bottomEdge;
    }
}
