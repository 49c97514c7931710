/*
 * Binds the shared OCR flow to bank cards. Only the front is sent, under the "bank" path, and the
 * result reaches the host under OPTION_OCR_BANK. Manual entry offers the card number and the bank
 * name.
 */
package com.lorritor;

import android.graphics.Bitmap;

import com.lorritor.api.AuthBuilder;
import com.lorritor.ui.SuperActivity;

/** The bank-card presenter: the front only. */
public class BankPresenter extends OcrPresenter {

    public interface View extends OcrPresenter.View {
    }

    public BankPresenter(View view, SuperActivity host) {
        super(view, host, "bank", AuthBuilder.OPTION_OCR_BANK);
    }

    @Override
    String[] manualKeys() {
        return new String[]{"bank_card_no", "bank_name"};
    }

    /** Sends the card. */
    public void uploadFront(Bitmap card) {
        // Ignored while another upload is running; no portrait is sent with the card.
        upload(true, card, null);
    }

    public String manualInput() {
        return manual();
    }

    public int backFailureCount() {
        return getBackFailures();
    }

    /** Hands the result to the host. */
    public void complete() {
        finish();
    }

    public void destroy() {
        release();
    }
}
