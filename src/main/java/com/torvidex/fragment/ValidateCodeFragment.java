/*
 * Base for screens that request a verification code for a phone number and then check the form;
 * subclasses supply the endpoint through getCodeUrl. Tapping the code button validates the number,
 * disables the button and posts the request. On success it starts a 60-second countdown that
 * relabels the button each second and enables it again at the end. profData is the form check that
 * subclasses call before submitting. The timer field is shared by the click handler, the
 * countdown's own callbacks and onDestroy, which cancels a countdown still running.
 */
package com.torvidex.fragment;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.ToastUtils;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public abstract class ValidateCodeFragment extends BaseFragment {

    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.btn_get_validate_code)
    private Button btn_get_validate_code;
    @ViewInject(R.id.et_validate_code)
    private EditText et_validate_code;
    @ViewInject(R.id.et_password)
    private EditText et_password;

    /**
     * Seconds left as of the last tick, used only to build the button label.
     */
    private int time;
    private CountDownTimer timer;

    @Event(R.id.btn_get_validate_code)
    private void onGetValidateCode(View view) {
        String phone = et_phone.getText().toString();
        // Emptiness is checked before length so an empty field gets its own message.
        if (phone.equals("")) {
            ToastUtils.show(getContext(), getResString(R.string.please_input_phone));
            return;
        }

        // Only the length is checked, so any 11 characters pass.
        if (phone.length() != 11) {
            ToastUtils.show(getContext(), getResString(R.string.please_input_right_phone));
            return;
        }

        // Created here but started only after the server accepts the request. Example: a tick with
        // 59400 ms left gives 59400 / 1000 = 59, shown followed by the after_get text.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                time = (int) (millisUntilFinished / 1000);
                String after = getResString(R.string.after_get);
                btn_get_validate_code.setText(time + after);
            }

            @Override
            public void onFinish() {
                // Clearing the field stops onDestroy from cancelling a countdown that has already
                // ended.
                timer = null;
                btn_get_validate_code.setText(getResString(R.string.get_code));
                btn_get_validate_code.setEnabled(true);
            }
        };

        // Disabling before the request stops repeated taps from sending several requests while one
        // is pending.
        btn_get_validate_code.setEnabled(false);
        btn_get_validate_code.setText(getResString(R.string.code_sending));

        JsonCreator jsonCreator = new JsonCreator(getCodeUrl());
        jsonCreator.put("mobile", phone);
        HttpRequester.post(getContext(), jsonCreator, false, true, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // The isAdded guard keeps the countdown from starting, and touching the button,
                // after the fragment has been detached.
                if (isAdded()) {
                    timer.start();
                }
            }

            @Override
            public void onFailure(int code) {
                if (isAdded()) {
                    // Restores the button so the user can try again after a failed request.
                    btn_get_validate_code.setEnabled(true);
                    btn_get_validate_code.setText(getResString(R.string.get_code));
                }
            }
        });

    }

    /**
     * 视图数据合法性验证
     */
    protected boolean profData() {
        String phone = et_phone.getText().toString();
        String code = et_validate_code.getText().toString();
        // The flag collects every failure instead of returning at the first one, so both toasts
        // can appear; the password field is not checked here.
        boolean flag = true;

        if (phone.length() != 11) {
            ToastUtils.show(getContext(), getResString(R.string.please_input_right_phone));
            flag = false;
        }
        if (code.equals("")) {
            ToastUtils.show(getContext(), getResString(R.string.please_input_code));
            flag = false;
        }

        return flag;
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks from writing to the button of a destroyed view.
        if (timer != null) {
            timer.cancel();
        }

        super.onDestroy();
    }

    /**
     * Endpoint that the verification-code request is posted to.
     */
    protected abstract String getCodeUrl();

}
