/*
 * Lists saved cards. Each row shows the bank name, the last four card digits, and a bank logo that
 * xUtils loads from the server prefix plus the card's picture path, with a default bank icon on
 * failure. Tapping a row writes that card's id into preferences under "card_id".
 */
package com.torvidex.adaper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvidex.config.UrlContant;
import com.torvidex.base.MainAdapter;
import com.torvidex.bean.CardList;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.zhidaipay.R;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BankCardListAdapter extends MainAdapter<CardList,BankCardListAdapter.ViewHolder>{

    private ImageOptions mOptions;

    public BankCardListAdapter(Context context) {
        super(context);
        mOptions = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.icon_default_bank)
                .build();
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_bank_card;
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
    protected void onAdaptiveData(View view, ViewHolder viewHolder, CardList object) {
        viewHolder.tv_bank_name.setText(object.getBankName());
        String cardno = object.getCardno();
        // Final so the click listener can capture this row's id. The listener is replaced on every
        // bind, so a recycled view always reports the card it currently shows.
        final String card_id = object.getId();
        // The card_id is stored when the user picks the row, not on each bind.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesHelper.putString(getContext(),"card_id",card_id);
            }
        });
        // Needs a card number of at least four characters: "6222020012345678" shows "(尾号5678)",
        // while a shorter or null number throws.
        viewHolder.tv_card_number_four.setText("(尾号" + cardno.substring(cardno.length() - 4, cardno.length()) + ")");
        x.image().bind(viewHolder.iv_bank_logo,UrlContant.head + object.getBankPicture(),mOptions);

    }

    class ViewHolder{
        @ViewInject(R.id.tv_bank_name)
        TextView tv_bank_name;
        @ViewInject(R.id.tv_card_number_four)
        TextView tv_card_number_four;
        @ViewInject(R.id.iv_bank_logo)
        ImageView iv_bank_logo;
    }
}
