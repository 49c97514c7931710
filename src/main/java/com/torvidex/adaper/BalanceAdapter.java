/*
 * Binds one DayBean to each row of a balance list. The row shows the date as year-month-day, the
 * amount with two decimals, and a horizontal bar whose width grows with the amount. The width
 * depends on the screen width dm passed to the constructor and on monthIncome, which
 * setmonthIncome replaces before redrawing every row.
 */
package com.torvidex.adaper;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvidex.base.MainAdapter;
import com.torvidex.bean.DayBean;
import com.torvidex.zhidaipay.R;

import java.text.DecimalFormat;

import org.xutils.view.annotation.ViewInject;

public class BalanceAdapter extends MainAdapter<DayBean,BalanceAdapter.ViewHolder> {
    /**
     * Available width in pixels; 440 of it is kept as the bar's minimum, so the scaled part spans
     * dm-440.
     */
    int dm;
    /**
     * Starts at 0.01 so the division in onAdaptiveData has a nonzero divisor before setmonthIncome
     * is called.
     */
    Double monthIncome=0.01;
    private DecimalFormat mDecimalFormat;
    public BalanceAdapter(Context context,int dm) {
        super(context);
        this.dm=dm;
        mDecimalFormat=new DecimalFormat("#0.00");
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_banlance;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    protected boolean isDependOnParent() {
        return true;
    }

    @Override
    protected void onAdaptiveData(View view, ViewHolder viewHolder, DayBean object) {
        viewHolder.item_banlance_textview_time.setText(object.getYear()+"-"+object.getMonth()+"-"+object.getDay());
        double amount=Double.parseDouble(object.getAmount());
        viewHolder.item_banlance_textview_amount.setText(mDecimalFormat.format(amount));
        // bar width scales with the day's share of the month income, plus a 440px base
        int px=(int)((dm-440)*(Double.parseDouble(object.getAmount())/monthIncome));
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(px+440, LinearLayout.LayoutParams.WRAP_CONTENT);
        viewHolder.item_banlance_layout.setLayoutParams(params);

    }

    public void setmonthIncome(String result){
        // A zero total is ignored and the previous divisor is kept; a non-numeric string throws
        // NumberFormatException from parseDouble.
        if (Double.parseDouble(result)!=0){
            monthIncome=Double.parseDouble(result);
        }
        notifyDataSetChanged();

    }

    class ViewHolder{
        @ViewInject(R.id.item_banlance_textview_time)
        private TextView item_banlance_textview_time ;
        @ViewInject(R.id.item_banlance_textview_amount)
        private TextView item_banlance_textview_amount ;
        @ViewInject(R.id.item_banlance_layout)
        private LinearLayout item_banlance_layout;
    }
}
