package com.torvidex.bean;

import java.io.Serializable;

/**
 * One capital movement of the member, as /app/capital/detail answers it (the field names are the JSON keys).
 */
public class DealDetails implements Serializable {

    /**
     * Every field is the JSON's text as given; amount and createDate need parsing before
     * arithmetic or date comparison.
     */
    private String orderNo;
    /** The kind of movement by its name, e.g. "还款", "提现", "升级VIP". */
    private String type;
    /** Yuan, two decimals. */
    private String amount;
    /** e.g. "交易成功". */
    private String state;
    /** A detail, "无" when there is none. */
    private String info;
    /** "yyyy-MM-dd HH:mm". */
    private String createDate;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Text such as "12.50"; BigDecimal keeps the two decimals exact where float would not.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
