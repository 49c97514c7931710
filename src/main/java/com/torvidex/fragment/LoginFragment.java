/*
 * Login page of LoginActivity's pager: posts phone, password and verification code. On success it
 * stores the member id and phone in preferences and closes the activity with LOGIN_SUCCESS. The
 * base ValidateCodeFragment supplies the code request via getCodeUrl() and the input check
 * profData(). Links switch the pager to the forgot-password or register page.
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
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.zhidaipay.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//登录 0
@ContentView(R.layout.fragment_login)
public class LoginFragment extends ValidateCodeFragment {
    /**
     * Page index that the other pages pass to changePager() to return here.
     */
    public static final int POSITION = 0;
    /**
     * Result code set on the activity when login or registration succeeds; RegisterFragment reuses
     * it.
     */
    public static final int LOGIN_SUCCESS = 88;

    @ViewInject(R.id.ll_login)
    private LinearLayout ll_login;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    @ViewInject(R.id.et_validate_code)
    private EditText et_validate_code;

    @Override
    protected void onInitData(@Nullable Bundle savedInstanceState) {

    }

    @Event({R.id.btn_login, R.id.tv_forget_password, R.id.tv_register})
    private void onSomethingClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_forget_password:
                ((LoginActivity) getActivity()).changePager(ForgetPasswordFragment.POSITION);
                break;
            case R.id.tv_register:
                ((LoginActivity) getActivity()).changePager(RegisterFragment.POSITION);
                break;
        }
    }

    private void login() {
        // Stops before building the request when profData() reports the inputs as unusable.
        if (!profData()) {
            return;
        }

        // Declared final so the success callback can store the phone that was submitted.
        final String phone = et_phone.getText().toString();
        String password = et_password.getText().toString();
        String code = et_validate_code.getText().toString();

        JsonCreator creator = new JsonCreator(UrlContant.login);
        creator.put("mobile", phone);
        creator.put("password", password);
        creator.put("captcha", code);
        HttpRequester.post(getContext(), creator, true, true, new HttpRequester.HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject member) {
                try {
                    // If "member_id" is missing, getString throws before anything is stored, so no
                    // partial login is saved and the activity stays open.
                    String member_id = member.getString("member_id");
                    PreferencesHelper.putString(getContext(), "member_id", member_id);
                    PreferencesHelper.putString(getContext(), "mobile", phone);
                    // setResult() comes before finish() so the caller receives LOGIN_SUCCESS.
                    getActivity().setResult(LOGIN_SUCCESS);//在onActivityResult()中接收
                    getActivity().finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }

    @Override
    protected String getCodeUrl() {
        return UrlContant.login_code;
    }
}
