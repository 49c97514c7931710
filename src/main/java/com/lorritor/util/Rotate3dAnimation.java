package com.lorritor.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Turns a view about its Y axis through the given angles, with an optional depth move. */
public class Rotate3dAnimation extends Animation {

    public static final int ROTATE_Y_AXIS = 1;

    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depthZ;
    /** true: the depth goes from depthZ back to 0; false: from 0 to depthZ. */
    private final boolean reverse;
    /**
     * Created in initialize, which the framework calls before the first applyTransformation.
     */
    private Camera camera;

    /** axis: ROTATE_Y_AXIS, the one axis it turns about. */
    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, int axis,
            boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear between the angles: from 0 to 90 at time 0.5 gives 45 degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        // save and restore keep the camera's translate and rotate from building up across frames.
        camera.save();
        // With depthZ 200: reverse moves from 200 at the start to 0 at the end; otherwise from 0
        // to 200.
        camera.translate(0f, 0f, depthZ * (reverse ? 1f - interpolatedTime : interpolatedTime));
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // The camera turns about the origin; shifting by -center before and +center after makes
        // the turn about (centerX, centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
