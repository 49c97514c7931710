/*
 * Serializable record for one card's repayment plan, carrying the same statement fields as
 * BillBean plus a repay fee, bank abbreviation, bank picture name, available repay channels and
 * start and end dates. The class holds values only, and the constants define the statementState
 * and isClose codes. Dates and the channel list are kept as raw strings, so any parsing or
 * splitting is left to callers.
 */
package com.torvidex.bean;

import java.io.Serializable;

public class RepayPlan implements Serializable {
    /**
     * OPEN and CLOSE apply to isClose; CLOSE and NON_REPAY are both 1, so a value is read only
     * against its own field.
     */
    public final static int OPEN = 0;
    public final static int CLOSE = 1;
    public final static int NON_REPAY = 1;//等待还款
    public final static int COMPLETE = 2;//全部还款
    public final static int FAILURE = 3;//还款失败
    private String id;
    private String cardName;
    private String cardNo;
    private String currentMoney;
    private String currentTime;
    private int statementState;//1--未还款 2--全部还款 3--还款失败
    private int currentPeriod;
    /**
     * statementFee and repayFee are distinct doubles, and nothing here adds either of them into
     * repayMoney or statementMoney.
     */
    private double statementFee;
    private double repayFee;
    private double repayMoney;
    private double statementMoney;
    private int period;
    /**
     * Primitive, so a newly built plan reads 0, the OPEN value.
     */
    private int isClose;
    private String bankAbbr;//银行缩写
    /**
     * Starts as an empty string rather than null, so string calls on it before setBankPicture do
     * not meet a null; setting null removes that default.
     */
    private String bankPicture = "";//银行卡的图片名字
    /**
     * Stored as one string for the whole list; no separator is parsed here.
     */
    private String bankCodeList;// 可用还款通道 
    /**
     * Start and end dates are strings with no format or ordering check.
     */
    private String startDate;
    private String endDate;

    public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getBankAbbr() {
        return bankAbbr;
    }
    
    

    public String getBankCodeList() {
		return bankCodeList;
	}



	public void setBankCodeList(String bankCodeList) {
		this.bankCodeList = bankCodeList;
	}



	public void setBankAbbr(String bankAbbr) {
        this.bankAbbr = bankAbbr;
    }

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

    public double getRepayFee() {
        return repayFee;
    }

    public void setRepayFee(double repayFee) {
        this.repayFee = repayFee;
    }

    /**
     * Returns "" until a setter changes it.
     */
    public String getBankPicture() {
        return bankPicture;
    }

    public void setBankPicture(String bankPicture) {
        this.bankPicture = bankPicture;
    }
}
