/*
 * Password-reset page inside LoginActivity's pager: sends phone, new password and verification
 * code to the find-password endpoint. The base ValidateCodeFragment supplies the code-request flow
 * through getCodeUrl() and the input check profData(). On success the form is cleared and the
 * pager returns to the login page.
 */
package com.torvidex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torvidex.config.UrlContant;
import com.torvidex.activity.LoginActivity;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.ViewUtils;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_forget_password)
public class ForgetPasswordFragment extends ValidateCodeFragment {
    /**
     * Page index used by LoginFragment to open this page.
     */
    public static final int POSITION = 2;

    @ViewInject(R.id.ll_forget_password)
    private LinearLayout ll_forget_password;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    @ViewInject(R.id.et_validate_code)
    private EditText et_validate_code;

    @Override
    protected void onInitData(@Nullable Bundle savedInstanceState) {
        // Adds a shadow to the form container only; this page needs no other setup.
        ViewUtils.addShadow(getContext(), ll_forget_password);
    }

    @Event({R.id.btn_find_password, R.id.tv_login})
    private void onSomethingClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_find_password:
                findPass();
                break;
            case R.id.tv_login:
                ((LoginActivity) getActivity()).changePager(LoginFragment.POSITION);
                break;
        }
    }

    private void findPass() {
        // Stops here, sending nothing, when profData() reports the inputs as unusable.
        if (!profData()) {
            return;
        }
        final String phone = et_phone.getText().toString();
        String password = et_password.getText().toString();
        String code = et_validate_code.getText().toString();

        JsonCreator creator = new JsonCreator(UrlContant.find_pass);
        creator.put("mobile", phone);
        creator.put("password", password);
        creator.put("captcha", code);

        // The callback expects a String, but the result is not read; success alone triggers the
        // reset of the page.
        HttpRequester.post(getContext(), creator, true, true, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The fields are emptied before leaving, so the next visit to this page starts
                // blank.
                et_phone.setText("");
                et_password.setText("");
                et_validate_code.setText("");
                ((LoginActivity) getActivity()).changePager(LoginFragment.POSITION);
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });

    }

    @Override
    protected String getCodeUrl() {
        return UrlContant.find_pass_code;
    }
}
