/*
 * Serializable snapshot of an account's permission and verification state: activation and member
 * grade, pending VIP or agent applications, withdrawal rights, agent tier, and whether face check,
 * deposit card, credit card and pay password are in place. Primitive booleans default to false,
 * while the Boolean wrappers and grade default to null, so callers must null-check them before
 * unboxing.
 */
package com.torvidex.bean;

import java.io.Serializable;

public class AuthBean implements Serializable{
	/**
	 * Grade scale, to be compared against grade and not against agentType.
	 */
	public final static int NON_ACTIVE = 0;
	public final static int NORMAL_MEMBER = 1;
	public final static int VIP_MEMBER = 2;
	/**
	 * Agent tier scale for agentType; AGENT_FIRST equals NORMAL_MEMBER and AGENT_SECOND equals
	 * VIP_MEMBER numerically, so a value only has meaning next to the field it came from.
	 */
	public final static int AGENT_FIRST = 1;
	public final static int AGENT_SECOND = 2;
	public final static int AGENT_THREE = 3;
	public final static int AGENT_FOUR = 4;
	private boolean isActive;
	private boolean isMemberWithdrawals;
	private boolean isAgentWithdrawals;
	private boolean isApplyingVip;
	private boolean isApplyingAgent;
	/**
	 * Primitive, so an unset tier reads 0, a value that none of the AGENT_ constants use.
	 */
	private int agentType;
	private String fee;
	private String minAmount;
	private String agentId;
	/**
	 * Boxed, so a missing grade is null, and unboxing it to compare with the int constants throws
	 * NullPointerException.
	 */
	private Integer grade;//0是未激活 1是普通  2是VIP
	/**
	 * These wrapper flags are read through getFace, getDepositCard, getCreditCard, getPayPassword
	 * and getAgent rather than is-prefixed methods, and each returns null when never set.
	 */
	private Boolean isFace;
	private Boolean isDepositCard;
	private Boolean isCreditCard;
	private Boolean isPayPassword;
	private Boolean isAgent;
	/**
	 * Primitive, unlike isAgent, so it reads false when never set.
	 */
	private boolean isAgentIn;
	public boolean isActive() {
		return isActive;
	}
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	public boolean isMemberWithdrawals() {
		return isMemberWithdrawals;
	}
	public void setMemberWithdrawals(boolean isMemberWithdrawals) {
		this.isMemberWithdrawals = isMemberWithdrawals;
	}
	public boolean isAgentWithdrawals() {
		return isAgentWithdrawals;
	}
	public void setAgentWithdrawals(boolean isAgentWithdrawals) {
		this.isAgentWithdrawals = isAgentWithdrawals;
	}
	public boolean isApplyingVip() {
		return isApplyingVip;
	}
	public void setApplyingVip(boolean isApplyingVip) {
		this.isApplyingVip = isApplyingVip;
	}
	public boolean isApplyingAgent() {
		return isApplyingAgent;
	}
	public void setApplyingAgent(boolean isApplyingAgent) {
		this.isApplyingAgent = isApplyingAgent;
	}
	
	public int getAgentType() {
		return agentType;
	}
	public void setAgentType(int agentType) {
		this.agentType = agentType;
	}
	public String getFee() {
		return fee;
	}
	public void setFee(String fee) {
		this.fee = fee;
	}
	public String getMinAmount() {
		return minAmount;
	}
	public void setMinAmount(String minAmount) {
		this.minAmount = minAmount;
	}
	public String getAgentId() {
		return agentId;
	}
	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}
	public Integer getGrade() {
		return grade;
	}
	public void setGrade(Integer grade) {
		this.grade = grade;
	}
	public Boolean getFace() {
		return isFace;
	}
	public void setFace(Boolean isFace) {
		this.isFace = isFace;
	}
	public Boolean getDepositCard() {
		return isDepositCard;
	}
	public void setDepositCard(Boolean isDepositCard) {
		this.isDepositCard = isDepositCard;
	}
	public Boolean getCreditCard() {
		return isCreditCard;
	}
	public void setCreditCard(Boolean isCreditCard) {
		this.isCreditCard = isCreditCard;
	}
	public Boolean getPayPassword() {
		return isPayPassword;
	}
	public void setPayPassword(Boolean isPayPassword) {
		this.isPayPassword = isPayPassword;
	}
	public Boolean getAgent() {
		return isAgent;
	}
	public boolean isAgentIn() {
		return isAgentIn;
	}
	public void setAgentIn(boolean isAgentIn) {
		this.isAgentIn = isAgentIn;
	}
	public void setAgent(Boolean isAgent) {
		this.isAgent = isAgent;
	}
	
}
