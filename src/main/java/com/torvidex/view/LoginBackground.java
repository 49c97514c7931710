/*
 * Animates the triangle's edge between a 20 degree tilt one way and the same tilt the other way.
 * Each switchDirention call moves offsetDegrees by one degree and redraws. While isRun holds,
 * onDraw posts the next step 10 ms later, so one call runs the whole sweep of 40 steps. The sweep
 * stops at the far end and turns direction, so the next call sweeps back.
 */
package com.torvidex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.torvidex.config.LogUtil;

/**
 * Fills a triangle from the top-left corner, across a line through the center tilted by
 * offsetDegrees degrees, to the top-right corner.
 */
public class LoginBackground extends View {

    private int offsetDegrees = 20; //偏移角度
    private boolean isRun = false; //是否运行
    private final int LEFT = 0;
    private final int RIGHT = 1;
    private int direction = LEFT;

    private Handler mHandler = new Handler();
    private Paint mPaint;

    public LoginBackground(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginBackground(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#ffb230"));
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layoutWidth = getWidth();
        int layoutHeight = getHeight();
        //计算中心点
        int centerX = layoutWidth / 2;
        int centerY = layoutHeight / 2;
        //偏移角度的正切乘以半宽, 得到y轴偏移量
        double tan = (Math.sin(Math.toRadians(offsetDegrees)) / Math.cos(Math.toRadians(offsetDegrees))) * centerX;
        LogUtil.i("msg", "y轴偏移量 - " + tan);
        double y = centerY + tan;
        //绘制图形
        Path path = new Path();
        path.setFillType(Path.FillType.WINDING);
        // With no moveTo, the path starts at the top-left corner.
        path.lineTo(0, (int) y);
        path.lineTo(layoutWidth, (int) (centerY - tan));
        path.lineTo(layoutWidth, 0);
        path.close();
        canvas.drawPath(path, mPaint);
        if (isRun) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchDirention();
                }
            }, 10);
        }
    }

    public void switchDirention() {
        // Setting isRun here lets a later call restart the sweep after it has stopped at an end.
        isRun = true;
        switch (direction) {
            case LEFT:
                offsetDegrees--;
                if (offsetDegrees == -20) {
                    isRun = false;
                    direction = RIGHT;
                }
                break;
            case RIGHT:
                offsetDegrees++;
                if (offsetDegrees == 20) {
                    isRun = false;
                    direction = LEFT;
                }
                break;
        }
        invalidate();
    }
}
