package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

/** The bank-card OCR step: the card's front. */
public class OCRBankComponent implements Parcelable {

    /** Whether the step offers a photo taken by hand and entering the card by hand. */
    private boolean manualOCR;

    /**
     * Package-private, so only this package makes one. manualOCR starts false.
     */
    OCRBankComponent() {
    }

    public boolean isManualOCR() {
        return manualOCR;
    }

    protected OCRBankComponent(Parcel in) {
        // One byte, 1 for true. This must match writeToParcel.
        manualOCR = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (manualOCR ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OCRBankComponent> CREATOR = new Creator<OCRBankComponent>() {
        @Override
        public OCRBankComponent createFromParcel(Parcel in) {
            return new OCRBankComponent(in);
        }

        @Override
        public OCRBankComponent[] newArray(int size) {
            return new OCRBankComponent[size];
        }
    };
}
