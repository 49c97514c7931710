package com.torvidex.bean;

/**
 * One withdrawal: amount, what it went to, when, and its state as text.
 */
public class WithdrawRecord {

    private String amount;
    private String name;
    private String createDate;
    /**
     * Display text, not a code, so don't branch on it.
     */
    private String state;

    public String getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getState() {
        return state;
    }
}
