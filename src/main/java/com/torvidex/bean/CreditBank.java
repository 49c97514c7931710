/*
 * Describes a bank where a credit card can be applied for; the constructor sets all four values
 * and there are no setters.
 */
package com.torvidex.bean;

/**
 * 可办信用卡的银行：名称、联行号（logo 以它命名）、办卡页面地址、备注
 */
public class CreditBank {
    private String bankName;
    private String bankCode;
    private String url;
    private String remark;

    /**
     * The remark is stored here, but only the name, code and URL have getters.
     */
    public CreditBank(String bankName, String bankCode, String url, String remark) {
        this.bankName = bankName;
        this.bankCode = bankCode;
        this.url = url;
        this.remark = remark;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getUrl() {
        return url;
    }
}
