/*
 * Holds a noScroll flag that both touch hooks check before they delegate to ViewPager. While the
 * flag is off they behave as a plain ViewPager. While it is on, neither hook calls the superclass,
 * so a drag never moves the pager.
 */
package com.torvidex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose swiping can be turned off; its pages then change only through setCurrentItem. */
public class NoScrollViewpager extends ViewPager {

    private boolean noScroll = false;

    public NoScrollViewpager(Context context) {
        super(context);
    }

    public NoScrollViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuits, so with noScroll set super is not called and false is returned;
        // the pager does not consume the event.
        return !noScroll && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting lets taps still reach the page's child views while swipes are ignored.
        return !noScroll && super.onInterceptTouchEvent(event);
    }
}
