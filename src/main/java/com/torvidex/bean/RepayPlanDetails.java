/*
 * Serializable row of a repayment plan's detail list: bill amount, due time, bill time, state
 * code, consumed bills and a credit amount, all strings except the state. The constants give
 * billState its four codes.
 */
package com.torvidex.bean;

import java.io.Serializable;

public class RepayPlanDetails implements Serializable {
    /**
     * These codes run 1 to 4 and are not the same as RepayPlan's statement codes, so the two
     * scales must not be compared with each other.
     */
    public final static int STATUS_CONSUMING = 1;//实施账单，正在消费
    public final static int STATUS_REPAYING = 2;//待执行 需要做还款相关动作
    public final static int STATUS_SUCCESS = 3;//还款成功
    public final static int STATUS_FAILURE = 4;//还款失败
    private String billMoney;
    private String billDuetime;
    private String billTime;
    /**
     * Primitive, so an unset state reads 0, which matches none of the STATUS_ codes.
     */
    private int billState;//1--消费--实施账单 2--待执行 3-- 成功 4-- 失败
    private String consumeBills;
    private String creditMoney;

    public String getBillMoney() {
        return billMoney;
    }

    public void setBillMoney(String billMoney) {
        this.billMoney = billMoney;
    }

    public String getBillDuetime() {
        return billDuetime;
    }

    public void setBillDuetime(String billDuetime) {
        this.billDuetime = billDuetime;
    }

    public String getBillTime() {
        return billTime;
    }

    public void setBillTime(String billTime) {
        this.billTime = billTime;
    }

    public int getBillState() {
        return billState;
    }

    public void setBillState(int billState) {
        this.billState = billState;
    }

    public String getConsumeBills() {
        return consumeBills;
    }

    public void setConsumeBills(String consumeBills) {
        this.consumeBills = consumeBills;
    }

    public String getCreditMoney() {
        return creditMoney;
    }
}
