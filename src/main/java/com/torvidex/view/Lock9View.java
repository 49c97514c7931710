package com.torvidex.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The gesture pattern view, which also lights the dots of a bound Dot9View as the finger passes
 * the nodes, so the small preview shows the pattern being drawn.
 */
public class Lock9View extends com.takwolf.android.lock9.Lock9View {

    private Dot9View dot9View;

    public Lock9View(Context context) {
        super(context);
    }

    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindDot9View(Dot9View dot9View) {
        this.dot9View = dot9View;
    }

    /**
     * A new stroke clears the preview before its first node lights.
     */
    @Override
    protected void onDrawingStarted() {
        if (dot9View != null) {
            dot9View.reset();
        }
    }

    /**
     * With no Dot9View bound, nodes are drawn here but nothing is previewed.
     */
    @Override
    protected void onNodeAdded(int index) {
        if (dot9View != null) {
            dot9View.setDotEnable(index);
        }
    }
}
