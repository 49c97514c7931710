/*
 * Serializable holder for an account's display data, each field set and read through a plain
 * getter and setter with no checks or defaults, so an unset field stays null.
 */
package com.torvidex.bean;

import java.io.Serializable;

public class AccountInfo implements Serializable{
//     "nickName":"昵","capPhoto":"头像地址",creditUsername：持卡人的真实姓名
	
	private String nickName;
	private String capPhoto;
	private String creditUsername;
	/**
	 * Kept as a raw string with no format enforced here; it stays null until setRefUser is called.
	 */
	private String refUser;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCapPhoto() {
		return capPhoto;
	}

	public void setCapPhoto(String capPhoto) {
		this.capPhoto = capPhoto;
	}

	public String getCreditUsername() {
		return creditUsername;
	}

	public void setCreditUsername(String creditUsername) {
		this.creditUsername = creditUsername;
	}

	public String getRefUser() {
		return refUser;
	}

	public void setRefUser(String refUser) {
		this.refUser = refUser;
	}

}
