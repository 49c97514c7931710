/*
 * Recharges the member's balance from a bank card picked in ChooseBankCardWindow, whose callback
 * stores only the card id. Tapping the recharge button opens ResetDealPasswordActivity if no pay
 * password is recorded. Otherwise a PayDialog collects the password. The password is sent to the
 * validate endpoint, and only when that succeeds does recharge post member_id, card_id and the
 * typed amount, then finish.
 */
package com.torvidex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torvidex.base.TitleActivity;
import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.window.ChooseBankCardWindow;
import com.torvidex.window.PayDialog;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * description : 充值
 */

public class RechargeActivity extends TitleActivity implements ChooseBankCardWindow.OnBankChooseListener {

    @ViewInject(R.id.recharge_EditText)
    private EditText recharge_EditText;

    @Override
    protected String onInitTitle() {
        return getResString(R.string.recharge);
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_recharge;
    }

    private ChooseBankCardWindow mBankCardWindow;
    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        // The window is created once and reused, and this activity receives its choice through
        // onBankChoose.
        mBankCardWindow = new ChooseBankCardWindow(this);
        mBankCardWindow.setOnBankChooseListener(this);
    }

    @Event({R.id.recharge_layout,R.id.recharge_Button})
    private void onClick(View v){
        switch (v.getId()) {
            case R.id.recharge_layout: {
                mBankCardWindow.show();
                break;
            }
            case R.id.recharge_Button: {
                validate();
                break;
            }
        }
    }

    @Override
    public void onBankChoose(String cardId, String bankName, String cardNumber, String cardImage) {
        card_id = cardId;
    }

    private void recharge(){
        JsonCreator creator = new JsonCreator(UrlContant.recharge);
        creator.put("member_id", PreferencesHelper.getString(this,"member_id"));
        creator.put("card_id", card_id);
        // The amount is sent as the raw text of the field, with no parsing or range check.
        creator.put("amount", recharge_EditText.getText().toString());
        HttpRequester.post(this, creator, true, false, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
               finish();
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    /**
     * Initial card id, sent when no card has been chosen. Any choice in the bank window replaces
     * it.
     */
    private String card_id = "04f6b835e3f14101a15621b1b6b896f8";
    private void validate() {
        if (!PreferencesHelper.getBoolean(this, "isPayPassword")) {
            startActivity(new Intent(this, ResetDealPasswordActivity.class));
        } else {
            final PayDialog payDialog = new PayDialog(this);
            payDialog.setMoney(recharge_EditText.getText().toString());
            payDialog.setPasswordCallback(new PayDialog.PasswordCallback() {
                @Override
                public void callback(String password) {
                    // "000000" is rejected locally: the input is cleared and the dialog stays
                    // open. Any other password is sent for verification, and the dialog closes
                    // without waiting for the server.
                    if ("000000".equals(password)) {
                        payDialog.clearPasswordText();
                        Toast.makeText(RechargeActivity.this, "密码为错误，请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        //可以去支付了
                        verificationPassword(password);
                        payDialog.dismiss();
                    }
                }
            });
            // Clears any earlier input before showing the dialog.
            payDialog.clearPasswordText();
            payDialog.show();
        }
    }

    private void verificationPassword(String password) {
        JsonCreator creator = new JsonCreator(UrlContant.validate);
        creator.put("member_id", PreferencesHelper.getString(this,"member_id"));
        creator.put("pay_password",password);
        HttpRequester.post(this, creator, true, false, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The recharge request is made only after the password check succeeds, so a failed
                // check sends nothing.
                recharge();
            }
            @Override
            public void onFailure(int code) {

            }
        });
    }
}
