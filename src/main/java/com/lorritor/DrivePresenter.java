/*
 * Binds the shared OCR flow to driving licences. The front is sent with a portrait, the back is
 * sent alone, both under "drive", and the result goes to the host under OPTION_OCR_DRIVE.
 */
package com.lorritor;

import android.graphics.Bitmap;

import com.lorritor.api.AuthBuilder;
import com.lorritor.component.OCRDriveComponent;
import com.lorritor.ui.SuperActivity;

/** The driving-licence presenter: front with photo, then back unless the component is single. */
public class DrivePresenter extends OcrPresenter {

    public interface View extends OcrPresenter.View {
    }

    public DrivePresenter(View view, SuperActivity host, OCRDriveComponent component) {
        super(view, host, "drive", AuthBuilder.OPTION_OCR_DRIVE);
    }

    @Override
    String[] manualKeys() {
        // Manual entry fills these from what the service has already read, and leaves them empty
        // otherwise.
        return new String[]{"name", "license_no"};
    }

    public void uploadFront(Bitmap front, Bitmap portrait) {
        upload(true, front, portrait);
    }

    public void uploadBack(Bitmap back) {
        upload(false, back, null);
    }

    public String manualInput() {
        return manual();
    }

    public int backFailureCount() {
        // Counts only failed back answers; an answer with code 900002 returns before counting.
        return getBackFailures();
    }

    public void complete() {
        finish();
    }

    public void destroy() {
        release();
    }
}
