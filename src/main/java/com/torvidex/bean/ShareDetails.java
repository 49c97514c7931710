/*
 * Serializable pair of a shared friend's phone number and the coins earned, both kept as strings
 * with plain accessors.
 */
package com.torvidex.bean;

import java.io.Serializable;

public class ShareDetails implements Serializable {

	private String frirend;//分享手机号
	private String Details_Amount;//分享金币
	
	public String getFrirend() {
		return frirend;
	}
	public void setFrirend(String frirend) {
		this.frirend = frirend;
	}
	public String getDetails_Amount() {
		return Details_Amount;
	}
	public void setDetails_Amount(String details_Amount) {
		Details_Amount = details_Amount;
	}
	
}
