/*
 * Collects a six-character trade password twice and, once both entries pass validation, posts it
 * with the stored member id to the server. The click handler checks the fields in a fixed order
 * and shows a toast for the first check that fails. Only when every check passes does Next build
 * and send the request. On success it records in preferences that a trade password exists and
 * finishes the host activity. On failure it does nothing here, leaving the message to
 * HttpRequester's shared error handling.
 */
package com.torvidex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 描述:设置交易密码
 */
@ContentView(R.layout.fragment_set_the_password)
public class SetDealPasswordFragment extends BaseFragment {

    public static final int POSITION = 1;


    @ViewInject(R.id.password_edittext_password)
    private EditText password_edittext_password; //交易密码（第一次）
    @ViewInject(R.id.password_edittext_password_2)
    private EditText password_edittext_password_2; //交易密码 (第二次)

    @Event(R.id.password_next_bt)
    private void onClick(View view) {
        if (view.getId() == R.id.password_next_bt) {
            if (TextUtils.isEmpty(password_edittext_password.getText())) {
                ToastUtils.info(getActivity(), "请输入交易密码");
            } else if (password_edittext_password.length() != 6) {
                ToastUtils.info(getActivity(), "请输入6位数的交易密码");

            } else if (TextUtils.isEmpty(password_edittext_password_2.getText())) {
                ToastUtils.info(getActivity(), "请再次输入交易密码");

            } else if (!password_edittext_password.getText().toString().equals(password_edittext_password_2.getText().toString())) {
                ToastUtils.info(getActivity(), "两次密码不一致，请检查");
            } else {
                //下一步
                Next();
            }
        }
    }


    //接口
    private void Next() {
        // The payload is serialized and RSA-encrypted by HttpRequester before sending, so the keys
        // here are the only place the field names are set.
        JsonCreator jsonCreator = new JsonCreator(UrlContant.install);
        jsonCreator.put("member_id", PreferencesHelper.getString(getActivity(), "member_id"));
        jsonCreator.put("new_pass", password_edittext_password.getText().toString());
        jsonCreator.put("comfirm_pass", password_edittext_password_2.getText().toString());

        // The true flags show a loading dialog during the request and a success toast with the
        // server's message.
        HttpRequester.post(getActivity(), jsonCreator, true, true, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // 设置isPayPassword 改为 true （代表已经设置交易密码）
                PreferencesHelper.putBoolean(getActivity(), "isPayPassword", true);
                // The preference is written before finishing so whatever screen resumes next
                // already sees the password as set.
                getActivity().finish();
            }

            @Override
            public void onFailure(int code) {
            }
        });
    }


    /**
     * This screen needs no data on creation; everything happens in the click handler.
     */
    @Override
    protected void onInitData(@Nullable Bundle savedInstanceState) {

    }


}
