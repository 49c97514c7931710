package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

/** The driving-licence OCR step: front, then back unless single. */
public class OCRDriveComponent implements Parcelable {

    /** Whether the step offers a photo taken by hand and entering the card by hand. */
    private boolean manualOCR;
    /** Only the front is scanned. */
    private boolean single;

    /**
     * Package-private. Both flags start false, so manual entry is off and the front and back are
     * both scanned.
     */
    OCRDriveComponent() {
    }

    public boolean isManualOCR() {
        return manualOCR;
    }

    public boolean isSingle() {
        return single;
    }

    /**
     * Same order as writeToParcel: manualOCR, then single, one byte each.
     */
    protected OCRDriveComponent(Parcel in) {
        manualOCR = in.readByte() != 0;
        single = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (manualOCR ? 1 : 0));
        dest.writeByte((byte) (single ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OCRDriveComponent> CREATOR = new Creator<OCRDriveComponent>() {
        @Override
        public OCRDriveComponent createFromParcel(Parcel in) {
            return new OCRDriveComponent(in);
        }

        @Override
        public OCRDriveComponent[] newArray(int size) {
            return new OCRDriveComponent[size];
        }
    };
}
