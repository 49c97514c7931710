/*
 * Binds supported banks to rows with a logo loaded from the server, the bank name and, for two
 * bank types, a note on merchant restrictions.
 */
package com.torvidex.adaper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvidex.config.UrlContant;
import com.torvidex.base.MainAdapter;
import com.torvidex.bean.SupportBank;
import com.torvidex.zhidaipay.R;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 支持银行列表的适配器
 */
public class SupportBankAdapter extends MainAdapter<SupportBank, SupportBankAdapter.ViewHolder> {

    private ImageOptions mOptions;


    public SupportBankAdapter(Context context) {
        super(context);
        //默认图片
        mOptions = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.icon_default_bank).build();
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    protected void onAdaptiveData(View view, ViewHolder holder, SupportBank data) {

        // The logo path is appended to UrlContant.head, and a failed load shows the default bank
        // icon.
        x.image().bind(holder.iv_bank_logo, UrlContant.head + data.getBankPicture(), mOptions);
        holder.tv_bank_name.setText(data.getBankname());
        // Types "2" and "3" show a restriction note and any other type hides it, which also clears
        // a note left on a recycled row. getType must be non-null because equals is called on it.
        if (data.getType().equals("2")) {
            holder.tv_multiple.setVisibility(View.VISIBLE);
            holder.tv_multiple.setText("(仅支持单一商户)");
        } else if (data.getType().equals("3")) {
            holder.tv_multiple.setVisibility(View.VISIBLE);
            holder.tv_multiple.setText("(仅支持落地商户)");
        } else {
            holder.tv_multiple.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_support_bank;
    }

    @Override
    protected boolean isDependOnParent() {
        return true;
    }

    class ViewHolder {

        @ViewInject(R.id.iv_bank_logo)
        ImageView iv_bank_logo;

        @ViewInject(R.id.tv_bank_name)
        TextView tv_bank_name;

        @ViewInject(R.id.tv_multiple)
        TextView tv_multiple;

    }
}
