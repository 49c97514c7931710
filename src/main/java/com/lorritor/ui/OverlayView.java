/*
 * Draws a camera guide overlay: a rounded guide box over a dimmed preview, with its edges tinted
 * green as detection reports them. Callers set the preview rect and then call setGuideAndRotation,
 * which builds the gradient and cut-out path that onDraw needs. After that, setDetectionInfo,
 * setCheck and setGuideColor change what the next draw shows. Detection data is kept in mDInfo and
 * read directly while drawing. Each reported edge lights its straight segment plus the halves of
 * its two corners that border it.
 */
package com.lorritor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lianlian.face.DetectionInfo;

/**
 * @Description: A custom View that draws the guide box and highlights the edges reported by the detection.
 */
public class OverlayView extends View {

    private static final String TAG = "OverlayView";

    /**
     * Full-view bounds, captured when setGuideAndRotation runs and used only for the black
     * surround drawn when isBlack is set.
     */
    private Rect backgroundRect;
    /**
     * Pair used for the black surround: backPaint fills the view black, and forePaint erases the
     * guide shape out of it.
     */
    private Paint forePaint;
    private Paint backPaint;

    private boolean isBlack;

    /**
     * Requests the darker dimming for one draw only; onDraw clears it after use, and setting it
     * does not trigger a redraw by itself.
     */
    private boolean isCheck;

    private static final int GUIDE_STROKE_WIDTH = 4;
    private final Paint mGuidePaint;
    private final Paint mLockedBackgroundPaint;
    private final Paint mBackgroundPaint;

    /**
     * Outer bounds of the dimming path; it is read only inside setGuideAndRotation, so a change
     * takes effect on the next call there.
     */
    private Rect mCameraPreviewRect;
    private Path mLockedBackgroundPath;

    private DetectionInfo mDInfo;

    private int guideColor = Color.WHITE;

    private RectF mRectF;

    private Rect mGuide;
    /**
     * Corner flags in order top-left, top-right, bottom-right, bottom-left, each true only when
     * both edges meeting at that corner are detected; linesEdges holds the four edges in order
     * top, right, bottom, left.
     */
    private boolean[] arcsEdges;
    private boolean[] linesEdges;

    /**
     * Corner radius in pixels, shared by the guide stroke, gradient, cut-out path and highlight
     * arcs.
     */
    private float mRadius;

    /**
     * Indexed by rotation in quarter turns, so 0, 90, 180 and 270 degrees select entries 0 to 3.
     */
    private static final GradientDrawable.Orientation[] GRADIENT_ORIENTATIONS = {
            GradientDrawable.Orientation.TOP_BOTTOM,
            GradientDrawable.Orientation.LEFT_RIGHT,
            GradientDrawable.Orientation.BOTTOM_TOP,
            GradientDrawable.Orientation.RIGHT_LEFT
    };
    private GradientDrawable mGradientDrawable;

