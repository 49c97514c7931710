/*
 * Binds plan detail records to rows that show a status label, the bill time, the period number and
 * the bill amount with two decimals.
 */
package com.torvidex.adaper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torvidex.base.MainAdapter;
import com.torvidex.bean.RepayPlanDetails;
import com.torvidex.zhidaipay.R;

import java.text.DecimalFormat;

import org.xutils.view.annotation.ViewInject;

/**
 * 设置计划详情的适配器
 */
public class RepayPlanDetailsAdapter extends MainAdapter<RepayPlanDetails, RepayPlanDetailsAdapter.ViewHolder> {


    private DecimalFormat mDecimalFormat = new DecimalFormat("#0.00");

    public RepayPlanDetailsAdapter(Context context) {
        super(context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    protected void onAdaptiveData(View view, ViewHolder holder, RepayPlanDetails data) {

        // Bill states 1 and 2 both read as processing, 3 as success and 4 as failure. Any other
        // value sets no status text, so a recycled row keeps its previous label.
        switch (data.getBillState()) {
            case 1:
                holder.tv_status.setText("处理中");
                break;

            case 2:
                holder.tv_status.setText("处理中");
                break;

            case 3:
                holder.tv_status.setText("代还成功");
                break;

            case 4:
                holder.tv_status.setText("代还失败");
                break;
        }

        holder.tv_date_time.setText(data.getBillTime());

        holder.tv_terms.setText("第" + data.getBillDuetime() + "期");

        // getBillMoney must be numeric text, since Float.parseFloat throws on anything else;
        // "12.5" is shown as "12.50".
        float money = Float.parseFloat(data.getBillMoney());

        holder.tv_money.setText(mDecimalFormat.format(money));
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_repay_plan_details;
    }

    @Override
    protected boolean isDependOnParent() {
        return true;
    }

    class ViewHolder {

        @ViewInject(R.id.tv_status)
        TextView tv_status;

        @ViewInject(R.id.tv_date_time)
        TextView tv_date_time;

        @ViewInject(R.id.tv_terms)
        TextView tv_terms;

        @ViewInject(R.id.tv_money)
        TextView tv_money;
    }
}
