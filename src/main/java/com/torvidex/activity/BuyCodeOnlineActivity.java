/*
 * Starts an online purchase of invite codes. It fetches per-code prices, picks one by the stored
 * agentType, and defaults the count to 1. A text watcher keeps the price field at count × unit
 * price with a ".00" suffix. Submitting passes that displayed amount and the quantity to
 * PayBuyActivity under type "buy_code", then closes this screen.
 */
package com.torvidex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvidex.config.UrlContant;
import com.torvidex.activity.pay.PayBuyActivity;
import com.torvidex.base.TitleActivity;
import com.torvidex.bean.AmountRate;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class BuyCodeOnlineActivity extends TitleActivity {
    @ViewInject(R.id.code_tv_price)
    private TextView code_tv_price;
    @ViewInject(R.id.code_et_count)
    private EditText code_et_count;
    @ViewInject(R.id.code_btn_submit_apply)
    private Button code_btn_submit_apply;
    private final int IMAGE_OPEN = 1;
    private String pathImage;
    /**
     * Unit price per code, 0 until the rate request succeeds and for any agentType outside 1 to 4.
     */
    private int codeAmount;

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        getCodeAmount();
        code_et_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text counts as 0; e.g. 2 codes at 100 show "200.00".
                int count1 = s.toString().equals("") ? 0 : Integer.parseInt(s.toString());
                int totalAmount = count1 * codeAmount;
                code_tv_price.setText(totalAmount + ".00");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void getCodeAmount() {
        JsonCreator jsonCreator = new JsonCreator(UrlContant.get_amount_rate);
        HttpRequester.post(this, jsonCreator, true, false, AmountRate.class, new HttpRequester.HttpCallback<AmountRate>() {
            @Override
            public void onSuccess(AmountRate result) {
                int type = PreferencesHelper.getInt(BuyCodeOnlineActivity.this, "agentType");
                switch (type){
                    case 1:
                        codeAmount = Integer.parseInt(result.getFirstInviteCodeAmount());
                        break;
                    case 2:
                        codeAmount = Integer.parseInt(result.getSecondInviteCodeAmount());
                        break;
                    case 3:
                        codeAmount = Integer.parseInt(result.getThreeInviteCodeAmount());
                        break;
                    case 4:
                        codeAmount = Integer.parseInt(result.getFourInviteCodeAmount());
                        break;
                }

                code_tv_price.setText(codeAmount + "");
                // Setting "1" fires the watcher, so the plain price above is immediately replaced
                // by 1 × unit price with ".00".
                code_et_count.setText("1");
            }

            @Override
            public void onFailure(int errorCode) {
                finish();
            }
        });
    }

    @Event(value = {R.id.code_btn_submit_apply})
    private void onSomethingClicked(View v) {
        switch (v.getId()) {

            case R.id.code_btn_submit_apply:
                // An empty count or "0" is rejected before any payment screen opens.
                if (code_et_count.getText().toString().equals("") || "0".equals(code_et_count.getText().toString())) {
                    ToastUtils.info(this, getResString(R.string.input_buy_count));
                } else {
                    Intent intent = new Intent(this, PayBuyActivity.class);
                    intent.putExtra("type","buy_code");
                    // The amount handed on is the displayed text, including the ".00" suffix, not
                    // a recomputed number.
                    intent.putExtra("amount",code_tv_price.getText().toString());
                    intent.putExtra("goods_name",getResString(R.string.buy_code));
                    intent.putExtra("quantity",code_et_count.getText().toString());
                    startActivityForResult(intent,1);
                    // Closing right after the launch means the payment screen replaces this one
                    // rather than returning to it.
                    finish();
                }

                break;

        }

    }

    @Override
    protected String onInitTitle() {
        return getResString(R.string.buy_code);
    }


    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_buycode_online;
    }
}
