/*
 * Serializable carrier for fee and amount settings, all held as strings, so no parsing or rounding
 * happens here and callers must convert them before doing arithmetic. The agent, invite-code and
 * share amounts each come in four parallel tiers named first, second, three and four, and each
 * tier has its own getter and setter. Every field except repayMinAmount starts as null.
 */
package com.torvidex.bean;

import java.io.Serializable;

/**
 * Values only; nothing here checks that any amount parses as a number or that the tiers follow any
 * order.
 */
public class AmountRate implements Serializable {

	/**
	 * Base fee string, with vipFee as its VIP counterpart; which one applies is decided by
	 * callers, not by this class.
	 */
	private String fee;
	private String vipFee;
	private String minAmount;
	/**
	 * A single invite-code amount, separate from the four tiered invite-code amounts below.
	 */
	private String inviteCodeAmount;
	/**
	 * Tiers run first, second, three and four, and the same naming is reused for the invite-code
	 * and share amounts, so code that picks a tier by index must map tier 3 to the "three" field.
	 */
	private String firstAgentAmount;
	private String secondAgentAmount;
	private String threeAgentAmount;
	private String fourAgentAmount;
	private String firstInviteCodeAmount;
	private String secondInviteCodeAmount;
	private String threeInviteCodeAmount;
	private String fourInviteCodeAmount;
	private String firstShareAmount;
	private String secondShareAmount;
	private String threeShareAmount;
	private String fourShareAmount;
	/**
	 * Starts as "0" instead of null, so reading it before any setter gives a parseable zero rather
	 * than null.
	 */
	private String repayMinAmount = "0";// 还款最小金额
	/**
	 * vipAmount and vipPrimeAmount are independent strings; nothing here ties them to each other
	 * or to vipFee.
	 */
	private String vipAmount;
	private String vipPrimeAmount;
	
	public String getInviteCodeAmount() {
		return inviteCodeAmount;
	}

	public void setInviteCodeAmount(String inviteCodeAmount) {
		this.inviteCodeAmount = inviteCodeAmount;
	}

	/**
	 * Returns "0" until a setter overwrites it; passing null to the setter removes that default.
	 */
	public String getRepayMinAmount() {
		return repayMinAmount;
	}

	public void setRepayMinAmount(String repayMinAmount) {
		this.repayMinAmount = repayMinAmount;
	}

	public String getVipAmount() {
		return vipAmount;
	}

	public void setVipAmount(String vipAmount) {
		this.vipAmount = vipAmount;
	}

	public String getVipPrimeAmount() {
		return vipPrimeAmount;
	}

	public void setVipPrimeAmount(String vipPrimeAmount) {
		this.vipPrimeAmount = vipPrimeAmount;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getVipFee() {
		return vipFee;
	}

	public void setVipFee(String vipFee) {
		this.vipFee = vipFee;
	}

	public String getMinAmount() {
		return minAmount;
	}

	public void setMinAmount(String minAmount) {
		this.minAmount = minAmount;
	}

	public String getFirstAgentAmount() {
		return firstAgentAmount;
	}

	public void setFirstAgentAmount(String firstAgentAmount) {
		this.firstAgentAmount = firstAgentAmount;
	}

	public String getSecondAgentAmount() {
		return secondAgentAmount;
	}

	public void setSecondAgentAmount(String secondAgentAmount) {
		this.secondAgentAmount = secondAgentAmount;
	}

	public String getThreeAgentAmount() {
		return threeAgentAmount;
	}

	public void setThreeAgentAmount(String threeAgentAmount) {
		this.threeAgentAmount = threeAgentAmount;
	}

	public String getFourAgentAmount() {
		return fourAgentAmount;
	}

	public void setFourAgentAmount(String fourAgentAmount) {
		this.fourAgentAmount = fourAgentAmount;
	}

	public String getFirstInviteCodeAmount() {
		return firstInviteCodeAmount;
	}

	public void setFirstInviteCodeAmount(String firstInviteCodeAmount) {
		this.firstInviteCodeAmount = firstInviteCodeAmount;
	}

	public String getSecondInviteCodeAmount() {
		return secondInviteCodeAmount;
	}

	public void setSecondInviteCodeAmount(String secondInviteCodeAmount) {
		this.secondInviteCodeAmount = secondInviteCodeAmount;
	}

	public String getThreeInviteCodeAmount() {
		return threeInviteCodeAmount;
	}

	public void setThreeInviteCodeAmount(String threeInviteCodeAmount) {
		this.threeInviteCodeAmount = threeInviteCodeAmount;
	}

	public String getFourInviteCodeAmount() {
		return fourInviteCodeAmount;
	}

	public void setFourInviteCodeAmount(String fourInviteCodeAmount) {
		this.fourInviteCodeAmount = fourInviteCodeAmount;
	}

	public String getFirstShareAmount() {
		return firstShareAmount;
	}

	public void setFirstShareAmount(String firstShareAmount) {
		this.firstShareAmount = firstShareAmount;
	}

	public String getSecondShareAmount() {
		return secondShareAmount;
	}

	public void setSecondShareAmount(String secondShareAmount) {
		this.secondShareAmount = secondShareAmount;
	}

	public String getThreeShareAmount() {
		return threeShareAmount;
	}

	public void setThreeShareAmount(String threeShareAmount) {
		this.threeShareAmount = threeShareAmount;
	}

	public String getFourShareAmount() {
		return fourShareAmount;
	}

	public void setFourShareAmount(String fourShareAmount) {
		this.fourShareAmount = fourShareAmount;
	}

}
