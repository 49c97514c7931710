package com.lorritor.module;

/** One liveness action done: its type and how long it took, in ms. */
public class Action {
    public int type;
    /**
     * A duration, not a clock time. It is 0 until set.
     */
    public long time;
}
