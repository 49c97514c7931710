/*
 * A Dialog with a prompt, an optional amount line and a password field. A TextWatcher on the field
 * calls the callback whenever the text reaches exactly LENGTH characters. The close button only
 * dismisses the dialog; the callback is never called for it. Callers set the callback and the
 * texts before or after show(). clearPasswordText empties the field so another try can begin.
 */
package com.torvidex.window;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvidex.zhidaipay.R;

/**
 * A dialog that takes a six-digit password (or SMS code) and hands it to its callback as soon as
 * the sixth digit is typed.
 */
public class PayDialog extends Dialog {

    public interface PasswordCallback {
        void callback(String password);
    }

    /**
     * The number of characters that makes the input complete; the callback fires only at exactly
     * this length.
     */
    private static final int LENGTH = 6;

    private final TextView pay_dialog_textview;
    private final TextView tv_money;
    private final EditText et_password;
    private PasswordCallback passwordCallback;

    public PayDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_pay);
        pay_dialog_textview = (TextView) findViewById(R.id.pay_dialog_textview);
        tv_money = (TextView) findViewById(R.id.pay_dialog_money);
        et_password = (EditText) findViewById(R.id.pay_dialog_password);
        findViewById(R.id.pay_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every edit, so deleting a digit and typing it again fires the
                // callback again with the new six characters.
                if (s.length() == LENGTH && passwordCallback != null) {
                    passwordCallback.callback(s.toString());
                }
            }
        });
    }

    /** The amount shown above the password boxes. */
    public void setMoney(String money) {
        // The amount goes into the pay_dialog_money format string as its argument.
        tv_money.setText(getContext().getString(R.string.pay_dialog_money, money));
        // The line is made visible only here, so a dialog that never gets an amount keeps the
        // visibility given in the layout.
        tv_money.setVisibility(View.VISIBLE);
    }

    /** The prompt, e.g. "请输入手机验证码" when the dialog takes an SMS code. */
    public void setpay_dialog_textview(String text) {
        pay_dialog_textview.setText(text);
    }

    public void setPasswordCallback(PasswordCallback passwordCallback) {
        this.passwordCallback = passwordCallback;
    }

    public void clearPasswordText() {
        // Emptying the field also runs afterTextChanged with a length of 0, which does not fire
        // the callback.
        et_password.setText("");
    }
}
