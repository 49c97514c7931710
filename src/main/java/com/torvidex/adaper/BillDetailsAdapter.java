/*
 * Binds Payment records to bill-detail rows showing the bank name, the last four card digits, the
 * creation date, the state text and a signed amount. The sign, icon and first colour come from the
 * type set through setType: type 1 prints a minus sign with the consume icon, and type 2 prints a
 * plus sign with the repay icon. The state check that follows can then override the amount colour.
 */
package com.torvidex.adaper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvidex.base.MainAdapter;
import com.torvidex.bean.Payment;
import com.torvidex.zhidaipay.R;

import java.text.DecimalFormat;

import org.xutils.view.annotation.ViewInject;

public class BillDetailsAdapter extends MainAdapter<Payment, BillDetailsAdapter.ViewHolder> {
        /**
         * Defaults to 0 until setType is called; for that value neither the amount text nor the
         * logo is set in onAdaptiveData.
         */
        private int type;
    private DecimalFormat df;
    public BillDetailsAdapter(Context context) {
            super(context);
        // "#.00" prints no leading zero below one: 0.5 becomes ".50", while 3 becomes "3.00".
        df=new DecimalFormat("#.00");
        }

        /**
         * Does not refresh the list; rows already on screen keep the old type until they are
         * redrawn.
         */
        public void setType(int type){
                this.type=type;
        }

    @Override
    protected int getItemLayout() {
            return R.layout.item_bill_details;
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
    protected void onAdaptiveData(View view, ViewHolder viewHolder, Payment object) {
        viewHolder.bill_item_textview_1.setText(object.getBankName());
        String cardNo = object.getCardNo();
        viewHolder.bill_item_textview_2.setText("(尾号"+cardNo.substring(cardNo.length()-4, cardNo.length())+")");
        viewHolder.bill_item_textview_3.setText(object.getCreateDate());
        viewHolder.bill_item_textview_5.setText(object.getState());
            if(type==1){
                viewHolder.bill_item_textview_4.setTextColor(getContext().getResources().getColor(R.color.exits_red));
                // getAmount is a string, so parseDouble throws on null or non-numeric text.
                viewHolder.bill_item_textview_4.setText("-"+df.format(Double.parseDouble(object.getAmount())));
                viewHolder.iv_bank_logo.setImageResource(R.drawable.icon_consume);
            }else if (type==2){
                viewHolder.bill_item_textview_4.setTextColor(getContext().getResources().getColor(R.color.cardBodyColor));
                viewHolder.bill_item_textview_4.setText("+"+df.format(Double.parseDouble(object.getAmount())));
                viewHolder.iv_bank_logo.setImageResource(R.drawable.icon_repay);
            }
        // This comparison includes a trailing space, so the state text must match it exactly.
        // A failed amount is greyed; otherwise a type-2 amount keeps its repayment colour.
        if(object.getState().equals("已失败 ")){
            viewHolder.bill_item_textview_4.setTextColor(getContext().getResources().getColor(R.color.font_lighter));
        }else if (type!=2){
            viewHolder.bill_item_textview_4.setTextColor(getContext().getResources().getColor(R.color.exits_red));
        }
    }
        public class ViewHolder{
            @ViewInject(R.id.bill_item_textview_1)
            private TextView bill_item_textview_1;
            @ViewInject(R.id.bill_item_textview_2)
            private TextView bill_item_textview_2;
            @ViewInject(R.id.bill_item_textview_3)
            private TextView bill_item_textview_3;
            @ViewInject(R.id.bill_item_textview_4)
            private TextView bill_item_textview_4;
            @ViewInject(R.id.bill_item_textview_5)
            private TextView bill_item_textview_5;
            @ViewInject(R.id.iv_bank_logo)
            ImageView iv_bank_logo;
        }
    }
