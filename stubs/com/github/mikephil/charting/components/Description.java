// Stand-in for MPAndroidChart (not served by a registry here): the text a chart writes in its corner.
package com.github.mikephil.charting.components;

public class Description {
    /**
     * Starts empty here; MPAndroidChart's starts as "Description Label".
     */
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
