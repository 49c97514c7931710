/*
 * Holds the ID-card OCR step's options and carries them through a Parcel. The package-private
 * constructor limits creation to this package, and the three chained setters each return this so
 * options can be set in one expression. writeToParcel writes one int and then five bytes, and the
 * parcel constructor reads them back in that same order, so a field added to one must be added to
 * the other at the same place.
 */
package com.lorritor.component;

import android.os.Parcel;
import android.os.Parcelable;

/** The ID-card OCR step: front, back, then an optional confirm of what was read. */
public class OCRComponent implements Parcelable {

    /** 0 normal, 1 high, 2 low sharpness threshold. */
    private int clarityLevel;
    private boolean exposureDetection;
    /** Whether the step offers entering the card by hand. */
    private boolean handable;
    private boolean showConfirm;
    private boolean mosaicIdName;
    private boolean mosaicIdNumber;

    OCRComponent() {
    }

    /**
     * Returns this, so a caller can write
     * showConfirm(true).mosaicIdName(true).mosaicIdNumber(false).
     */
    public OCRComponent showConfirm(boolean showConfirm) {
        this.showConfirm = showConfirm;
        return this;
    }

    /** Masks the name on the confirm step. */
    public OCRComponent mosaicIdName(boolean mosaic) {
        this.mosaicIdName = mosaic;
        return this;
    }

    /** Masks the ID number on the confirm step. */
    public OCRComponent mosaicIdNumber(boolean mosaic) {
        this.mosaicIdNumber = mosaic;
        return this;
    }

    public int getClarityLevel() {
        return clarityLevel;
    }

    public boolean isExposureDetection() {
        return exposureDetection;
    }

    public boolean isHandable() {
        return handable;
    }

    public boolean isShowConfirm() {
        return showConfirm;
    }

    public boolean isMosaicIdName() {
        return mosaicIdName;
    }

    public boolean isMosaicIdNumber() {
        return mosaicIdNumber;
    }

    protected OCRComponent(Parcel in) {
        // Field order matches writeToParcel exactly: clarityLevel as an int, then each boolean as
        // one byte, 1 for true and 0 for false; any other non-zero byte also reads as true.
        clarityLevel = in.readInt();
        exposureDetection = in.readByte() != 0;
        handable = in.readByte() != 0;
        showConfirm = in.readByte() != 0;
        mosaicIdName = in.readByte() != 0;
        mosaicIdNumber = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(clarityLevel);
        dest.writeByte((byte) (exposureDetection ? 1 : 0));
        dest.writeByte((byte) (handable ? 1 : 0));
        dest.writeByte((byte) (showConfirm ? 1 : 0));
        dest.writeByte((byte) (mosaicIdName ? 1 : 0));
        dest.writeByte((byte) (mosaicIdNumber ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OCRComponent> CREATOR = new Creator<OCRComponent>() {
        @Override
        public OCRComponent createFromParcel(Parcel in) {
            return new OCRComponent(in);
        }

        @Override
        public OCRComponent[] newArray(int size) {
            return new OCRComponent[size];
        }
    };
}
