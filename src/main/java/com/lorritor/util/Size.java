package com.lorritor.util;

/** A camera preview size in pixels. */
public class Size {
    /**
     * Both fields are final, so a Size never changes after construction.
     */
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
