/*
 * A SurfaceView whose drawing is clipped to the largest circle centred in its bounds.
 */
package com.lorritor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** The liveness camera preview, shown through a circle. */
public class CircleSurfaceView extends SurfaceView {

    private final Path clip = new Path();

    public CircleSurfaceView(Context context) {
        this(context, null);
    }

    public CircleSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path is rebuilt on each size change: a 300 by 400 view gets a circle at (150, 200)
        // with radius 150.
        clip.reset();
        clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // save and restore keep the clip from reaching anything drawn on this canvas after the
        // view.
        canvas.clipPath(clip);
        super.draw(canvas);
        canvas.restore();
    }
}
