// Stand-in for the lock pattern view of takwolf's lock9view library (not served by a registry here): a 3x3
// grid of nodes that the finger joins; on lifting it hands the joined nodes, numbered 1 to 9, to the CallBack.
package com.takwolf.android.lock9;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Lock9View extends View {

    public interface CallBack {
        void onFinish(String password);
    }

    private final List<Integer> nodes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CallBack callBack;
    private float touchX;
    private float touchY;

    public Lock9View(Context context) {
        this(context, null);
    }

    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /** Called when the finger reaches node index (0 to 8, row by row). */
    protected void onNodeAdded(int index) {
    }

    /** Called when a drawing starts, before its first node. */
    protected void onDrawingStarted() {
    }

    private float centreX(int index) {
        return getWidth() * (index % 3 * 2 + 1) / 6f;
    }

    private float centreY(int index) {
        return getHeight() * (index / 3 * 2 + 1) / 6f;
    }

    /** The node whose circle (a third of its cell wide) holds the point, or -1. */
    private int nodeAt(float x, float y) {
        float radius = Math.min(getWidth(), getHeight()) / 6f * 0.6f;
        for (int i = 0; i < 9; i++) {
            float dx = x - centreX(i);
            float dy = y - centreY(i);
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                nodes.clear();
                onDrawingStarted();
                // fall through: the touch point may already be on a node
            case MotionEvent.ACTION_MOVE:
                int node = nodeAt(touchX, touchY);
                if (node >= 0 && !nodes.contains(node)) {
                    nodes.add(node);
                    onNodeAdded(node);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!nodes.isEmpty() && callBack != null) {
                    StringBuilder password = new StringBuilder();
                    for (int n : nodes) {
                        password.append(n + 1);
                    }
                    callBack.onFinish(password.toString());
                }
                nodes.clear();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 6f * 0.6f;
        for (int i = 0; i < 9; i++) {
            paint.setStyle(nodes.contains(i) ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(nodes.contains(i) ? Color.rgb(0x2e, 0x7d, 0xd2) : Color.GRAY);
            canvas.drawCircle(centreX(i), centreY(i), radius, paint);
        }
        paint.setColor(Color.rgb(0x2e, 0x7d, 0xd2));
        for (int i = 1; i < nodes.size(); i++) {
            canvas.drawLine(centreX(nodes.get(i - 1)), centreY(nodes.get(i - 1)), centreX(nodes.get(i)), centreY(nodes.get(i)), paint);
        }
        if (!nodes.isEmpty()) {
            int last = nodes.get(nodes.size() - 1);
            canvas.drawLine(centreX(last), centreY(last), touchX, touchY, paint);
        }
    }
}
