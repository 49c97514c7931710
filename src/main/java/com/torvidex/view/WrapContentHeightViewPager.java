/*
 * Measures every page currently attached as a child and uses the tallest one's natural height as
 * the pager's height. It does this only when the parent leaves the height open. Swiping can still
 * be turned off through the inherited noScroll flag.
 */
package com.torvidex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 高度随当前页内容的 ViewPager，可禁止左右滑动
 */
public class WrapContentHeightViewPager extends NoScrollViewpager {

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An UNSPECIFIED height spec lets each child report its full natural height, with no
            // limit from the pager.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // An EXACTLY height from the parent is kept as it is, and so is the original spec when no
        // child has any height.
        if (height > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
