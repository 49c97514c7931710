/*
 * Converts Chinese text to pinyin through one shared ICU transliterator, created on first use.
 */
package com.torvidex.utils;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音
 */
public class CharacterParser {

    private static CharacterParser instance;
    private final Transliterator transliterator;

    private CharacterParser() {
        transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
    }

    /**
     * Synchronized so that two threads can't each build an instance.
     */
    public static synchronized CharacterParser getInstance() {
        if (instance == null) {
            instance = new CharacterParser();
        }
        return instance;
    }

    /** 整句转为连写的拼音，非汉字原样保留 */
    public String getSelling(String chs) {
        // The chain turns Han into accented Latin, folds it to ASCII and lowercases it, then drops
        // every space, so 北京 gives beijing; Latin letters come out lowercase too.
        return transliterator.transliterate(chs).replace(" ", "");
    }
}
