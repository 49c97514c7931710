// Part of the backend stand-in (stubs/): a member as the server holds it.
package com.torvidex.stub;

import java.util.ArrayList;
import java.util.List;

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
    /** 0 not activated, 1 member, 2 VIP: the grade picks the plan fee rate. */
    public int grade;
    public final List<Card> cards = new ArrayList<>();

    Member(String id, String mobile, String password) {
        this.id = id;
        this.mobile = mobile;
        this.password = password;
        this.inviteCode = "Y" + id;
    }
}
