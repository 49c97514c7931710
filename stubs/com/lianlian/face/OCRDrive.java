// Stand-in for the on-device drive-licence detector (com.lianlian.face is outside code).
package com.lianlian.face;

import android.graphics.Bitmap;

/** Drive licence: front (with its photo area) and back. */
public class OCRDrive extends CardDetector {

    public interface OcrDetListener {
        boolean detSuccess(int type, Bitmap frontBitmap, Bitmap frontFaceBitmap, float ratio, float score, float offset);

        void detSuccessScore(float ratio, float score, float offset);
    }

    private OcrDetListener listener;

    public void setOcrDetListener(OcrDetListener listener) {
        this.listener = listener;
    }

    public boolean cardDet(byte[] data, int width, int height, DetectionInfo info, float minFocus) {
        Bitmap card = detect(data, width, height, info, minFocus, 0);
        OcrDetListener l = listener;
        if (l != null) {
            l.detSuccessScore(info.brightScore, info.exposure, info.focusScore);
        }
        if (card == null) {
            return false;
        }
        if (l != null) {
            l.detSuccess(type, card, portrait(card), info.brightScore, info.exposure, info.focusScore);
        }
        return true;
    }
}
