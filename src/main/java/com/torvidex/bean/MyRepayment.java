/*
 * Serializable summary of a repayment: total and monthly amounts, term count, repayment day and
 * bank card as strings, plus start and end times as longs. The accessors only copy values, and
 * nothing checks that the monthly amount times the term equals the total or that start comes
 * before end.
 */
package com.torvidex.bean;

import java.io.Serializable;

public class MyRepayment implements Serializable {

	private String Total_reimbursement_amount;//总应还通
	private String Monthly_repayment_amount;//月还款额
	private String term;//期数

	/**
	 * Times are primitive longs, so an unset value reads 0 rather than null; the unit isn't fixed
	 * by this class.
	 */
	private long EndTime;//了还款最后期限
	private long StartTime;
	private String Repayment_period;//还款日
	private String bankcard;//银行卡
	
	public String getBankcard() {
		return bankcard;
	}

	public void setBankcard(String bankcard) {
		this.bankcard = bankcard;
	}

	public String getRepayment_period() {
		return Repayment_period;
	}

	public void setRepayment_period(String repayment_period) {
		Repayment_period = repayment_period;
	}

	public long getStartTime() {
		return StartTime;
	}

	public void setStartTime(long startTime) {
		StartTime = startTime;
	}

	public long getEndTime() {
		return EndTime;
	}

	public void setEndTime(long endTime) {
		EndTime = endTime;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public String getMonthly_repayment_amount() {
		return Monthly_repayment_amount;
	}

	public void setMonthly_repayment_amount(String monthly_repayment_amount) {
		Monthly_repayment_amount = monthly_repayment_amount;
	}

	public String getTotal_reimbursement_amount() {
		return Total_reimbursement_amount;
	}

	public void setTotal_reimbursement_amount(String total_reimbursement_amount) {
		Total_reimbursement_amount = total_reimbursement_amount;
	}
	

}
