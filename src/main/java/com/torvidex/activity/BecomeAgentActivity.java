/*
 * Lists four agent levels with their price, share rate and number of invite codes granted, all
 * loaded from get_amount_rate, and starts payment for the level tapped. getRate fills the labels
 * and sets rateLoaded, which onClick requires before it opens a payment screen. Level 1 goes to
 * PayAgentTypeActivity and levels 2 to 4 go to PayAgentActivity, each with the displayed price and
 * title as extras. On every resume, checkAgentType disables the buttons for the stored agent level
 * and all lower ones.
 */
package com.torvidex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvidex.config.UrlContant;
import com.torvidex.activity.pay.PayAgentActivity;
import com.torvidex.activity.pay.PayAgentTypeActivity;
import com.torvidex.base.TitleActivity;
import com.torvidex.bean.AmountRate;
import com.torvidex.config.LogUtil;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.zhidaipay.R;

import java.text.DecimalFormat;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class BecomeAgentActivity extends TitleActivity {

    @Override
    protected String onInitTitle() {
        return getResString(R.string.apply_agent);
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_become_agent;
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        getRate();
        initThroughText();
    }

    /**
     * Runs on each resume, not just on creation, so a level stored in preferences before returning
     * to this screen disables its buttons right away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkAgentType();
    }

    @ViewInject(R.id.gold_apply_button)
    private Button gold_apply_button;
    @ViewInject(R.id.gold_diamond_button)
    private Button gold_diamond_button;
    @ViewInject(R.id.gold_company1_button)
    private Button gold_company1_button;
    @ViewInject(R.id.gold_company2_button)
    private Button gold_company2_button;

    @ViewInject(R.id.tv_title_gold)
    private TextView tv_title_gold;
    @ViewInject(R.id.tv_title_diamond)
    private TextView tv_title_diamond;
    @ViewInject(R.id.tv_title_company1)
    private TextView tv_title_company1;
    @ViewInject(R.id.tv_title_company2)
    private TextView tv_title_company2;

    @ViewInject(R.id.tv_real_price_gold)
    private TextView tv_real_price_gold;
    @ViewInject(R.id.tv_real_price_diamond)
    private TextView tv_real_price_diamond;
    @ViewInject(R.id.tv_real_price_company1)
    private TextView tv_real_price_company1;
    @ViewInject(R.id.tv_real_price_company2)
    private TextView tv_real_price_company2;

    @ViewInject(R.id.tv_ori_price_gold)
    private TextView tv_ori_price_gold;
    @ViewInject(R.id.tv_ori_price_diamond)
    private TextView tv_ori_price_diamond;
    @ViewInject(R.id.tv_ori_price_company1)
    private TextView tv_ori_price_company1;
    @ViewInject(R.id.tv_ori_price_company2)
    private TextView tv_ori_price_company2;

    @ViewInject(R.id.tv_gold_rate)
    private TextView tv_gold_rate;
    @ViewInject(R.id.tv_diamond_rate)
    private TextView tv_diamond_rate;
    @ViewInject(R.id.tv_company1_rate)
    private TextView tv_company1_rate;
    @ViewInject(R.id.tv_company2_rate)
    private TextView tv_company2_rate;

    @Event({R.id.gold_apply_button, R.id.gold_diamond_button, R.id.gold_company1_button, R.id.gold_company2_button})
    private void onClick(View v) {
        // Prices are read back from the labels, so a click before a successful getRate would send
        // unfilled text; instead show an error toast and fetch again.
        if (!rateLoaded) {
            ToastUtils.info(this, getString(R.string.error_data));
            getRate();
            return;
        }
        switch (v.getId()) {
            case R.id.gold_apply_button:
                // The price sent is the label text as formatted by getRate, e.g. "1999.00", and
                // goods_name is the level's title label.
                jumpAgentType(1, "黄金代理商", tv_real_price_gold.getText().toString(), tv_title_gold.getText().toString());
                break;
            case R.id.gold_diamond_button:
                jump(2, "白金代理商", tv_real_price_diamond.getText().toString(), tv_title_diamond.getText().toString());
                break;
            case R.id.gold_company1_button:
                jump(3, "钻石代理商", tv_real_price_company1.getText().toString(), tv_title_company1.getText().toString());
                break;
            case R.id.gold_company2_button:
                jump(4, "城市合伙人", tv_real_price_company2.getText().toString(), tv_title_company2.getText().toString());
                break;
        }
    }

    private void jumpAgentType(int type, String title, String price, String agent) {
        Intent intent = new Intent(BecomeAgentActivity.this, PayAgentTypeActivity.class);
        intent.putExtra("agent_type", type);
        intent.putExtra("type", "agent");
        intent.putExtra("amount", price);
        intent.putExtra("goods_name", agent);
        intent.putExtra("quantity", "1");
        startActivityForResult(intent, 1);
    }

    private void jump(int type, String title, String price, String agent) {
        Intent intent = new Intent(BecomeAgentActivity.this, PayAgentActivity.class);
        intent.putExtra("agent_type", type);
        intent.putExtra("type", "agent");
        intent.putExtra("amount", price);
        intent.putExtra("goods_name", agent);
        intent.putExtra("quantity", "1");
        startActivityForResult(intent, 1);
    }

    private void initThroughText() {
    }

    public void getRate() {
        JsonCreator creator = new JsonCreator(UrlContant.get_amount_rate);
        HttpRequester.post(this, creator, true, false, AmountRate.class, new HttpRequester.HttpCallback<AmountRate>() {
            @Override
            public void onSuccess(AmountRate rate) {
                // Prices are shown with two decimals, so "1999" becomes "1999.00".
                DecimalFormat df = new DecimalFormat("#0.00");
                tv_real_price_gold.setText(df.format(Double.parseDouble(rate.getFirstAgentAmount())));
                tv_real_price_diamond.setText(df.format(Double.parseDouble(rate.getSecondAgentAmount())));
                tv_real_price_company1.setText(df.format(Double.parseDouble(rate.getThreeAgentAmount())));
                tv_real_price_company2.setText(df.format(Double.parseDouble(rate.getFourAgentAmount())));
                // Share amounts are divided by 100 and printed with the default double text, so
                // "50" shows as "0.5%" and "120" as "1.2%".
                tv_gold_rate.setText(Double.parseDouble(rate.getFirstShareAmount()) / 100.0 + "%");
                tv_diamond_rate.setText(Double.parseDouble(rate.getSecondShareAmount()) / 100.0 + "%");
                tv_company1_rate.setText(Double.parseDouble(rate.getThreeShareAmount()) / 100.0 + "%");
                tv_company2_rate.setText(Double.parseDouble(rate.getFourShareAmount()) / 100.0 + "%");

                // 赠送的邀请码个数 = 代理金额 / 邀请码金额
                tv_ori_price_gold.setText("赠送" + Integer.parseInt(rate.getFirstAgentAmount()) / Integer.parseInt(rate.getFirstInviteCodeAmount()) + "个邀请码");
                // Integer division drops the remainder: an agent amount of 1000 with an invite
                // code amount of 300 gives 3 codes. Both values must parse as whole numbers.
                tv_ori_price_diamond.setText("赠送" + Integer.parseInt(rate.getSecondAgentAmount()) / Integer.parseInt(rate.getSecondInviteCodeAmount()) + "个邀请码");
                tv_ori_price_company1.setText("赠送" + Integer.parseInt(rate.getThreeAgentAmount()) / Integer.parseInt(rate.getThreeInviteCodeAmount()) + "个邀请码");
                tv_ori_price_company2.setText("赠送" + Integer.parseInt(rate.getFourAgentAmount()) / Integer.parseInt(rate.getFourInviteCodeAmount()) + "个邀请码");
                // Set only after every label is filled, so an exception above leaves it false and
                // later clicks keep fetching again.
                rateLoaded = true;
            }

            @Override
            public void onFailure(int code) {
                // A failed request keeps clicks blocked, and the next click repeats the request.
                rateLoaded = false;
            }
        });
    }

    String type;
    /**
     * Gate for onClick; only getRate's callbacks write it.
     */
    Boolean rateLoaded = false;

    /**
     * Reads isAgent and agentType from preferences; nothing is disabled when isAgent is false.
     */
    private void checkAgentType() {
        LogUtil.i("msg", "ISAGENT = " + PreferencesHelper.getBoolean(this, "isAgent"));
        LogUtil.i("msg", "AGENT_TYPE = " + PreferencesHelper.getInt(this, "agentType"));
        if (PreferencesHelper.getBoolean(this, "isAgent")) {
            // 已是某级代理时，禁用该级及以下的申请按钮
            switch (PreferencesHelper.getInt(this, "agentType")) {
                // The cases have no break, so each level disables its own button and every lower
                // one: agentType 3 disables the level 3, 2 and 1 buttons and leaves level 4 open.
                // Values outside 1 to 4 disable nothing, and buttons are never re-enabled here.
                case 4:
                    gold_company2_button.setEnabled(false);
                case 3:
                    gold_company1_button.setEnabled(false);
                case 2:
                    gold_diamond_button.setEnabled(false);
                case 1:
                    gold_apply_button.setEnabled(false);
            }
        }
    }
}
