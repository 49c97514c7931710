package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

/** The vehicle-licence OCR step: front, then back unless single. */
public class OCRVehicleComponent implements Parcelable {

    /** Whether the step offers a photo taken by hand and entering the card by hand. */
    private boolean manualOCR;
    /** Only the front is scanned. */
    private boolean single;

    /**
     * Package-private. Both flags start false, so manual entry is off and the front and back are
     * both scanned.
     */
    OCRVehicleComponent() {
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
    protected OCRVehicleComponent(Parcel in) {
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

    public static final Creator<OCRVehicleComponent> CREATOR = new Creator<OCRVehicleComponent>() {
        @Override
        public OCRVehicleComponent createFromParcel(Parcel in) {
            return new OCRVehicleComponent(in);
        }

        @Override
        public OCRVehicleComponent[] newArray(int size) {
            return new OCRVehicleComponent[size];
        }
    };
}
