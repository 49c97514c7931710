/*
 * Binds each RepayPlan to a bill row. The row shows the bank logo loaded from the server path
 * (with a default icon on failure), the card name and last four digits, the repaid and statement
 * amounts with two decimals, the period count, and the start and end dates. Amounts come from the
 * plan as doubles and are formatted here, and the repaid figure is capped at the statement total
 * before display.
 */
package com.torvidex.adaper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvidex.base.MainAdapter;
import com.torvidex.bean.RepayPlan;
import com.torvidex.config.UrlContant;
import com.torvidex.zhidaipay.R;

import java.text.DecimalFormat;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BillAdapter extends MainAdapter<RepayPlan, BillAdapter.ViewHolder> {
    private ImageOptions mOptions;
    /**
     * "#0.00" always prints at least one integer digit and exactly two decimals, so 0.5 becomes
     * "0.50".
     */
    private DecimalFormat mDecimalFormat=new DecimalFormat("#0.00");
    public BillAdapter(Context context) {
        super(context);
        mOptions = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.icon_default_bank)
                .build();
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
    protected void onAdaptiveData(View view, ViewHolder viewHolder, RepayPlan object) {
        x.image().bind(viewHolder.iv_bank_logo, UrlContant.head + object.getBankPicture(),mOptions);
        viewHolder.tv_bank_name.setText(object.getCardName());
        String cardNo = object.getCardNo();
        // Takes the last four characters; a card number shorter than four throws
        // StringIndexOutOfBoundsException.
        viewHolder.tv_card_number_four.setText("(尾号" + cardNo.substring(cardNo.length()-4, cardNo.length()) + ")");
        viewHolder.tv_start_time.setText("");
        double repaid_money = object.getRepayMoney();
        double total_money = object.getStatementMoney();
        // The displayed repaid amount never exceeds the total: repaid 1200 against a total of 1000
        // reads 1000.00 of 1000.00. Only the local copy changes, not the RepayPlan.
        if (repaid_money>total_money){
            repaid_money=total_money;
        }
        viewHolder.tv_repaid_money.setText(mDecimalFormat.format(repaid_money));
        viewHolder.tv_total_money.setText(mDecimalFormat.format(total_money));
        viewHolder.tv_qishu.setText("共(" + object.getPeriod() + ")期");
        viewHolder.tv_start_time.setText(object.getStartDate());
        viewHolder.tv_end_time.setText(object.getEndDate());
    }

    /**
     * Empty override, so no listeners are attached when a row view is created.
     */
    @Override
    protected void onItemViewCreated(View view, ViewHolder viewHolder) {

    }

    class ViewHolder{
        @ViewInject(R.id.iv_bank_logo)
        ImageView iv_bank_logo; //银行logo
        @ViewInject(R.id.tv_bank_name)
        TextView tv_bank_name;
        @ViewInject(R.id.tv_card_number_four)
        TextView tv_card_number_four;
        @ViewInject(R.id.tv_repaid_money)
        TextView tv_repaid_money;
        @ViewInject(R.id.tv_total_money)
        TextView tv_total_money;
        @ViewInject(R.id.tv_qishu)
        TextView tv_qishu;
        @ViewInject(R.id.tv_start_time)
        TextView tv_start_time;
        @ViewInject(R.id.tv_end_time)
        TextView tv_end_time;
    }
}
