/*
 * Lists supported banks, each with its name and a logo that xUtils loads from the app's assets,
 * with a default bank icon when loading fails. The row layout and holder match the ones
 * CreditCardAdapter uses.
 */
package com.torvidex.adaper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvidex.base.MainAdapter;
import com.torvidex.bean.CreditBank;
import com.torvidex.zhidaipay.R;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CreditBankAdapter extends MainAdapter<CreditBank,CreditBankAdapter.ViewHolder> {

    private ImageOptions mOptions;//加载图片策略

    public CreditBankAdapter(Context context) {
        super(context);
        mOptions = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.icon_default_bank)
                .build();
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_support_bank;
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
        String bankCode = object.getBankCode();

        // The logo is looked up by bank code under assets/bank_logo, so code "XYZ" loads
        // bank_logo/XYZ.png. A code with no file there, or a null code (which the concatenation
        // turns into "null.png"), gets the fallback icon.
        x.image().bind(viewHolder.iv_bank_logo,"assets://bank_logo/"+bankCode+".png",mOptions);
        viewHolder.tv_bank_name.setText(object.getBankName());

    }

    class ViewHolder{
        @ViewInject(R.id.iv_bank_logo)
        ImageView iv_bank_logo; //银行logo
        @ViewInject(R.id.tv_bank_name)
        TextView tv_bank_name;
    }
}
