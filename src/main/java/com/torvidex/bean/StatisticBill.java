/*
 * Serializable set of billing statistics: counts and amounts for successful, failed, waiting, out
 * and all bills, per-grade splits, fee and money totals, a creation date and an inviter agent id.
 * Counts are ints and money values are floats, so any sums carry float rounding. getCreateDay is
 * the only method that computes anything; it pulls the day of the month out of createDate.
 */
package com.torvidex.bean;

import java.io.Serializable;

public class StatisticBill implements Serializable {
    /**
     * Fields are declared both above and below the accessors; Java resolves them wherever they
     * sit, so their order has no effect.
     */
    private int billSuccessNumber;
    private int billFailNumber;
    /**
     * Money fields are floats that default to 0 like the counts, so an unset statistic reads as
     * zero rather than as missing.
     */
    private float billFailMoney;
    private float billSuccessMoney;

    // 取 createDate（yyyy-MM-dd ...）中的日
    public int getCreateDay() {
        return Integer.parseInt(createDate.split(" ")[0].split("-")[2]);
    }

    public int getBillFailGrade1Number() {
        return billFailGrade1Number;
    }

    public void setBillFailGrade1Number(int billFailGrade1Number) {
        this.billFailGrade1Number = billFailGrade1Number;
    }

    public int getBillFailGrade2Number() {
        return billFailGrade2Number;
    }

    public void setBillFailGrade2Number(int billFailGrade2Number) {
        this.billFailGrade2Number = billFailGrade2Number;
    }

    public int getBillSuccessGrade1Number() {
        return billSuccessGrade1Number;
    }

    public void setBillSuccessGrade1Number(int billSuccessGrade1Number) {
        this.billSuccessGrade1Number = billSuccessGrade1Number;
    }

    public int getBillSuccessGrade2Number() {
        return billSuccessGrade2Number;
    }

    public void setBillSuccessGrade2Number(int billSuccessGrade2Number) {
        this.billSuccessGrade2Number = billSuccessGrade2Number;
    }

    private float billWaitMoney;
    private int billWaitNumber;
    private int billOutNumber;
    /**
     * The grade 1 and grade 2 counts are stored separately from the overall success and fail
     * counts, and nothing here checks that they add up.
     */
    private int billFailGrade1Number;
    private int billFailGrade2Number;
    private int billSuccessGrade1Number;
    private int billSuccessGrade2Number;
    private int billAllNumber;
    /**
     * grade1Money and grade2Money are separate per-grade totals and are not derived from billMoney
     * in this class.
     */
    private float grade1Money;
    private float grade2Money;
    private float billOutMoney;
    private float billFee;
    private float billMoney;
    /**
     * getCreateDay reads this string, so leaving it null makes that call throw.
     */
    private String createDate;
    /**
     * Kept as a string id, with no lookup or validation here.
     */
    private String inviterAgentId;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getInviterAgentId() {
        return inviterAgentId;
    }

    public void setInviterAgentId(String inviterAgentId) {
        this.inviterAgentId = inviterAgentId;
    }

    public float getBillFee() {
        return billFee;
    }

    public void setBillFee(float billFee) {
        this.billFee = billFee;
    }

    public float getBillMoney() {
        return billMoney;
    }

    public void setBillMoney(float billMoney) {
        this.billMoney = billMoney;
    }

    public int getBillAllNumber() {
        return billAllNumber;
    }

    public void setBillAllNumber(int billAllNumber) {
        this.billAllNumber = billAllNumber;
    }

    public float getGrade1Money() {
        return grade1Money;
    }

    public void setGrade1Money(float grade1Money) {
        this.grade1Money = grade1Money;
    }

    public float getGrade2Money() {
        return grade2Money;
    }

    public void setGrade2Money(float grade2Money) {
        this.grade2Money = grade2Money;
    }

    public float getBillWaitMoney() {
        return billWaitMoney;
    }

    public void setBillWaitMoney(float billWaitMoney) {
        this.billWaitMoney = billWaitMoney;
    }

    public int getBillWaitNumber() {
        return billWaitNumber;
    }

    public void setBillWaitNumber(int billWaitNumber) {
        this.billWaitNumber = billWaitNumber;
    }

    public float getBillOutMoney() {
        return billOutMoney;
    }

    public void setBillOutMoney(float billOutMoney) {
        this.billOutMoney = billOutMoney;
    }

    public int getBillOutNumber() {
        return billOutNumber;
    }

    public void setBillOutNumber(int billOutNumber) {
        this.billOutNumber = billOutNumber;
    }

    public float getBillSuccessMoney() {
        return billSuccessMoney;
    }

    public void setBillSuccessMoney(float billSuccessMoney) {
        this.billSuccessMoney = billSuccessMoney;
    }

    public int getBillSuccessNumber() {
        return billSuccessNumber;
    }

    public void setBillSuccessNumber(int billSuccessNumber) {
        this.billSuccessNumber = billSuccessNumber;
    }

    public float getBillFailMoney() {
        return billFailMoney;
    }

    public void setBillFailMoney(float billFailMoney) {
        this.billFailMoney = billFailMoney;
    }

    public int getBillFailNumber() {
        return billFailNumber;
    }

    public void setBillFailNumber(int billFailNumber) {
        this.billFailNumber = billFailNumber;
    }


}
