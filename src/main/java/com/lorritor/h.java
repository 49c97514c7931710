package com.lorritor;

import android.graphics.Bitmap;

import com.lorritor.api.AuthBuilder;
import com.lorritor.component.OCRDriveComponent;
import com.lorritor.ui.SuperActivity;

/** The driving-licence presenter: front with photo, then back unless the component is single. */
public class h extends OcrPresenter {

    public interface a extends OcrPresenter.View {
    }

    public h(a view, SuperActivity host, OCRDriveComponent component) {
        super(view, host, "drive", AuthBuilder.OPTION_OCR_DRIVE);
    }

    @Override
    String[] manualKeys() {
        return new String[]{"name", "license_no"};
    }

    public void a(Bitmap front, Bitmap portrait) {
        upload(true, front, portrait);
    }

    public void a(Bitmap back) {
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
