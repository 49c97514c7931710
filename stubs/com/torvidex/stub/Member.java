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
    public String position;
    /** Real name and ID number (set by the real-name certification); the pay password's reset checks idNo. */
    public String name = "";
    public String idNo = "";
    /** Profile: nick name and the path of the head picture under the host ("" when none). */
    public String nickName = "";
    public String capPhoto = "";
    /** The pay (deal) password, six digits, or null while the member has not set one. */
    public String payPassword;
    /** The cards bound to the member, in the order bound. */
    public final List<Card> cards = new ArrayList<>();
    /** The member's capital movements, oldest first. */
    public final List<Capital> capital = new ArrayList<>();
    /** 0 not activated, 1 member, 2 VIP: the grade picks the plan fee rate. */
    public int grade;

    Member(String id, String mobile, String password) {
        this.id = id;
        this.mobile = mobile;
        this.password = password;
        this.inviteCode = "Y" + id;
    }

    /** Binds a card to the member and gives it back. */
    public synchronized Card addCard(Card card) {
        cards.add(card);
        return card;
    }

    /** Records a capital movement of the member and gives it back. */
    public synchronized Capital addCapital(int type, double amount, String state, String info, String cardId) {
        Capital movement = new Capital(type, amount, state, info, cardId);
        capital.add(movement);
        return movement;
    }

    /** The member's card with this id, or null. */
    public synchronized Card card(String id) {
        for (Card card : cards) {
            if (card.id.equals(id)) {
                return card;
            }
        }
        return null;
    }
    // ---- invitations, agents and statistics (InvitationRoutes)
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
    public boolean agent;
    /** Registered through an agent's invite code: activates by scanning a code, not by paying. */
    public boolean agentIn;
    public int agentType;
    public boolean applyingVip;
    public boolean applyingAgent;
    public boolean memberWithdrawals;
    public boolean agentWithdrawals;
}
