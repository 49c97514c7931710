/*
 * Binds benefit records to rows that show a masked name, the creation date, a masked mobile number
 * and the amount with two decimals.
 */
package com.torvidex.adaper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torvidex.base.MainAdapter;
import com.torvidex.bean.BenefitBean;
import com.torvidex.zhidaipay.R;

import java.text.DecimalFormat;

import org.xutils.view.annotation.ViewInject;

public class ShareDetailsAdapter extends MainAdapter<BenefitBean, ShareDetailsAdapter.ViewHolder> {

    private DecimalFormat mDecimalFormat = new DecimalFormat("#0.00");

    public ShareDetailsAdapter(Context context) {
        super(context);
    }

    @Override
    protected ShareDetailsAdapter.ViewHolder getViewHolder() {
        return new ShareDetailsAdapter.ViewHolder();
    }


    @Override
    protected void onAdaptiveData(View view, ShareDetailsAdapter.ViewHolder holder, BenefitBean bean) {

        String name = bean.getName();
        // Keeps only the last character of the name behind "**", so name must be non-empty; "abc"
        // shows "**c".
        holder.item_share_details_tv1.setText("**" + name.substring(name.length() - 1, name.length()));
        holder.item_share_details_tv2.setText(bean.getCreateDate());

        String mobile = bean.getMobile();

        // Keeps the last four characters, so "12345678901" shows "*** **** 8901"; a mobile shorter
        // than four characters makes substring throw.
        holder.item_share_details_tv3.setText("*** **** " + mobile.substring(mobile.length() - 4, mobile.length()));
        // getAmount must be numeric text for Double.parseDouble; "3.5" shows "3.50".
        holder.item_share_details_tv4.setText(mDecimalFormat.format(Double.parseDouble(bean.getAmount())));

    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_share_details;
    }

    @Override
    protected boolean isDependOnParent() {
        return true;
    }

    class ViewHolder {

        @ViewInject(R.id.item_share_details_tv1)
        private TextView item_share_details_tv1;

        @ViewInject(R.id.item_share_details_tv2)
        private TextView item_share_details_tv2;

        @ViewInject(R.id.item_share_details_tv3)
        private TextView item_share_details_tv3;

        @ViewInject(R.id.item_share_details_tv4)
        private TextView item_share_details_tv4;
    }
}
