package com.torvidex.bean;

/**
 * One consumption of a plan's period (a child row of the plan details). billState: 1 waiting,
 * 2 consumed, 3 failed.
 */
public class ConsumeBill {
    private String billMoney;
    private String billTime;
    /**
     * An int, unlike the other fields; its values 1 to 3 are listed in the class comment.
     */
    private int billState;

    public String getBillMoney() {
        return billMoney;
    }

    public String getBillTime() {
        return billTime;
    }

    public int getBillState() {
        return billState;
    }
}
