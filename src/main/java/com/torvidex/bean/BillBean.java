/*
 * Serializable record for one card statement: card name and number, current amount and time,
 * period counters, fee and money totals, a state code and an open/close flag. The class only
 * stores values, and the constants below give meaning to statementState and isClose.
 */
package com.torvidex.bean;

import java.io.Serializable;

public class BillBean implements Serializable {
    /**
     * OPEN and CLOSE are values for isClose; CLOSE shares the value 1 with NON_REPAY, so the two
     * sets must not be mixed.
     */
    public final static int OPEN = 0;
    public final static int CLOSE = 1;
    /**
     * NON_REPAY, COMPLETE and FAILURE are the statementState codes 1 to 3, the same numbers
     * RepayPlan uses.
     */
    public final static int NON_REPAY = 1;//等待还款
    public final static int COMPLETE = 2;//全部还款
    public final static int FAILURE = 3;//还款失败
    private String id;
    private String cardName;
    private String cardNo;
    /**
     * Current money and time are strings while the statement amounts below are doubles, so callers
     * must parse these two before comparing them.
     */
    private String currentMoney;
    private String currentTime;
    private int statementState;//1--未还款 2--已经全部 还款 3-- 失败，参考字段RepayPlan
    /**
     * currentPeriod and period are separate ints, and nothing here checks that one stays within
     * the other.
     */
    private int currentPeriod;
    private double statementFee;
    private double repayMoney;
    private double statementMoney;
    private int period;
    /**
     * Primitive int, so an unset bill reads 0, which equals OPEN.
     */
    private int isClose;

    public int getIsClose() {
        return isClose;
    }

    public void setIsClose(int isClose) {
        this.isClose = isClose;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCurrentMoney() {
        return currentMoney;
    }

    public void setCurrentMoney(String currentMoney) {
        this.currentMoney = currentMoney;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public int getStatementState() {
        return statementState;
    }

    public void setStatementState(int statementState) {
        this.statementState = statementState;
    }

    public int getCurrentPeriod() {
        return currentPeriod;
    }

    public void setCurrentPeriod(int currentPeriod) {
        this.currentPeriod = currentPeriod;
    }

    public double getStatementFee() {
        return statementFee;
    }

    public void setStatementFee(double statementFee) {
        this.statementFee = statementFee;
    }

    public double getRepayMoney() {
        return repayMoney;
    }

    public void setRepayMoney(double repayMoney) {
        this.repayMoney = repayMoney;
    }

    public double getStatementMoney() {
        return statementMoney;
    }

    public void setStatementMoney(double statementMoney) {
        this.statementMoney = statementMoney;
    }

}
