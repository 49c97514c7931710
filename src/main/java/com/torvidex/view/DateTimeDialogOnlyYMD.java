/*
 * Shows a year/month/day picker dialog that starts on today's date and hands the picked date to a
 * listener when the confirm button is pressed. The constructor sets each picker's range and
 * starting value and hides any picker the caller turns off. Both buttons share onClick, which
 * always dismisses the dialog first. Only the confirm button then builds a Calendar from the
 * pickers and passes its Date on. A hidden month or year picker still gives its starting value to
 * that date.
 */
package com.torvidex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.torvidex.zhidaipay.R;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog that picks a date by year, month and day, each of which can be hidden (a hidden day
 * picks the first of the month).
 */
public class DateTimeDialogOnlyYMD extends Dialog implements View.OnClickListener {

    public interface MyOnDateSetListener {
        void onDateSet(Date date);
    }

    private final MyOnDateSetListener listener;
    private final NumberPicker np_year;
    private final NumberPicker np_month;
    private final NumberPicker np_day;

    public DateTimeDialogOnlyYMD(Context context, MyOnDateSetListener listener,
                                 boolean isDayVisible, boolean isMonthVisible, boolean isYearVisible) {
        super(context);
        this.listener = listener;
        setContentView(R.layout.dialog_date_ymd);
        np_year = (NumberPicker) findViewById(R.id.np_year);
        np_month = (NumberPicker) findViewById(R.id.np_month);
        np_day = (NumberPicker) findViewById(R.id.np_day);
        Calendar now = Calendar.getInstance();
        // If the current year is Y, the year range is Y-10 through Y, so no future year can be
        // chosen.
        np_year.setMinValue(now.get(Calendar.YEAR) - 10);
        np_year.setMaxValue(now.get(Calendar.YEAR));
        np_year.setValue(now.get(Calendar.YEAR));
        np_month.setMinValue(1);
        np_month.setMaxValue(12);
        // Calendar.MONTH counts from zero, so one is added to show 1 to 12; onClick subtracts it
        // back.
        np_month.setValue(now.get(Calendar.MONTH) + 1);
        np_day.setMinValue(1);
        // The day range is 1 to 31 for every month; onClick clamps the day to the chosen month's
        // real length.
        np_day.setMaxValue(31);
        np_day.setValue(now.get(Calendar.DAY_OF_MONTH));
        np_year.setVisibility(isYearVisible ? View.VISIBLE : View.GONE);
        np_month.setVisibility(isMonthVisible ? View.VISIBLE : View.GONE);
        np_day.setVisibility(isDayVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_date_confirm).setOnClickListener(this);
        findViewById(R.id.btn_date_cancel).setOnClickListener(this);
    }

    public void hideOrShow() {
        if (isShowing()) {
            dismiss();
        } else {
            show();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Cancel, or a confirm with no listener, only closes the dialog.
        if (v.getId() == R.id.btn_date_confirm && listener != null) {
            Calendar calendar = Calendar.getInstance();
            // clear() leaves the time fields at zero, so the Date is midnight of the picked day in
            // the default time zone.
            calendar.clear();
            calendar.set(Calendar.YEAR, np_year.getValue());
            calendar.set(Calendar.MONTH, np_month.getValue() - 1);
            int day = np_day.getVisibility() == View.VISIBLE ? np_day.getValue() : 1;
            // Clamping stops lenient rollover: day 31 with month 2 in a non-leap year gives a
            // maximum of 28, so the date is the 28th and not a day in March.
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            listener.onDateSet(calendar.getTime());
        }
    }
}
