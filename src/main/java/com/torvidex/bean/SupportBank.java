package com.torvidex.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bank that cards can be bound with, as /app/bankcardkft/info lists them (the field names are the JSON keys).
 * Parcelable: the list goes to SupportBankActivity and the chosen bank comes back in an Intent.
 */
public class SupportBank implements Parcelable {

    private String bankname;
    /** The bank's logo, a path under the image host. */
    private String bankPicture;
    /** Which repayment channels the bank's credit cards may use: "1" all, "2" single merchant only, "3" landing merchants only. */
    private String type;

    /**
     * Leaves every field null.
     */
    public SupportBank() {
    }

    public SupportBank(String bankname, String bankPicture, String type) {
        this.bankname = bankname;
        this.bankPicture = bankPicture;
        this.type = type;
    }

    /**
     * Reads in the order writeToParcel writes; change one order without the other and the fields
     * swap.
     */
    protected SupportBank(Parcel in) {
        bankname = in.readString();
        bankPicture = in.readString();
        type = in.readString();
    }

    public String getBankname() {
        return bankname;
    }

    public String getBankPicture() {
        return bankPicture;
    }

    /**
     * Not the codes of CardList's merchantType: here "1" means all channels.
     */
    public String getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankname);
        dest.writeString(bankPicture);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    /**
     * Parcelable looks up this exact public static CREATOR field to rebuild the bank from an
     * Intent.
     */
    public static final Creator<SupportBank> CREATOR = new Creator<SupportBank>() {
        @Override
        public SupportBank createFromParcel(Parcel in) {
            return new SupportBank(in);
        }

        @Override
        public SupportBank[] newArray(int size) {
            return new SupportBank[size];
        }
    };
}
