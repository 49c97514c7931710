/*
 * Draws a grey ring with a coloured arc over it, both in the largest square centred in the view;
 * startAnimator grows the arc from 0 to 360 degrees over duration, redrawing each frame.
 */
package com.lorritor.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The ring over the liveness preview; startAnimator sweeps it closed when liveness is done. */
public class CircleSurfaceViewOver extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private long duration = 1000L;
    private float sweep;

    public CircleSurfaceViewOver(Context context) {
        this(context, null);
    }

    public CircleSurfaceViewOver(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One stroke width of 4 dp in pixels, shared by both paints: 8 px at density 2.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        sweepPaint.setStyle(Paint.Style.STROKE);
        sweepPaint.setStrokeWidth(stroke);
        sweepPaint.setColor(Color.parseColor("#24b482"));
    }

    public void setAnimatorDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Each call makes a new animator and reads duration now, so setAnimatorDuration must come
     * first to take effect; sweep starts again from 0.
     */
    public void startAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweep = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the stroke inside the view: 300 by 400 at density 2
        // gives stroke 8, inset 4 and oval (4, 54, 296, 346).
        float inset = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset, (getWidth() + size) / 2 - inset,
                (getHeight() + size) / 2 - inset);
        canvas.drawOval(oval, ringPaint);
        // The arc starts at the top, -90 degrees, and runs clockwise by sweep; it stays empty
        // until startAnimator runs.
        canvas.drawArc(oval, -90, sweep, false, sweepPaint);
    }
}
