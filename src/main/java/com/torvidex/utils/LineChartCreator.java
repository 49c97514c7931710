/*
 * Fills an MPAndroidChart LineChart with two series at a time; setData replaces any earlier data
 * and then calls invalidate() so the chart redraws.
 */
package com.torvidex.utils;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图：一张图两条线（普通用户 / VIP），横轴是月内的日（从 1 起）。
 */
public class LineChartCreator {

    /**
     * These are opaque ARGB colours: the first series passed to setData is drawn blue and the
     * second orange.
     */
    private static final int COLOR_NORMAL = 0xFF2F6BE6;
    private static final int COLOR_VIP = 0xFFF5A623;

    private final LineChart chart;

    public LineChartCreator(LineChart chart) {
        this.chart = chart;
    }

    public void setTitle(String title) {
        chart.getDescription().setText(title);
    }

    public void setData(String label1, float[] data1, String label2, float[] data2) {
        chart.setData(new LineData(line(label1, data1, COLOR_NORMAL), line(label2, data2, COLOR_VIP)));
        chart.invalidate();
    }

    private static LineDataSet line(String label, float[] data, int color) {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            // x is i + 1, so data[0] plots at day 1 and a 30-element array spans days 1 to 30; an
            // empty array gives an empty line, and the two arrays may differ in length.
            entries.add(new Entry(i + 1, data[i]));
        }
        LineDataSet set = new LineDataSet(entries, label);
        set.setColor(color);
        return set;
    }
}
