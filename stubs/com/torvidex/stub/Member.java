// Part of the backend stand-in (stubs/): a member as the server holds it.
package com.torvidex.stub;

public class Member {
    public final String id;
    public final String mobile;
    public String password;
    /** The member's own invite code, handed to the members it brings in. */
    public final String inviteCode;
    /** The invite code that the member registered with, or "". */
    public String referrerCode = "";
    public String frommarket = "";
    public String position;

    Member(String id, String mobile, String password) {
        this.id = id;
        this.mobile = mobile;
        this.password = password;
        this.inviteCode = "Y" + id;
    }
}
