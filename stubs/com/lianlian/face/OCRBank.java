// Stand-in for the on-device bank-card detector (com.lianlian.face is outside code).
package com.lianlian.face;

import android.graphics.Bitmap;

/** Bank card: the front only. */
public class OCRBank extends CardDetector {

    public interface OcrDetListener {
        void detSuccessScore(float brightScore, float exposure, float focusScore);

        boolean detSuccess(Bitmap bitmap, float brightScore, float exposure, float focusScore);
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
            l.detSuccess(card, info.brightScore, info.exposure, info.focusScore);
        }
        return true;
    }
}
