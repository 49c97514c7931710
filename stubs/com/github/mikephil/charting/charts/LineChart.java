// Stand-in for MPAndroidChart's LineChart (not served by a registry here): a plain view that draws the lines
// of the data it is given, scaled to its size, with their labels and its description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {

    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3);
        paint.setTextSize(28);
    }

    public Description getDescription() {
        return description;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(description.getText(), 8, 32, paint);
        // With no data this stub draws nothing but the description, where MPAndroidChart shows its
        // no-data text.
        if (data == null) {
            return;
        }
        float max = 1;
        int points = 1;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            points = Math.max(points, set.getEntryCount());
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).getY());
            }
        }
        float top = 48;
        float height = getHeight() - top - 8;
        float step = points > 1 ? (getWidth() - 16f) / (points - 1) : 0;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            paint.setColor(set.getColor());
            canvas.drawText(set.getLabel(), 8 + s * getWidth() / 2f, getHeight() - 8, paint);
            for (int i = 1; i < set.getEntryCount(); i++) {
                // Points sit at their index in the set, not at the entry's x, where MPAndroidChart
                // places them.
                canvas.drawLine(8 + (i - 1) * step, top + height * (1 - set.getEntryForIndex(i - 1).getY() / max),
                        8 + i * step, top + height * (1 - set.getEntryForIndex(i).getY() / max), paint);
            }
        }
    }
}
