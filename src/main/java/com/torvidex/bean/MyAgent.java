/*
 * One agent of the member, held as five strings with getters only.
 */
package com.torvidex.bean;

import java.io.Serializable;

/**
 * 我的代理人：昵称、手机号、注册地区、注册时间、上传的位置（未上传为空串）
 */
public class MyAgent implements Serializable {
    private String name;
    private String mobile;
    private String region;
    private String regTime;
    private String position;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRegion() {
        return region;
    }

    public String getRegTime() {
        return regTime;
    }

    /**
     * This is empty rather than null when nothing was uploaded, so an isEmpty() check is enough
     * before showing it.
     */
    public String getPosition() {
        return position;
    }
}
