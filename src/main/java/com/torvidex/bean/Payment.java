/*
 * Holds the bank name and abbreviation, card number, amount, date and state of one movement, all
 * as strings.
 */
package com.torvidex.bean;

/**
 * A capital movement of a plan: a consumption taken from the card or a repayment made to it.
 */
public class Payment {
    private String bankName;
    private String cardNo;
    private String bankAbbr;
    private String amount;
    private String createDate;
    private String state;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    /**
     * bankAbbr can be written but has no getter in this class, so it can be set but not read back
     * through the bean.
     */
    public void setBankAbbr(String bankAbbr) {
        this.bankAbbr = bankAbbr;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * state has no setter, so it holds only what deserialization put there, while every other
     * field can also be set by hand.
     */
    public String getState() {
        return state;
    }
}
