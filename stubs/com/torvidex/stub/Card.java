// Part of the backend stand-in (stubs/): a member's bank card as the server holds it, sent as the app's CardList.
package com.torvidex.stub;

import java.util.HashSet;
import java.util.Set;

public class Card {
    public static final String DEPOSIT = "1";
    public static final String CREDIT = "2";

    public final String id;
    public final String cardType;
    public final String bankName;
    public final String cardno;
    /** The mobile the bank holds for the card: the SMS codes of its channels go there. */
    public final String mobile;
    public String bankAbbr = "";
    public String bankPicture = "";
    /** A credit card's statement and repayment days of the month. */
    public String startDay = "5";
    public String endDay = "25";
    public String cvn2Text = "";
    public String expiredTime = "";
    /** The repayment channel that the card's bank takes ("2", "3" or "5"), with its single and daily limits. */
    public String merchantType = "2";
    public String largeSingle = "20000";
    public String largeSingleDay = "50000";
    /** The repayment channels opened for the card; kept by the server, not sent. */
    public final transient Set<String> channels = new HashSet<>();

    Card(String id, String cardType, String bankName, String cardno, String mobile) {
        this.id = id;
        this.cardType = cardType;
        this.bankName = bankName;
        this.cardno = cardno;
        this.mobile = mobile;
    }
}
