// Stand-in for the on-device face detector's log (com.lianlian.face is outside code).
package com.lianlian.face;

import java.util.ArrayList;
import java.util.List;

/** The detector's own log lines, kept in memory until cleared. */
public class LLog {
    private static final List<String> cache = new ArrayList<>();

    static synchronized void add(String line) {
        cache.add(line);
    }

    public static synchronized void clearLogCache() {
        cache.clear();
    }
}
