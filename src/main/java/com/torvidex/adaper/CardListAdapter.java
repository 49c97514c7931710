/*
 * Lists bank cards with name, full card number, type label and logo, and opens a card's details
 * only after a password check. Each row's change button carries its CardList in the view tag. The
 * adapter itself is the click listener: it stores that card and asks PasswordUtils to check. On a
 * successful result it starts BankCardInfoActivity for a result, with the card under the extra
 * "data". The context must be an Activity, because it is cast both for PasswordUtils and for
 * starting the activity.
 */
package com.torvidex.adaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvidex.config.UrlContant;
import com.torvidex.activity.BankCardInfoActivity;
import com.torvidex.base.MainAdapter;
import com.torvidex.bean.CardList;
import com.torvidex.utils.PasswordUtils;
import com.torvidex.zhidaipay.R;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 银行卡列表适配器
 *
 */
public class CardListAdapter extends MainAdapter<CardList, CardListAdapter.ViewHolder> implements View.OnClickListener,PasswordUtils.OnPasswordConfirmListener{

    private ImageOptions mOptions;
    private PasswordUtils mPasswordUtils;
    /**
     * Set on each change-button click and read when the password result arrives. Only one pending
     * choice is held, so a second click before the result replaces it.
     */
    private CardList chosenCard;
    public CardListAdapter(Context context) {
        super(context);
        mPasswordUtils = new PasswordUtils((Activity)getContext());
        mPasswordUtils.setOnPasswordConfirmListener(this);
        mOptions = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.icon_default_bank)
                .build();
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_bank_car;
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
    protected void onItemViewCreated(View view, ViewHolder viewHolder) {
        // Attached once per created view. The card it acts on comes from the tag refreshed on
        // every bind, so a recycled row acts on its current card.
        viewHolder.tv_change.setOnClickListener(this);
    }
    @Override
    protected void onAdaptiveData(View view, ViewHolder viewHolder, CardList object) {
        viewHolder.band_name_tv.setText(object.getBankName());
        viewHolder.card_number_tv.setText(object.getCardno());
        viewHolder.tv_type.setText(getType(object.getCardType()));
        x.image().bind(viewHolder.bank_icon_imageview, UrlContant.head + object.getBankPicture(),mOptions);
        viewHolder.tv_change.setTag(object);
        // Type "1" hides the change button, and any other type, including "2", shows it; a null
        // type has already thrown in getType.
        if (object.getCardType().equals("1")){
            viewHolder.tv_change.setVisibility(View.GONE);
        }else {
            viewHolder.tv_change.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onClick(View v) {
        chosenCard = (CardList)v.getTag();
        mPasswordUtils.check();
    }

    @Override
    public void onPasswordConfirm(boolean result) {
        if (result){
            Intent intent = new Intent(getContext(), BankCardInfoActivity.class);
            // putExtra with an object compiles only if CardList is Parcelable or Serializable.
            intent.putExtra("data",chosenCard);
            ((Activity)getContext()).startActivityForResult(intent,0);
        }
    }
    /**
     * Maps "1" to 储蓄卡 and "2" to 信用卡; any other code yields an empty label.
     */
    private String getType(String type){
        String value = "";
                if (type.equals("1")){
             value = "储蓄卡";
                }else if (type.equals("2")){
                    value= "信用卡";
                }
        return value;
    }
    class ViewHolder{
        @ViewInject(R.id.band_name_tv)
        private TextView band_name_tv;
        @ViewInject(R.id.card_number_tv)
        private TextView card_number_tv;
        @ViewInject(R.id.bank_icon_imageview)
        private ImageView bank_icon_imageview;
        @ViewInject(R.id.tv_type)
        private TextView tv_type;
        @ViewInject(R.id.tv_change)
        private TextView tv_change;

    }
}
