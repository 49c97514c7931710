/*
 * One province, city or county, with its numeric id and name, both read-only.
 */
package com.torvidex.bean;

import com.torvidex.base.Base;

/**
 * 省 / 市 / 区县
 */
public class ProvinceBean extends Base {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
