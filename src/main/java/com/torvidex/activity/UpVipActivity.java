/*
 * Shows the VIP upgrade price and the fee rates for normal and VIP members, and sends the user to
 * payment when they may upgrade. Two requests run at start: one fetches prices and fees, the other
 * checks for existing repayment plans, and each sets a flag on success. The upgrade button checks
 * both flags and refetches whichever data is missing. It then either opens payment or shows a
 * dialog saying that unfinished repayment plans block the upgrade.
 */
package com.torvidex.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvidex.config.UrlContant;
import com.torvidex.activity.pay.PayVipActivity;
import com.torvidex.base.TitleActivity;
import com.torvidex.bean.AmountRate;
import com.torvidex.bean.RepayPlan;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.zhidaipay.R;

import java.text.DecimalFormat;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 申请VIP界面
 */
public class UpVipActivity extends TitleActivity {
    @ViewInject(R.id.tv_real_price_vip)
    private TextView tv_real_price_vip;
    @ViewInject(R.id.tv_ori_price_normal)
    private TextView tv_ori_price_normal;
    @ViewInject(R.id.tv_ori_price_vip)
    private TextView tv_ori_price_vip;
    @ViewInject(R.id.tv_normal_rate)
    private TextView tv_normal_rate;
    @ViewInject(R.id.tv_vip_rate)
    private TextView tv_vip_rate;
    @ViewInject(R.id.btn_update)
    private Button btn_update;
    /**
     * isUpVip is true only when the repayment plan list came back empty; the two isGet flags
     * record whether each request last succeeded.
     */
    private boolean isUpVip = false;
    private boolean isGetBillData = false;
    private boolean isGetVipData = false;

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_up_vip;
    }

    @Override
    protected String onInitTitle() {
        return getResString(R.string.update_to_vip);
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        // ANTI_ALIAS_FLAG goes with the strike-through because setFlags replaces all of the
        // paint's flags.
        tv_ori_price_normal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//中划线
        tv_ori_price_vip.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        getVipData();
        getBillData();
    }

    private void getBillData() {
        JsonCreator jsonCreator = new JsonCreator(UrlContant.repay_plan);
        jsonCreator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        // Only the first page of type-1 plans is fetched; a single item there is enough to block
        // the upgrade.
        jsonCreator.put("page_no", 1);
        jsonCreator.put("type", 1);
        HttpRequester.post(this, jsonCreator, false, false, RepayPlan.class, new HttpRequester.HttpCallback<List<RepayPlan>>() {
            @Override
            public void onSuccess(List<RepayPlan> list) {
                isGetBillData = true;
                if (list.size() > 0) {
                    isUpVip = false;
                } else {
                    isUpVip = true;
                }
            }

            @Override
            public void onFailure(int errorCode) {
                isGetBillData = false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored grade of 2 disables the button; nothing here enables it again.
        if (PreferencesHelper.getInt(this, "grade") == 2) {
            btn_update.setEnabled(false);
        }
    }

    private void getVipData() {
        HttpRequester.post(this, new JsonCreator(UrlContant.get_amount_rate), true, false, AmountRate.class, new HttpRequester.HttpCallback<AmountRate>() {
            @Override
            public void onSuccess(AmountRate result) {
                isGetVipData = true;
                // "#0.00" keeps two decimals and at least one integer digit, so 199 becomes
                // "199.00" and 0.5 becomes "0.50".
                DecimalFormat format = new DecimalFormat("#0.00");
                double vipAmount = Double.parseDouble(result.getVipAmount());
                double vipPrimeAmount = Double.parseDouble(result.getVipPrimeAmount());
                tv_real_price_vip.setText(format.format(vipAmount));
                tv_ori_price_vip.setText("¥" + format.format(vipPrimeAmount));

                float normalRate = Float.parseFloat(result.getFee());
                float vipRate = Float.parseFloat(result.getVipFee());
                float amount = Float.parseFloat(result.getMinAmount());
                // Each rate is its fee divided by the minimum amount, as a percentage: a fee of
                // "5" with a minimum of "1000" gives 5 / 1000 * 100 = 0.5, shown as "0.50%".
                tv_normal_rate.setText(format.format(normalRate / amount * 100) + "%");
                tv_vip_rate.setText(format.format(vipRate / amount * 100) + "%");
            }

            @Override
            public void onFailure(int errorCode) {
                isGetVipData = false;
            }
        });
    }

    @Event(R.id.btn_update)
    private void onUpdateClicked(View v) {
        // VIP data is checked first. If either request has not succeeded, the user is told, only
        // that request is sent again and the click ends, so a later click repeats the checks.
        if (!isGetVipData) {//防止是因为网络请求失败
            ToastUtils.info(this, getString(R.string.error_data));
            getVipData();
            return;
        }
        if (!isGetBillData) {
            ToastUtils.info(this, getString(R.string.error_data));
            getBillData();
            return;
        }
        if (isUpVip) {
            Intent intent = new Intent(this, PayVipActivity.class);
            // The VIP price text shown on screen, already formatted to two decimals, is passed as
            // the amount.
            intent.putExtra("amount", tv_real_price_vip.getText().toString());
            intent.putExtra("type", "vip");
            intent.putExtra("quantity", "1");
            intent.putExtra("goods_name", getResString(R.string.update_to_vip));
            startActivity(intent);
        } else {
            // A non-empty plan list leads here; the dialog can only be closed with its button.
            new AlertDialog.Builder(UpVipActivity.this).setTitle("提示").setCancelable(false).setMessage("您目前还存在未完成还款计划账单，暂时无法申请VIP").setNegativeButton("我知道了", null).show();
        }
    }

}
