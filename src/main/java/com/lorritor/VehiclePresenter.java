/*
 * Binds the shared OCR flow to vehicle licences. Front and back are each sent without a portrait
 * under "vehicle", and the merged reading reaches the host under OPTION_OCR_VEHICLE.
 */
package com.lorritor;

import android.graphics.Bitmap;

import com.lorritor.api.AuthBuilder;
import com.lorritor.ui.SuperActivity;

/** The vehicle-licence presenter: front, then back unless the component is single. */
public class VehiclePresenter extends OcrPresenter {

    public interface View extends OcrPresenter.View {
    }

    public VehiclePresenter(View view, SuperActivity host) {
        super(view, host, "vehicle", AuthBuilder.OPTION_OCR_VEHICLE);
    }

    @Override
    String[] manualKeys() {
        // These keys are prefilled from the read result when the user enters the licence by hand.
        return new String[]{"plate_no", "owner"};
    }

    /** Sends the front. */
    public void uploadFront(Bitmap front) {
        upload(true, front, null);
    }

    /** Sends the back. */
    public void uploadBack(Bitmap back) {
        upload(false, back, null);
    }

    public String manualInput() {
        return manual();
    }

    public int backFailureCount() {
        return getBackFailures();
    }

    public void complete() {
        // Marks the result with success "true", then passes it to host.optionBack.
        finish();
    }

    public void destroy() {
        release();
    }
}
