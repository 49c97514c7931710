/*
 * Inflates the same bill row layout as the repay-plan list for each BillBean but binds no data, so
 * rows show the layout as inflated; the holder declares only the bank logo view.
 */
package com.torvidex.adaper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.torvidex.base.MainAdapter;
import com.torvidex.bean.BillBean;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ViewInject;

public class BillFragmentAdapter extends MainAdapter<BillBean,BillFragmentAdapter.ViewHolder>{

    public BillFragmentAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_bill;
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
    protected void onAdaptiveData(View view, ViewHolder viewHolder, BillBean object) {

    }

    class ViewHolder{
        @ViewInject(R.id.iv_bank_logo)
        ImageView iv_bank_logo; //银行logo
    }
}
