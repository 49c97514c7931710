/*
 * Tests whether a text field holds nothing but whitespace.
 */
package com.torvidex.utils;

import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class RegexUtil {

    private static final Pattern BLANK = Pattern.compile("\\s*");

    /** 输入框为空或只有空白 */
    public static boolean isEmpty(TextView view) {
        // matches() needs the whole text to be whitespace, so "" and "  " count as empty but " a "
        // does not.
        return BLANK.matcher(view.getText()).matches();
    }
}
