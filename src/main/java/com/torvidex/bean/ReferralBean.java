/*
 * One invited person, held as read-only fields.
 */
package com.torvidex.bean;

import java.io.Serializable;

/**
 * 邀请记录：被邀请人的名字、手机号、是否已激活、注册时间
 */
public class ReferralBean implements Serializable {
    private String name;
    private String mobile;
    private Boolean activity;
    private String regTime;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * This is a boxed Boolean, so it returns null when the flag is absent, and unboxing it then
     * throws a NullPointerException.
     */
    public Boolean isActivity() {
        return activity;
    }

    public String getRegTime() {
        return regTime;
    }
}
