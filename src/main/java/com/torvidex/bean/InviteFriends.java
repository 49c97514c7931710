/*
 * Serializable record of one invitation code with its id, creation date, QR code path and a usage
 * flag stored as a string.
 */
package com.torvidex.bean;

import java.io.Serializable;

/**
 * @功能描述: 邀请码
 */
public class InviteFriends implements Serializable{
	/**
     * 邀请码 1-未使用 2-已使用
     */

    public final static String UNUSED = "1";
    public final static String USED = "2";

	private String id;
	private String createDate;
	private String invitationcode;
	/**
	 * Holds UNUSED or USED as strings, so compare with equals rather than ==; any other value
	 * matches neither constant.
	 */
	private String isUsed;
	private String qrCodePath;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getInvitationcode() {
		return invitationcode;
	}
	public void setInvitationcode(String invitationcode) {
		this.invitationcode = invitationcode;
	}
	public String getIsUsed() {
		return isUsed;
	}
	public void setIsUsed(String isUsed) {
		this.isUsed = isUsed;
	}
	public String getQrCodePath() {
		return qrCodePath;
	}
	public void setQrCodePath(String qrCodePath) {
		this.qrCodePath = qrCodePath;
	}
	
	

}
