/*
 * Lets the user withdraw an amount to a chosen bank card. Tapping the card row opens
 * ChooseBankCardWindow, whose callback replaces card_id. Tapping the button runs validate, which
 * either sends the user to set a pay password or opens PayDialog for it. An entered password is
 * checked by a validate request, and only that request's success sends the withdraw request, whose
 * own success closes the screen; failures of either request leave the screen as it is.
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

public class WithdrawActivity extends TitleActivity implements ChooseBankCardWindow.OnBankChooseListener {

    private ChooseBankCardWindow mBankCardWindow;
    @ViewInject(R.id.withdraw_EditText)
    private EditText withdraw_EditText;
    /**
     * Card id sent with the withdrawal; it keeps this initial value until onBankChoose supplies
     * the user's choice.
     */
    private String card_id = "04f6b835e3f14101a15621b1b6b896f8";

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        mBankCardWindow = new ChooseBankCardWindow(this);
        mBankCardWindow.setOnBankChooseListener(this);
    }

    @Override
    protected String onInitTitle() {
        return getResString(R.string.withdraw);
    }

    @Event({R.id.withdraw_layout, R.id.withdraw_Button})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.withdraw_layout:
                mBankCardWindow.show();
                break;
            case R.id.withdraw_Button:
                validate();
                break;
        }
    }


    private void withdraw() {
        // Sends member id, card id and the raw text of the amount field, so the amount is not
        // parsed or checked on the device before posting.
        JsonCreator creator = new JsonCreator(UrlContant.withdraw);
        creator.put("member_id", PreferencesHelper.getString(WithdrawActivity.this, "member_id"));
        creator.put("card_id", card_id);
        creator.put("amount", withdraw_EditText.getText().toString());

        HttpRequester.post(WithdrawActivity.this, creator, true, false, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // Closing the activity on success is the only sign of completion shown here.
                WithdrawActivity.this.finish();
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    private void validate() {
        // Without a stored isPayPassword flag there is no password to check, so the user is sent
        // to set one instead of seeing the dialog.
        if (!PreferencesHelper.getBoolean(this, "isPayPassword")) {
            startActivity(new Intent(this, ResetDealPasswordActivity.class));
        } else {
            final PayDialog payDialog = new PayDialog(this);
            // The dialog shows the same amount text that withdraw later posts.
            payDialog.setMoney(withdraw_EditText.getText().toString());
            payDialog.setPasswordCallback(new PayDialog.PasswordCallback() {
                @Override
                public void callback(String password) {
                    // the all-zero password is rejected locally
                    if ("000000".equals(password)) {
                        payDialog.clearPasswordText();
                        Toast.makeText(WithdrawActivity.this, "密码为错误，请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        verificationPassword(password);
                        // The dialog closes as soon as the check request is sent, before its
                        // result is known.
                        payDialog.dismiss();
                    }
                }
            });
            // Clears any digits left in the dialog before it is shown.
            payDialog.clearPasswordText();
            payDialog.show();
        }
    }

    private void verificationPassword(String password) {
        JsonCreator creator = new JsonCreator(UrlContant.validate);
        creator.put("member_id", PreferencesHelper.getString(WithdrawActivity.this, "member_id"));
        creator.put("pay_password", password);

        HttpRequester.post(WithdrawActivity.this, creator, true, false, new HttpRequester.HttpCallback<String>() {


            @Override
            public void onSuccess(String result) {
                // Withdrawal is chained here, so it runs only after the server accepts the pay
                // password.
                withdraw();

            }

            @Override
            public void onFailure(int code) {

            }
        });
    }


    @Override
    public void onBankChoose(String cardID, String cardName, String cardNum, String cardIcon) {
        card_id = cardID;
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_withdraw;
    }
}
