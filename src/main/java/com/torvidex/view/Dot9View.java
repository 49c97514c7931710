/*
 * Builds a 3×3 grid of dot views, like a gesture pattern, whose enabled state marks the dots that
 * have been passed, with a selector background drawing the two states. The dots sit in one list in
 * row-major order, so indexes 0–2 are the top row and 8 is the bottom-right. setDotEnable and
 * isDotEnable address that list, and reset disables every dot.
 */
package com.torvidex.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.torvidex.utils.ViewUtils;
import com.torvidex.zhidaipay.R;

import java.util.ArrayList;
import java.util.List;

public class Dot9View extends LinearLayout{
    private List<View> dots;
    public Dot9View(Context context) {
        this(context, null);
    }

    public Dot9View(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Dot9View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        initDot();
    }

    private void initDot() {
        dots = new ArrayList<>();

        LayoutParams params =  new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout line1 = new LinearLayout(getContext());
        LinearLayout line2 = new LinearLayout(getContext());
        LinearLayout line3 = new LinearLayout(getContext());
        List<LinearLayout> lines = new ArrayList<>();
        lines.add(line1);
        lines.add(line2);
        lines.add(line3);
        // Each dot is 15 dp square, while the margins set next are raw pixels, not converted from
        // dp.
        int size = ViewUtils.dip2px(getContext(),15f);
        LayoutParams subParams = new LayoutParams(size,size);
        subParams.setMargins(10,10,10,10);
        // One params object serves all three rows and one other serves all nine dots, so changing
        // either changes every view that uses it.
        for (LinearLayout subLine : lines) {
            subLine.setLayoutParams(params);
            subLine.setOrientation(HORIZONTAL);
            for (int i = 0; i < 3; i++) {
                View childDot = new View(getContext());
                //默认为false，手势滑动过的设置为true
                childDot.setEnabled(false);
                childDot.setLayoutParams(subParams);
                childDot.setBackgroundResource(R.drawable.selector_dot_gesture);
                subLine.addView(childDot);
                dots.add(childDot);
            }
        }
        addView(line1);
        addView(line2);
        addView(line3);
    }

    /**
     * Indexes outside 0–8 throw IndexOutOfBoundsException from the list.
     */
    public void setDotEnable(int index){
        dots.get(index).setEnabled(true);
    }

    public boolean isDotEnable(int index){
        return dots.get(index).isEnabled();
    }

    public void reset() {
        for (View dot : dots) {
            if (dot.isEnabled()) {
                dot.setEnabled(false);
            }
        }
    }
}
