package com.torvidex.bean;

import java.io.Serializable;

/**
 * A bank card of the member. cardType "1" is a deposit card, any other a credit card; startDay and
 * endDay are a credit card's statement and repayment days of the month; merchantType is the
 * repayment channel the card's bank takes, largeSingle and largeSingleDay its single and daily
 * limits.
 */
public class CardList implements Serializable {
    private String id;
    private String bankName;
    private String cardno;
    private String cardType;
    private String bankPicture = "";
    private String mobile;
    private String startDay;
    private String endDay;
    private String cvn2Text;
    private String expiredTime;
    private String merchantType;
    private String largeSingle;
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

    public String getCvn2Text() {
        return cvn2Text;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public String getMerchantType() {
        return merchantType;
    }

    public String getLargeSingle() {
        return largeSingle;
    }

    public String getLargeSingleDay() {
        return largeSingleDay;
    }
}
