// Stand-in for the on-device vehicle-licence detector (com.lianlian.face is outside code).
package com.lianlian.face;

/** Vehicle licence: front (with its photo area) and back, found as the drive licence is. */
public class OCRVehicle extends OCRDrive {

    public interface OcrDetListener extends OCRDrive.OcrDetListener {
    }

    public void setOcrDetListener(OcrDetListener listener) {
        super.setOcrDetListener(listener);
    }
}
