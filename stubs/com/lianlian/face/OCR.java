// Stand-in for the on-device ID-card detector (com.lianlian.face is outside code).
package com.lianlian.face;

import android.graphics.Bitmap;

/** ID card: front (with the portrait) and back. */
public class OCR extends CardDetector {

    public interface OcrDetListener {
        boolean detSuccess(int direction, Bitmap frontBitmap, Bitmap frontFaceBitmap, float contrastRatio, float reverseScore,
                float idcardScore);

        void detSuccessScore(float contrastRatio, float reverseScore, float idcardScore);
    }

    private OcrDetListener listener;

    public void setOcrDetListener(OcrDetListener listener) {
        this.listener = listener;
    }

    /** level and targetExposure: a positive targetExposure rejects a card brighter than it. */
    public boolean cardDet(byte[] data, int width, int height, DetectionInfo info, float minFocus, int level, float targetExposure) {
        Bitmap card = detect(data, width, height, info, minFocus, targetExposure);
        OcrDetListener l = listener;
        if (l != null) {
            l.detSuccessScore(info.brightScore, info.exposure, info.focusScore);
        }
        if (card == null) {
            return false;
        }
        if (l != null) {
            l.detSuccess(type, card, type == 0 ? portrait(card) : null, info.brightScore, info.exposure, info.focusScore);
        }
        return true;
    }
}
