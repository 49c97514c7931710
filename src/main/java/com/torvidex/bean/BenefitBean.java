package com.torvidex.bean;

/**
 * One benefit record: the member whose transaction gave it, when, and the amount.
 */
public class BenefitBean {

    private String name;
    private String mobile;
    private String createDate;
    /**
     * Kept as the server's text; parse it before any arithmetic.
     */
    private String amount;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getAmount() {
        return amount;
    }
}
