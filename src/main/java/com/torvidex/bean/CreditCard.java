/*
 * One credit card product of a bank; the id is kept, but only the name and picture path are
 * exposed.
 */
package com.torvidex.bean;

import java.io.Serializable;

/**
 * 银行的一种信用卡：名称和卡面图片路径
 */
public class CreditCard implements Serializable {
    private String id;
    private String cardName;
    private String cardPicture;

    public String getCardName() {
        return cardName;
    }

    public String getCardPicture() {
        return cardPicture;
    }
}
