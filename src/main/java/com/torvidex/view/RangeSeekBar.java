package com.torvidex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The home page's amount slider: from 0 to MAX_AMOUNT yuan in steps of STEP, reporting the chosen
 * amount as text to its listener whenever it changes.
 */
public class RangeSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public static final int MAX_AMOUNT = 50000;
    public static final int STEP = 100;

    public interface OnProgressChangeListener {
        void onProgressChange(String num);
    }

    private OnProgressChangeListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Progress counts steps, not yuan. 50000 / 100 gives 500 steps, so progress 37 stands for
        // 3700.
        setMax(MAX_AMOUNT / STEP);
        // The bar listens to itself. Another listener set through setOnSeekBarChangeListener would
        // replace it and stop the amount reports.
        super.setOnSeekBarChangeListener(this);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    /** The amount the slider stands at. */
    public int getAmount() {
        return getProgress() * STEP;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) {
            // fromUser is not checked, so setProgress from code is reported too.
            listener.onProgressChange(String.valueOf(progress * STEP));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
