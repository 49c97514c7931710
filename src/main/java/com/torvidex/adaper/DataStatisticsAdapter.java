/*
 * Shows one row per StatisticsList entry, titled from its year and month: year Y and month M read
 * "Y年M月数据统计". No other field of the entry is bound, and no click handling is set here.
 */
package com.torvidex.adaper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torvidex.base.MainAdapter;
import com.torvidex.bean.StatisticsList;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ViewInject;

public class DataStatisticsAdapter extends MainAdapter<StatisticsList, DataStatisticsAdapter.ViewHolder> {
    public DataStatisticsAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_data_statistics;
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
    protected void onAdaptiveData(View view, ViewHolder viewHolder, StatisticsList object) {
        // The month is joined as given, with no zero padding.
        viewHolder.tv_titile.setText(object.getYear()+"年"+object.getMonth()+"月数据统计");
    }

    class ViewHolder{
        @ViewInject(R.id.tv_titile)
        TextView tv_titile;
    }
}
