/*
 * Draws a circular progress ring: a full track circle in one color, with a progress arc in the
 * main color over it, both starting at the top and running clockwise. setProgress stores the value
 * and triggers a redraw, while setMax only stores the value read at the next draw.
 */
package com.torvidex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.torvidex.utils.ViewUtils;
import com.torvidex.zhidaipay.R;

public class CircleProgressBar extends View {
    private Paint mMaxPaint;
    private int max =100;
    private Paint mProgressPaint;
    private int progress = 30;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mProgressPaint = new Paint();
        mProgressPaint.setStrokeWidth(ViewUtils.dip2px(getContext(), 5));
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setColor(getResources().getColor(R.color.mainColor));

        mMaxPaint = new Paint();
        mMaxPaint.setStrokeWidth(ViewUtils.dip2px(getContext(), 5));
        mMaxPaint.setStyle(Paint.Style.STROKE);
        mMaxPaint.setAntiAlias(true);
        mMaxPaint.setColor(getResources().getColor(R.color.main_bg));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the circle 10 px from each side to leave a margin for the 5 dp stroke, which is
        // drawn centered on the path.
        RectF oval = new RectF(10, 10, getWidth()-10, getHeight()-10);
        Path mPath = new Path();
        mPath.addArc(oval, -90, 360);
        canvas.drawPath(mPath,mMaxPaint);
        Path mPath2 = new Path();
        mPath2.addArc(oval, -90, getSweepAngle());
        canvas.drawPath(mPath2,mProgressPaint);
    }

    private float getSweepAngle() {
        // Multiplying by 1f forces float division, so with the defaults 30 and 100 the sweep is
        // 0.3 × 360 = 108 degrees instead of integer 0.
        return getProgress()*1f/getMax()*360f;
    }

    public void setMax(int max){
        this.max = max;
    }
    private int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    private int getProgress() {
        return progress;
    }

}
