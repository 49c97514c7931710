package com.torvidex.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/** String helpers. */
public class StringUtil {

    /** The map as a query string: key=value pairs, values URL-encoded (UTF-8), joined by '&'. */
    public static String concatParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is sent as empty, e.g. "key=".
            String value = entry.getValue() == null ? "" : entry.getValue();
            // Keys are not encoded, so they must already be URL-safe; pairs follow the map's
            // iteration order.
            sb.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }
}
