package com.torvidex.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.torvidex.activity.ResetDealPasswordActivity;
import com.torvidex.config.Key;
import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;

/**
 * Asks for the member's pay password before a payment or a card change and checks it with the backend
 * (/app/payPassword/validate). A member who has not set one yet (the "isPayPassword" setting) is sent to
 * ResetDealPasswordActivity to set it instead, and the listener is not called.
 */
public class PasswordUtils {

    public interface OnPasswordConfirmListener {
        /** True when the backend accepted the password, false when it refused it or could not be asked. */
        void onPasswordConfirm(boolean confirmed);
    }

    private final Activity activity;
    private OnPasswordConfirmListener listener;
    private AlertDialog dialog;

    public PasswordUtils(Activity activity) {
        this.activity = activity;
    }

    public void setOnPasswordConfirmListener(OnPasswordConfirmListener listener) {
        this.listener = listener;
    }

    public void check() {
        // A key never stored reads as false, so a member with no saved flag is sent to set a
        // password.
        if (!PreferencesHelper.getBoolean(activity, Key.ISPAYPASSWORD)) {
            ToastUtils.info(activity, "请先设置交易密码");
            activity.startActivity(new Intent(activity, ResetDealPasswordActivity.class));
            return;
        }
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Caps typing at 6 digits; the click handler still rejects fewer.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        input.setHint("6位数字交易密码");
        // The positive button gets a null listener here and its real one after show(), since
        // getButton returns null before the dialog is shown.
        dialog = new AlertDialog.Builder(activity)
                .setTitle("请输入交易密码")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", null)
                .create();
        dialog.show();
        // Set after show() so that a wrong length keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = input.getText().toString();
                if (password.length() != 6) {
                    ToastUtils.info(activity, "请输入6位数的交易密码");
                    return;
                }
                // Dismissed before the request, so after a refusal the caller must call check()
                // again to retry.
                dialog.dismiss();
                validate(password);
            }
        });
    }

    private void validate(String password) {
        JsonCreator creator = new JsonCreator(UrlContant.validate);
        // Sends "" as the member id when none is stored, since getString defaults to "".
        creator.put(Key.MEMBER_ID, PreferencesHelper.getString(activity, Key.MEMBER_ID));
        creator.put(Key.PAY_PASSWORD, password);
        HttpRequester.post(activity, creator, true, false, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                if (listener != null) {
                    listener.onPasswordConfirm(true);
                }
            }

            @Override
            public void onFailure(int code) {
                if (listener != null) {
                    listener.onPasswordConfirm(false);
                }
            }
        });
    }
}
