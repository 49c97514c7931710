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

    // ---- invitations, agents and statistics (InvitationRoutes)
    /** The name shown in invitation records and agent lists; "" until one is given. */
    public String name = "";
    /** 0 not activated, 1 normal member, 2 VIP (AuthBean's grades). */
    public int grade;
    /** The member's agent id once it is an agent, else "". */
    public String agentId = "";
    /** Where the member is registered: province and city ids of the area lists, and their names. */
    public int provinceId;
    public int cityId;
    public String region = "";
    /** When the member registered, in milliseconds. */
    public long registeredAt = System.currentTimeMillis();

    // ---- the rest of the member's state that /app/auth and the account answers report (CoreRoutes)
    public boolean face;
    public boolean depositCard;
    public boolean creditCard;
    public boolean payPassword;
    public boolean agent;
    /** Registered through an agent's invite code: activates by scanning a code, not by paying. */
    public boolean agentIn;
    public int agentType;
    public boolean applyingVip;
    public boolean applyingAgent;
    public boolean memberWithdrawals;
    public boolean agentWithdrawals;
    public String nickName = "";
    public String capPhoto = "";
}
