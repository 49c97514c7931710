/*
 * Inflates the bank-category row layout for each CreditBank item but binds nothing, so every row
 * shows the layout unchanged; its ViewHolder declares no views.
 */
package com.torvidex.adaper;

import android.content.Context;
import android.view.View;

import com.torvidex.base.MainAdapter;
import com.torvidex.bean.CreditBank;
import com.torvidex.zhidaipay.R;

public class BankAdapter extends MainAdapter<CreditBank, BankAdapter.ViewHolder> {
    public BankAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_bank_category;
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
    protected void onAdaptiveData(View view, ViewHolder viewHolder, CreditBank object) {

    }

    class ViewHolder{
    }
}
