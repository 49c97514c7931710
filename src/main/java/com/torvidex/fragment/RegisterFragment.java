/*
 * Registration page of LoginActivity's pager. It collects phone, password, code and invite code,
 * plus area ids saved by the area picker and a channel name from the manifest, and posts them. The
 * agreement checkbox must be ticked first. On success it stores the member id and phone and closes
 * the activity with LoginFragment's LOGIN_SUCCESS. It also starts the area picker, the QR scanner
 * and the agreement web page, and takes their results back in onActivityResult().
 */
package com.torvidex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.zxingtest.zxing.activity.CaptureActivity;
import com.torvidex.config.UrlContant;
import com.torvidex.activity.ChooseAreaActivity;
import com.torvidex.activity.H5UrlPageActivity;
import com.torvidex.activity.LoginActivity;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.zhidaipay.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//注册 1
@ContentView(R.layout.fragment_register)
public class RegisterFragment extends ValidateCodeFragment {
    /**
     * Page index LoginFragment uses to open registration.
     */
    public static final int POSITION = 1;

    @ViewInject(R.id.ll_register)
    private LinearLayout ll_register;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_password)
    private EditText et_password;
    @ViewInject(R.id.et_validate_code)
    private EditText et_validate_code;
    @ViewInject(R.id.et_invite_code)
    private EditText et_invite_code;
    @ViewInject(R.id.register_choose_area)
    private TextView register_choose_area;
    @ViewInject(R.id.cb_shouquan)
    private CheckBox cb_shouquan;
    private Context context;
    String Province_id = "";
    /**
     * Channel name from manifest metadata, stored as a field and sent with each registration.
     */
    String frommarket;

    @Override
    protected void onInitData(@Nullable Bundle savedInstanceState) {

    }

    @Event({R.id.btn_register, R.id.tv_login, R.id.register_choose_area, R.id.iv_scan, R.id.tv_shouquan})
    private void onSomethingClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_register:
                register();
                break;
            case R.id.tv_login:
                ((LoginActivity) getActivity()).changePager(LoginFragment.POSITION);
                break;
            case R.id.register_choose_area:
                // Request code 1 for the area picker; its result is recognised by result code 56,
                // not by this request code.
                startActivityForResult(new Intent(getContext(), ChooseAreaActivity.class), 1);
                break;
            case R.id.iv_scan:
                // Request code 0 for the QR scanner; a RESULT_OK reply fills the invite code
                // field.
                startActivityForResult(new Intent(getContext(), CaptureActivity.class), 0);
                break;
            case R.id.tv_shouquan:
                Intent intent = new Intent(getActivity(), H5UrlPageActivity.class);
                intent.putExtra("url", UrlContant.agreement);
                intent.putExtra("title", "用户注册服务协议");
                startActivity(intent);
                break;
        }
    }

    private void register() {

        // profData() runs first, so invalid input is reported before the agreement check.
        if (!profData()) {
            return;
        }
        // Registration goes no further until the agreement box is ticked; only a toast is shown.
        if (!cb_shouquan.isChecked()) {
            ToastUtils.info(getContext(), "请查看并同意注册协议再进行注册");
        } else {
            final String phone = et_phone.getText().toString();
            String password = et_password.getText().toString();
            String code = et_validate_code.getText().toString();
            String invite = et_invite_code.getText().toString();

            JsonCreator creator = new JsonCreator(UrlContant.register);
            creator.put("mobile", phone);
            creator.put("captcha", code);
            creator.put("password", password);
            creator.put("inviteCode", invite);
            // Area ids come from preferences written by the area picker pages, not from this form;
            // if the picker was never used, whatever the preferences return is sent.
            creator.put("pro_id", PreferencesHelper.getString(getContext(), "pro_id"));
            creator.put("city_id", PreferencesHelper.getString(getContext(), "city_id"));
            creator.put("dist_id", PreferencesHelper.getString(getContext(), "dist_id"));

            try {
                // Reads the "UMENG_CHANNEL" value from this app's manifest meta-data.
                ApplicationInfo appInfo = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
                frommarket = appInfo.metaData.getString("UMENG_CHANNEL");
            } catch (PackageManager.NameNotFoundException e1) {
                // If the lookup fails, frommarket keeps its earlier value, which is null on a
                // first attempt.
                e1.printStackTrace();
            }
            creator.put("frommarket", frommarket);

            HttpRequester.post(getContext(), creator, true, true, new HttpRequester.HttpCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject member) {
                    try {
                        // A missing member_id throws before any preference is written, so the
                        // activity stays open with nothing saved.
                        String member_id = member.getString("member_id");
                        PreferencesHelper.putString(getContext(), "member_id", member_id);
                        PreferencesHelper.putString(getContext(), "mobile", phone);
                        // Uses the login result code so the caller treats registration like a
                        // completed login.
                        getActivity().setResult(LoginFragment.LOGIN_SUCCESS);//在onActivityResult()中接收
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

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code alone: RESULT_OK is treated as a scan and 56 as an area
        // pick, whatever the request code was.
        if (resultCode == Activity.RESULT_OK) {
            // The scanner returns its decoded text under "result", which becomes the invite code.
            String title = data.getExtras().getString("result");
            et_invite_code.setText(title);
        }
        if (resultCode == 56) {
            // The area picker returns the display label under "Province_name"; only the label is
            // shown here, and the ids travel through preferences.
            String title = data.getExtras().getString("Province_name");
            register_choose_area.setText(title);
        }
    }

    @Override
    protected String getCodeUrl() {
        return UrlContant.register_code;
    }

}
