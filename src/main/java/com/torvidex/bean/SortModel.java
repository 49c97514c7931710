/*
 * A region name paired with the letters it sorts under; PinyinComparator orders by sortLetters,
 * which must be set and non-null first.
 */
package com.torvidex.bean;

/**
 * 可按首字母排序的地区名
 */
public class SortModel {

    private String name;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
