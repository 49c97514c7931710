// Part of the backend stand-in (stubs/): a bank card bound to a member, as the server holds it. The public
// fields that are not transient are the JSON of the card in /app/bankcardkft/list (bean CardList).
package com.torvidex.stub;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import java.util.concurrent.atomic.AtomicInteger;

public class Card {
    public static final String DEPOSIT = "1";
    public static final String CREDIT = "2";

    private static final AtomicInteger nextId = new AtomicInteger(50001);

    public final String id;
    /** DEPOSIT or CREDIT. */
    public final String cardType;
    public String bankName;
    public final String cardno;
    public String bankPicture;
    /** The mobile number the card was bound with. */
    public String mobile;
    /** Credit cards: bill day and repay day of the month, CVN2, expiry (MMYY). */
    public String startDay = "";
    public String endDay = "";
    public String cvn2 = "";
    public String expiredTime = "";
    /** Credit cards: the repayment channels it may use (its bank's type in the supported banks) and their limits. */
    public String merchantType = "";
    public String largeSingle = "";
    public String largeSingleDay = "";
    public String bankAbbr = "";
    /** The repayment channels opened for the card; kept by the server, not sent. */
    public final transient Set<String> channels = new HashSet<>();

    public Card(String cardType, String bankName, String cardno, String mobile) {
        this.id = String.valueOf(nextId.getAndIncrement());
        this.cardType = cardType;
        this.bankName = bankName;
        this.cardno = cardno;
        this.mobile = mobile;
        this.bankPicture = AccountRoutes.bankPicture(bankName);
        if (CREDIT.equals(cardType)) {
            merchantType = AccountRoutes.creditType(bankName);
            largeSingle = "20000";
            largeSingleDay = "50000";
        }
    }

    public boolean isCredit() {
        return CREDIT.equals(cardType);
    }

    /** The last four digits of the card number. */
    public String tail() {
        return cardno.substring(Math.max(0, cardno.length() - 4));
    }

    public JsonObject toJson() {
        return Backend.tree(this).getAsJsonObject();
    }
}
