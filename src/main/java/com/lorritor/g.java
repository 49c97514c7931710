package com.lorritor;

import android.graphics.Bitmap;

import com.lorritor.api.AuthBuilder;
import com.lorritor.ui.SuperActivity;

/** The bank-card presenter: the front only. */
public class g extends OcrPresenter {

    public interface a extends OcrPresenter.View {
    }

    public g(a view, SuperActivity host) {
        super(view, host, "bank", AuthBuilder.OPTION_OCR_BANK);
    }

    @Override
    String[] manualKeys() {
        return new String[]{"bank_card_no", "bank_name"};
    }

    /** Sends the card. */
    public void a(Bitmap card) {
        upload(true, card, null);
    }

    public String c() {
        return manual();
    }

    public int d() {
        return getBackFailures();
    }

    /** Hands the result to the host. */
    public void e() {
        finish();
    }

    public void f() {
        release();
    }
}
