package com.lorritor;

import android.graphics.Bitmap;

import com.lorritor.api.AuthBuilder;
import com.lorritor.ui.SuperActivity;

/** The vehicle-licence presenter: front, then back unless the component is single. */
public class i extends OcrPresenter {

    public interface a extends OcrPresenter.View {
    }

    public i(a view, SuperActivity host) {
        super(view, host, "vehicle", AuthBuilder.OPTION_OCR_VEHICLE);
    }

    @Override
    String[] manualKeys() {
        return new String[]{"plate_no", "owner"};
    }

    /** Sends the front. */
    public void a(Bitmap front) {
        upload(true, front, null);
    }

    /** Sends the back. */
    public void b(Bitmap back) {
        upload(false, back, null);
    }

    public String c() {
        return manual();
    }

    public int d() {
        return getBackFailures();
    }

    public void e() {
        finish();
    }

    public void f() {
        release();
    }
}
