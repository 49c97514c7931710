package com.lorritor.component;

public class CompareItemFactory {

    /** The item for a photo this session takes: the ID portrait or the living photo. */
    public static CompareItemSession getCompareItemBySessionId(CompareItemSession.SessionType type) {
        // A new item on each call. It keeps only the type; the photo is looked up in the shared
        // map when asked for.
        return new CompareItemSession(type);
    }
}
