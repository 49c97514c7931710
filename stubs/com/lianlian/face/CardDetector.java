// Stand-in for the on-device card detector (com.lianlian.face is outside code).
package com.lianlian.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * The detection the card stand-ins share: the card is the bright area of the frame; its edges count
 * as found when they lie inside the frame, it is sharp enough when its mean luminance step reaches
 * the focus threshold, and an accepted card is cropped out of the frame. The whole frame is looked
 * at; the region of interest is kept but not used.
 */
abstract class CardDetector {

    protected int type;
    protected final Rect roi = new Rect();

    public void init(Context context) {
    }

    public void release() {
    }

    /** 0 front, 1 back. */
    public void setType(int type) {
        this.type = type;
    }

    public void setRoi(int left, int top, int right, int bottom) {
        roi.set(left, top, right, bottom);
    }

    /** The guide box, in view pixels, that the card should fill: a card-shaped box near the top. */
    public void getFrame(int viewHeight, int viewWidth, int previewWidth, int previewHeight, int orientation, Rect out) {
        int width = viewWidth * 85 / 100;
        int height = width * 54 / 86;
        int left = (viewWidth - width) / 2;
        int top = viewHeight * 15 / 100;
        out.set(left, top, left + width, top + height);
    }

    /**
     * Fills info from the frame and returns the card crop when the card is accepted, else null.
     * Accepted: four edges inside the frame, normal light, sharp enough, not over-exposed beyond
     * maxExposure (0 for no limit).
     */
    protected Bitmap detect(byte[] data, int width, int height, DetectionInfo info, float minFocus, float maxExposure) {
        info.leftEdge = info.topEdge = info.rightEdge = info.bottomEdge = false;
        info.cardType = type;
        info.isHasFront = type == 0;
        info.isHasBack = type == 1;
        if (data == null || data.length < width * height) {
            return null;
        }
        Rect box = Frames.brightBox(data, width, height);
        if (box == null || box.width() < width * 2 / 5 || box.height() < height * 2 / 5) {
            Rect all = new Rect(0, 0, width, height);
            info.brightScore = Frames.mean(data, width, all);
            info.lightType = info.brightScore < 40 ? -1 : 1;
            info.isNeedFocus = false;
            return null;
        }
        info.leftEdge = box.left > 2;
        info.topEdge = box.top > 2;
        info.rightEdge = box.right < width - 2;
        info.bottomEdge = box.bottom < height - 2;
        info.brightScore = Frames.mean(data, width, box);
        info.focusScore = Frames.sharpness(data, width, box);
        info.exposure = Frames.overExposed(data, width, box);
        info.lightType = info.brightScore < 60 ? -1 : 1;
        info.isNeedFocus = info.focusScore < minFocus;
        if (!info.detected() || info.isNeedFocus || info.lightType != 1
                || (maxExposure > 0 && info.exposure > maxExposure)) {
            return null;
        }
        return Frames.toBitmap(data, width, height, box, Bitmap.Config.ARGB_8888);
    }

    /** The portrait area of a card crop: its right third. */
    protected static Bitmap portrait(Bitmap card) {
        int w = card.getWidth();
        return Bitmap.createBitmap(card, w * 2 / 3, 0, w - w * 2 / 3, card.getHeight());
    }
}
