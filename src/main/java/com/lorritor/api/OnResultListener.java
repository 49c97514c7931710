package com.lorritor.api;

/** Hears each step's result: the step's code (AuthBuilder.OPTION_*) and its JSON. */
public interface OnResultListener {
    /**
     * code is one of AuthBuilder's OPTION_*; OPTION_ERROR marks a step that failed or was
     * cancelled.
     */
    void onResult(int code, String result);
}
