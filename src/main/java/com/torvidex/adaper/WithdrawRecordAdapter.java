/*
 * Binds each WithdrawRecord to one row of item_withdraw_record by putting its amount, name,
 * creation date and state into four text views. MainAdapter does the inflating, the injection of
 * the ViewHolder fields by their ViewInject ids, and the reuse of the holder tagged on recycled
 * rows. This class only supplies the layout, the holder and the binding.
 */
package com.torvidex.adaper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torvidex.base.MainAdapter;
import com.torvidex.bean.WithdrawRecord;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ViewInject;

public class WithdrawRecordAdapter extends MainAdapter<WithdrawRecord,WithdrawRecordAdapter.ViewHolder> {
    public WithdrawRecordAdapter(Context context) {
        super(context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    protected void onAdaptiveData(View convertView, ViewHolder viewHolder, WithdrawRecord record) {
        viewHolder.tv_money.setText(record.getAmount());
        viewHolder.tv_name.setText(record.getName());
        viewHolder.tv_time.setText(record.getCreateDate());
        viewHolder.tv_status.setText(record.getState());
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_withdraw_record;
    }

    @Override
    protected boolean isDependOnParent() {
        // True makes MainAdapter inflate the row against the list, so the row root's layout params
        // from XML are kept.
        return true;
    }

    class ViewHolder{

        @ViewInject(R.id.tv_time)
        TextView tv_time;
        @ViewInject(R.id.tv_money)
        TextView tv_money;
        @ViewInject(R.id.tv_name)
        TextView tv_name;
        @ViewInject(R.id.tv_status)
        TextView tv_status;
    }
}
