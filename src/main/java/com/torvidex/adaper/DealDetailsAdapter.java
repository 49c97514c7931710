/*
 * Binds deal records to rows that show a title, time, order number, type, status and amount, and
 * opens a details window for the row whose button is tapped. One DealDetailsWindow is built in the
 * constructor and reused for every tap. Binding stores each record as the tag of its row's button.
 * The adapter itself is the single click listener, and it reads that tag back to fill and show the
 * window.
 */
package com.torvidex.adaper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvidex.base.MainAdapter;
import com.torvidex.bean.DealDetails;
import com.torvidex.utils.ViewUtils;
import com.torvidex.window.DealDetailsWindow;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ViewInject;

public class DealDetailsAdapter extends MainAdapter<DealDetails, DealDetailsAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Built once per adapter and refilled on each click, so no new window is created per tap.
     */
    private DealDetailsWindow mWindow;

    public DealDetailsAdapter(Context context) {
        super(context);
        // The cast requires the adapter to be built with an Activity context; any other Context
        // throws ClassCastException here.
        mWindow = new DealDetailsWindow((Activity) context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    protected void onItemViewCreated(View convertView, ViewHolder holder) {
        ViewUtils.addShadow(getContext(), holder.ll_shadow_layout);
        // One listener serves every row, so it cannot tell rows apart by itself and depends on the
        // tag set in onAdaptiveData.
        holder.btn_check_details.setOnClickListener(this);

    }

    @Override
    protected void onAdaptiveData(View convertView, ViewHolder holder, DealDetails dealDetails) {
        //生成标题，详细信息为"无"时只显示交易类型
        if (dealDetails.getInfo().equals("无")) {
            holder.tv_title.setText(dealDetails.getType());
        } else {
            // With type "Withdraw" and info "Card" this gives "Withdraw(Card)"; getInfo must not
            // be null, since equals is called on it above.
            holder.tv_title.setText(dealDetails.getType() + "(" + dealDetails.getInfo() + ")");
        }

        //设置交易时间
        holder.tv_deal_time.setText(dealDetails.getCreateDate());
        //设置单号
        holder.tv_order_no.setText(dealDetails.getOrderNo());
        //设置交易类型
        holder.tv_deal_type.setText(dealDetails.getType());
        //设置交易状态
        holder.tv_deal_status.setText(dealDetails.getState());
        //设置交易金额
        holder.tv_deal_money.setText(dealDetails.getAmount());
        //以tag存储数据
        holder.btn_check_details.setTag(dealDetails);
    }

    @Override
    public void onClick(View view) {
        // The tag holds the record bound last to this row, so a reused row opens the window with
        // its current data rather than an earlier one.
        DealDetails dealDetails = (DealDetails) view.getTag();
        mWindow.setDetailsData(dealDetails);
        mWindow.show();
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_deal_details;
    }

    @Override
    protected boolean isDependOnParent() {
        return true;
    }


    class ViewHolder {
        @ViewInject(R.id.ll_shadow_layout)
        LinearLayout ll_shadow_layout;
        @ViewInject(R.id.tv_title)
        TextView tv_title;
        @ViewInject(R.id.tv_deal_time)
        TextView tv_deal_time;
        @ViewInject(R.id.tv_order_no)
        TextView tv_order_no;
        @ViewInject(R.id.tv_deal_type)
        TextView tv_deal_type;
        @ViewInject(R.id.tv_deal_status)
        TextView tv_deal_status;
        @ViewInject(R.id.tv_deal_money)
        TextView tv_deal_money;
        @ViewInject(R.id.btn_check_details)
        Button btn_check_details;
    }


}
