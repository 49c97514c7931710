/*
 * Binds each repayment plan to a card row and lets the user switch the plan on or off. Each row
 * shows the bank logo, the card tail, period figures and a circular progress of repaid against
 * statement amount. The switch listener is attached once per created row view, and every bind
 * stores the row's plan in the switch tag so that one listener acts on whichever plan the row
 * holds now. A tap asks for confirmation and then posts the new close state, and on success the
 * owning fragment reloads its data. Cancelling the dialog or a failed request flips the switch
 * back.
 */
package com.torvidex.adaper;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvidex.config.UrlContant;
import com.torvidex.RepayplanFragment;
import com.torvidex.base.MainAdapter;
import com.torvidex.bean.RepayPlan;
import com.torvidex.config.LogUtil;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.view.CircleProgressBar;
import com.torvidex.zhidaipay.R;

import java.text.DecimalFormat;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *设置计划的 适配器
 */
public class RepayPlanAdapter extends MainAdapter<RepayPlan, RepayPlanAdapter.ViewHolder> implements View.OnClickListener {

    private ImageOptions mOptions;
    /**
     * Formats with at least one integer digit and exactly two decimals, so 5 becomes "5.00" and
     * 0.5 becomes "0.50".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("#0.00");
    /**
     * Held so that a successful status change can ask it to reload its data.
     */
    private RepayplanFragment fragment;

    public RepayPlanAdapter(RepayplanFragment fragment) {
        super(fragment.getContext());
        this.fragment = fragment;
        //默认图片
        mOptions = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.icon_default_bank).build();
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    protected void onAdaptiveData(View view, ViewHolder holder, RepayPlan data) {

        // The picture path is appended to UrlContant.head, and if loading fails the default bank
        // icon set in mOptions is shown.
        x.image().bind(holder.iv_bank_logo, UrlContant.head + data.getBankPicture(), mOptions);
        holder.tv_repay_time.setText(data.getCurrentTime());
        // onClick reads this tag to find which plan a recycled switch belongs to, so it must be
        // set on every bind.
        holder.sc_plan_switch.setTag(data);
        // An isClose of 0 means the plan is running, which shows as a checked switch.
        holder.sc_plan_switch.setChecked(data.getIsClose() == 0);
        holder.tv_bank_name.setText(data.getCardName());
        String cardNo = data.getCardNo();
        // Shows only the last four characters, so cardNo must be non-null and at least four
        // characters long or substring throws.
        holder.tv_card_number_four.setText("(尾号" + cardNo.substring(cardNo.length() - 4, cardNo.length()) + ")");
        holder.tv_this_term_pay.setText(data.getCurrentMoney());
        holder.tv_total_term.setText(data.getPeriod() + "");
        double total = data.getStatementMoney();
        double repayment = data.getRepayMoney();

        // Caps the repaid figure at the statement total so that neither the amount nor the
        // progress passes 100%: a total of 1000 with 1250 repaid shows 1000.00 and 100%.
        if (repayment > total) {
            repayment = total;
        }

        holder.tv_total_money.setText(mDecimalFormat.format(total));
        holder.tv_repaid_money.setText(mDecimalFormat.format(repayment));
        int progress = getProgress(repayment, total);
        holder.tv_progress.setText(progress + "%");
        holder.pb_repay_progress.setProgress(progress);

        // Sets the default term text: a running plan with currentPeriod 3 shows "第3期还款中" and a
        // closed one shows "2期已还". Statement states 2 and 3 below overwrite it, so this step must
        // come first.
        if (data.getIsClose() == 0) {
            holder.tv_current_term.setText("第" + data.getCurrentPeriod() + "期还款中");
        } else {
            holder.tv_current_term.setText(data.getCurrentPeriod() - 1 + "期已还");
        }

        // Statement states 2 and 3 both use the repay_status2 title, and any other state picks the
        // title by whether the plan is running.
        if(data.getStatementState() == 2){
            holder.tv_current_term.setText(getResString(R.string.repaid_over));
            holder.tv_title_repay_time.setText(getResString(R.string.repay_status2));

        }else if(data.getStatementState() == 3){
            holder.tv_current_term.setText(getResString(R.string.repay_failure));
            holder.tv_title_repay_time.setText(getResString(R.string.repay_status2));
        }else{
            if (data.getIsClose() == 0) {
                holder.tv_title_repay_time.setText(getResString(R.string.pay_time));
            } else {
                holder.tv_title_repay_time.setText(getResString(R.string.repay_status2));
            }
        }

    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_repay_plan;
    }

