package com.torvidex.bean;

import java.io.Serializable;

/**
 * One bank card bound to the member, as /app/bankcardkft/list answers it (the field names are the JSON keys).
 * cardType "1" is a deposit (savings) card, "2" a credit card; the bill day, repay day, CVN2, expiry and the
 * repayment channel's fields are those of a credit card and are empty for a deposit card.
 */
public class CardList implements Serializable {

    /**
     * The card's id on the server, a separate value from its number.
     */
    private String id;
    private String bankName;
    /** The card number, in full. */
    private String cardno;
    /**
     * Compare as text: "1" deposit, "2" credit; for "1" the credit-only fields below are empty.
     */
    private String cardType;
    /** The bank's logo, a path under the image host (starts with "/"). */
    private String bankPicture;
    /** The mobile number that the card was bound with. */
    private String mobile;
    /** Bill day of the month. */
    private String startDay;
    /** Repay day of the month. */
    private String endDay;
    /**
     * May be null; read it through getCvn2Text, which gives "" for the edit field instead.
     */
    private String cvn2;
    /** Expiry as MMYY. */
    private String expiredTime;
    /** The repayment channel(s) the card may use: "2" single, "3" multiple, "5" single merchant. */
    private String merchantType;
    /** The channel's limit for one payment. */
    private String largeSingle;
    /** The channel's limit for one day. */
    private String largeSingleDay;

    public String getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardno() {
        return cardno;
    }

    public String getCardType() {
        return cardType;
    }

    public String getBankPicture() {
        return bankPicture;
    }

    public String getMobile() {
        return mobile;
    }

    public String getStartDay() {
        return startDay;
    }

    public String getEndDay() {
        return endDay;
    }

    /** The CVN2 as the edit field shows it, "" when there is none. */
    public String getCvn2Text() {
        return cvn2 == null ? "" : cvn2;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public String getMerchantType() {
        return merchantType;
    }

    public String getLargeSingle() {
        // Both limits arrive as text; parse them before comparing them with an amount.
        return largeSingle;
    }

    public String getLargeSingleDay() {
        return largeSingleDay;
    }
}
