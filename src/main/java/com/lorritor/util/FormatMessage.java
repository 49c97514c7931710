/*
 * Joins a code and a message into one tip text, or takes them from a response's ret_code and
 * ret_msg.
 */
package com.lorritor.util;

import android.text.TextUtils;

import com.lorritor.module.BaseResponse;

/** Tip texts for failures: "code:message". */
public class FormatMessage {

    private static final FormatMessage INSTANCE = new FormatMessage();

    public static FormatMessage getInstance() {
        return INSTANCE;
    }

    public String formatMessage(String code, String message) {
        // An empty or null message gives the code alone: ("1001", null) gives "1001", and ("1001",
        // "x") gives "1001:x".
        return TextUtils.isEmpty(message) ? code : code + ":" + message;
    }

    public String formatMessage(BaseResponse response) {
        return formatMessage(response.getRet_code(), response.getRet_msg());
    }
}