    @Override
    protected boolean isDependOnParent() {
        return true;
    }

    @Override
    protected void onItemViewCreated(View view, ViewHolder holder) {
        // Registered once when the row view is created; the plan comes from the tag at click time,
        // so no listener is needed per bind.
        holder.sc_plan_switch.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {

        // The switch has already toggled when this runs, so isChecked is the state the user asked
        // for and it picks the dialog message. The switch keeps its new position while the dialog
        // is open and is turned back unless the user confirms.
        final SwitchCompat switchCompat = (SwitchCompat) view;
        final RepayPlan rp = (RepayPlan) switchCompat.getTag();
        String msg;

        if (switchCompat.isChecked()) {
            msg = getResString(R.string.msg_confirm_open);
        } else {
            msg = getResString(R.string.msg_confirm_close);
        }

        new AlertDialog.Builder(getContext())
                .setTitle(R.string.important_hint)
                .setMessage(msg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // A checked switch maps to is_close 0 (open) and an unchecked one to 1
                        // (closed), the same reading onAdaptiveData uses for isClose.
                        if (switchCompat.isChecked()) {
                            switchPlanStatus(switchCompat , rp.getId(), 0);
                            LogUtil.i("msg", "按钮打开了");
                        } else {
                            switchPlanStatus(switchCompat , rp.getId(), 1);
                            LogUtil.i("msg", "按钮关闭了");
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The negative button dismisses the dialog without cancelling it, so this
                        // flip and the cancel listener's flip never both run for one tap.
                        switchCompat.setChecked(!switchCompat.isChecked());
                    }
                })
                // Dismissing the dialog with back or an outside tap flips the switch back too.
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        switchCompat.setChecked(!switchCompat.isChecked());
                    }
                })
                .show();
    }

    /**
     * Posts card_set_id and is_close to the close_repay_plan endpoint while the switch stays as
     * toggled. On success the fragment reloads, which rebinds the switch from fresh data; on
     * failure the switch is flipped back to its previous position.
     */
    private void switchPlanStatus(final SwitchCompat switchCompat , String planId, int planStatus) {

        JsonCreator creator = new JsonCreator(UrlContant.close_repay_plan);
        creator.put("card_set_id", planId);
        creator.put("is_close", planStatus);

        HttpRequester.post(getContext(), creator, true, true, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                fragment.onUpdateData();

            }

            @Override
            public void onFailure(int errCode) {
                switchCompat.setChecked(!switchCompat.isChecked());
            }
        });
    }

    /**
     * 计算进度
     *
     * @param repayment 还款金额
     * @param total     还款总额
     * @return 还款的百分比
     */
    private int getProgress(double repayment, double total) {
        // Truncates toward zero, so 333.5 of 1000 gives 33.35 and then 33. A total of 0 with a
        // repayment of 0 gives NaN, which the int cast turns into 0.
        return (int) (repayment / total * 100);
    }

    class ViewHolder {

        @ViewInject(R.id.iv_bank_logo)
        ImageView iv_bank_logo;

        @ViewInject(R.id.tv_bank_name)
        TextView tv_bank_name;

        @ViewInject(R.id.tv_card_number_four)
        TextView tv_card_number_four;

        @ViewInject(R.id.tv_title_repay_time)
        TextView tv_title_repay_time;

        @ViewInject(R.id.tv_repay_time)
        TextView tv_repay_time;

        @ViewInject(R.id.tv_total_term)
        TextView tv_total_term;

        @ViewInject(R.id.tv_this_term_pay)
        TextView tv_this_term_pay;

        @ViewInject(R.id.pb_repay_progress)
        CircleProgressBar pb_repay_progress;

        @ViewInject(R.id.tv_current_term)
        TextView tv_current_term;

        @ViewInject(R.id.tv_total_money)
        TextView tv_total_money;

        @ViewInject(R.id.tv_repaid_money)
        TextView tv_repaid_money;

        @ViewInject(R.id.tv_progress)
        TextView tv_progress;
        @ViewInject(R.id.sc_plan_switch)
        SwitchCompat sc_plan_switch;

    }
}