    public OverlayView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Draws through a software layer, so the saveLayer and XOR compositing in onDraw are done
        // on the CPU.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        //绘制四条边条和四条弧形
        mGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //选中时的半透明黑色背景
        mLockedBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLockedBackgroundPaint.clearShadowLayer();
        mLockedBackgroundPaint.setStyle(Paint.Style.FILL);
        //填充
        mLockedBackgroundPaint.setColor(0xBB000000);
        //边框背景
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.clearShadowLayer();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        //填充
        mBackgroundPaint.setColor(0x66000000);
        // 12dp converted to pixels; on a screen with density 3 this gives 36.
        mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());

        backgroundRect = new Rect();
        forePaint = new Paint();
        forePaint.setAntiAlias(true);
        forePaint.setColor(Color.WHITE);
        // XOR over the opaque black layer clears the pixels it overlaps, which leaves the guide
        // area transparent.
        forePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

        backPaint = new Paint();
        backPaint.setColor(Color.BLACK);
        backPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Turns the black surround on; no method here turns it off again.
     */
    public void isBlackBackground() {
        isBlack = true;
        invalidate();
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setGuideColor(int color) {
        guideColor = color;
    }

    /**
     * 设置提示信息
     */
    public void setDetectionInfo(DetectionInfo dInfo) {
        // A null argument is ignored, so the previous detection stays on screen.
        if (dInfo != null) {
            mDInfo = dInfo;
                // Both arrays are allocated once and overwritten in place on later calls.
                if (arcsEdges == null) {
                    arcsEdges = new boolean[4];
                }
                arcsEdges[0] = mDInfo.leftEdge && mDInfo.topEdge;
                arcsEdges[1] = mDInfo.topEdge && mDInfo.rightEdge;
                arcsEdges[2] = mDInfo.rightEdge && mDInfo.bottomEdge;
                arcsEdges[3] = mDInfo.bottomEdge && mDInfo.leftEdge;
                if (linesEdges == null) {
                    linesEdges = new boolean[4];
                }
                linesEdges[0] = mDInfo.topEdge;
                linesEdges[1] = mDInfo.rightEdge;
                linesEdges[2] = mDInfo.bottomEdge;
                linesEdges[3] = mDInfo.leftEdge;
            invalidate();
        }
    }

    /**
     * 设置相机预览窗口大小
     */
    public void setCameraPreviewRect(Rect cameraPreviewRect) {
        mCameraPreviewRect = cameraPreviewRect;
    }

    /**
     * 设置引导框及屏幕旋转角度
     */
    public void setGuideAndRotation(Rect guide, int rotation) {
        //绘制的区域范围
        mGuide = guide;
        // Float copy of the guide for the round-rect calls; guide must be non-null or this line
        // throws.
        mRectF = new RectF(mGuide.left, mGuide.top, mGuide.right, mGuide.bottom);

        // Sized from the current view size, so a call before layout leaves it 0 by 0 and the black
        // surround covers nothing.
        backgroundRect.left = 0;
        backgroundRect.top = 0;
        backgroundRect.right = getWidth();
        backgroundRect.bottom = getHeight();

        // The gradient and path are built only when a preview rect was set first; onDraw checks
        // that the gradient exists before using them.
        if (mCameraPreviewRect != null ) {
            // Example: rotation 270 gives 270 / 90 = 3, index 3, RIGHT_LEFT; 450 gives 5 % 4 = 1,
            // LEFT_RIGHT. A negative rotation gives a negative index and throws.
            final int orientationIndex = rotation / 90 % 4;
            GradientDrawable.Orientation orientation = GRADIENT_ORIENTATIONS[orientationIndex];

            mGradientDrawable = new GradientDrawable(orientation, new int[]{
                    0xFFFFFFFF,
                    0xFF000000
            });
            mGradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            mGradientDrawable.setBounds(mGuide);
            mGradientDrawable.setCornerRadius(mRadius);
            // Alpha 50 out of 255 keeps the white-to-black shading faint over the preview.
            mGradientDrawable.setAlpha(50);
            // The path is the preview with the guide cut out, so the fills dim what lies outside
            // the guide.
            mLockedBackgroundPath = new Path();
            mLockedBackgroundPath.addRect(new RectF(mCameraPreviewRect), Path.Direction.CW);
            // The inner round rect winds opposite to the outer rect. Under the default winding
            // fill rule their counts cancel, so the guide area stays unfilled.
            mLockedBackgroundPath.addRoundRect(mRectF, mRadius, mRadius, Path.Direction.CCW);
        }
        invalidate();
    }

    /**
     * Paint the detection guide.
     */
    @Override
    public void onDraw(final Canvas canvas) {
        // Nothing is drawn until setGuideAndRotation has built the gradient and path, which it
        // does only once the preview rect is known.
        if (mGuide != null && mGradientDrawable != null) {
            canvas.save();
            if (isBlack) {
                // An off-screen layer keeps the XOR erase confined to the black fill rather than
                // reaching the content below it.
                int saved = canvas.saveLayer(0, 0, this.getWidth(), this.getHeight(), null, Canvas.ALL_SAVE_FLAG);
                canvas.drawRect(backgroundRect, backPaint);
                canvas.drawRoundRect(mRectF, mRadius, mRadius, forePaint);
                canvas.restoreToCount(saved);

            }
            //填充中心渐变色
            mGradientDrawable.draw(canvas);

            // The darker 0xBB fill is used only when detection data exists and a check was
            // requested. Clearing isCheck makes it last a single frame unless setCheck is called
            // again.
            if (mDInfo != null && isCheck) {
                canvas.drawPath(mLockedBackgroundPath, mLockedBackgroundPaint);
                isCheck = false;
            } else {
                canvas.drawPath(mLockedBackgroundPath, mBackgroundPaint);
            }

            //画圆角边框
            mGuidePaint.clearShadowLayer();
            // Stroke width is in raw pixels and is not scaled by density.
            mGuidePaint.setStrokeWidth(GUIDE_STROKE_WIDTH);
            mGuidePaint.setColor(guideColor);
            mGuidePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(mRectF, mRadius, mRadius, mGuidePaint);

            mGuidePaint.clearShadowLayer();
            // The paint is reused, so the highlights keep the stroke style and width set above and
            // only switch colour.
            mGuidePaint.setColor(Color.parseColor("#24b482"));
            if (mDInfo != null) {
                // Angles run clockwise from the positive x axis. Each edge lights its span between
                // the corners plus the 45-degree half of each adjoining corner arc, so top uses
                // 225 to 270 and 270 to 315. When two neighbouring edges are both detected, their
                // halves join into the full corner.
                if (mDInfo.topEdge) {
                    //top边
                    canvas.drawLine(mGuide.left + mRadius, mGuide.top, mGuide.right - mRadius, mGuide.top, mGuidePaint);
                    //左上角圆弧
                    canvas.drawArc(getRectF(mGuide.left,
                            mGuide.top,
                            mGuide.left + (int) mRadius * 2,
                            mGuide.top + (int) mRadius * 2), 225, 45, false, mGuidePaint);
                    //右上角圆弧
                    canvas.drawArc(getRectF(mGuide.right - (int) mRadius * 2,
                            mGuide.top,
                            mGuide.right,
                            mGuide.top + (int) mRadius * 2), 270, 45, false, mGuidePaint);
                }
                // Bottom arcs span 90 to 135 at the lower left and 45 to 90 at the lower right.
                // The int cast binds before the multiply, so a 31.5-pixel radius yields a 62-pixel
                // arc box.
                if (mDInfo.bottomEdge) {
                    //bottom边
                    canvas.drawLine(mGuide.left + mRadius, mGuide.bottom, mGuide.right - mRadius, mGuide.bottom, mGuidePaint);
                    //左下角圆弧
                    canvas.drawArc(getRectF(mGuide.left,
                            mGuide.bottom - (int) mRadius * 2,
                            mGuide.left + (int) mRadius * 2,
                            mGuide.bottom), 90, 45, false, mGuidePaint);
                    //右下角圆弧
                    canvas.drawArc(getRectF(mGuide.right - (int) mRadius * 2,
                            mGuide.bottom - (int) mRadius * 2,
                            mGuide.right,
                            mGuide.bottom), 45, 45, false, mGuidePaint);
                }
                // The left edge takes the other halves of the left corners: 180 to 225 at top-left
                // and 135 to 180 at bottom-left.
                if (mDInfo.leftEdge) {
                    canvas.drawLine(mGuide.left, mGuide.top + mRadius, mGuide.left, mGuide.bottom - mRadius, mGuidePaint);
                    canvas.drawArc(getRectF(mGuide.left,
                            mGuide.top,
                            mGuide.left + (int) mRadius * 2,
                            mGuide.top + (int) mRadius * 2), 180, 45, false, mGuidePaint);
                    canvas.drawArc(getRectF(mGuide.left,
                            mGuide.bottom - (int) mRadius * 2,
                            mGuide.left + (int) mRadius * 2,
                            mGuide.bottom), 135, 45, false, mGuidePaint);
                }
                // The right edge uses 315 to 360 at top-right and 0 to 45 at bottom-right.
                if (mDInfo.rightEdge) {
                    canvas.drawLine(mGuide.right, mGuide.top + mRadius, mGuide.right, mGuide.bottom - mRadius, mGuidePaint);
                    canvas.drawArc(getRectF(mGuide.right - (int) mRadius * 2,
                            mGuide.top,
                            mGuide.right,
                            mGuide.top + (int) mRadius * 2), 315, 45, false, mGuidePaint);
                    canvas.drawArc(getRectF(mGuide.right - (int) mRadius * 2,
                            mGuide.bottom - (int) mRadius * 2,
                            mGuide.right,
                            mGuide.bottom), 0, 45, false, mGuidePaint);
                }
            }
            // Pairs with the save at the start of the block.
            canvas.restore();
        }
    }

    /**
     * 构造圆弧所在的外切矩形
     */
    private RectF getRectF(int left, int top, int right, int bottom) {
        // A new RectF is built on every call, so each draw allocates one per highlighted arc.
        RectF rectF = new RectF();
        rectF.left = left;
        rectF.top = top;
        rectF.right = right;
        rectF.bottom = bottom;
        return rectF;
    }

}
