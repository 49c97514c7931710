/*
 * Orders SortModel items by sortLetters, which must be non-null on both items.
 */
package com.torvidex.utils;

import com.torvidex.bean.SortModel;

import java.util.Comparator;

/**
 * 按首字母排序，"#" 排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        }
        // '#' ranks above every other letter, so A, #, B sort as A, B, #; two '#' values already
        // returned 0 above, and other letters compare as plain strings.
        if (o1.getSortLetters().equals("#")) {
            return 1;
        }
        if (o2.getSortLetters().equals("#")) {
            return -1;
        }
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
