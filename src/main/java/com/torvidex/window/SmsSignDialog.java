/*
 * A dialog that collects a six-character SMS code and posts it, together with JSON from an earlier
 * step, to the confirm_sign_contract endpoint. The caller passes that JSON through setSmsData
 * before the user confirms, and may register a listener that fires once the request succeeds. An
 * EditText receives the typing while a watcher mirrors each character into a row of TextViews. The
 * confirm button checks the length before sending.
 */
package com.torvidex.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvidex.config.LogUtil;
import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.ToastUtils;
import com.torvidex.zhidaipay.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SmsSignDialog extends Dialog {

    @ViewInject(R.id.et_real_code)
    private EditText et_real_code;

    @ViewInject(R.id.ll_show_code)
    private LinearLayout ll_show_code;

    public void setSmsData(JSONObject jsonObject) {
        this.jsonData = jsonObject;
    }

    /**
     * Must be set through setSmsData before confirming. confirmSign reads smsSeq from it and also
     * sends the whole object under the key json.
     */
    private JSONObject jsonData;

    public interface OnSuccessListener {
        void onSuccess();
    }
    private OnSuccessListener listener;
    public void setOnSuccessListener(OnSuccessListener listener) {
        this.listener = listener;
    }

    public SmsSignDialog(@NonNull Context context) {
        super(context);
        getContext().setTheme(android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sms_input, null);
        setContentView(view);
        setParams();
        // Injection happens in the constructor, so et_real_code and ll_show_code are already bound
        // when onCreate attaches the watcher on first show.
        x.view().inject(this, view);
    }

    private void setParams() {
        setCancelable(true);
        // The back key can close the dialog, but touches outside it cannot.
        setCanceledOnTouchOutside(false);
        // Makes the window background fully transparent, so only the inflated layout shows.
        getWindow().getDecorView().getBackground().setAlpha(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        et_real_code.addTextChangedListener(new TextWatcher() {
            private String beforeStr;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Snapshot of the text before each edit; onTextChanged compares its length with
                // the new text to detect whether a character was added or removed.
                beforeStr = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String afterStr = charSequence.toString();
                // Display boxes sit at even child indexes and odd ones are skipped, so character n
                // goes to child 2n. Typing the third character (index 2) fills child 4, and
                // deleting it clears child 4. Only the last position is touched, which matches
                // adding or removing one character at the end.
                if(beforeStr.length() < afterStr.length()) {
                    int index = afterStr.length() - 1;
                    TextView child = (TextView) ll_show_code.getChildAt(index * 2);
                    String txt = "" + afterStr.charAt(index);
                    child.setText(txt);
                } else if(beforeStr.length() > afterStr.length()) {
                    int index = beforeStr.length() - 1;
                    TextView child = (TextView) ll_show_code.getChildAt(index * 2);
                    child.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Event({R.id.tv_cancel, R.id.tv_sure})
    private void onSomethingClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure:
                String real_code = et_real_code.getText().toString();
                LogUtil.i("msg", real_code);
                // Anything shorter than six characters is rejected with a toast, and the dialog
                // stays open.
                if(real_code.length() < 6) {
                    ToastUtils.info(getContext(), "请输入6位验证码");
                    return;
                }
                confirmSign();
                break;
        }
    }
    
    private void confirmSign() {
        try {
            String smsSeq = jsonData.getString("smsSeq");
            String real_code = et_real_code.getText().toString();

            JsonCreator creator = new JsonCreator(UrlContant.confirm_sign_contract);
            creator.put("authCode", real_code);
            creator.put("smsSeq", smsSeq);
            creator.put("json", jsonData);
            HttpRequester.post(getContext(), creator, true, true, new HttpRequester.HttpCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if(listener != null)
                        listener.onSuccess();
                }

                @Override
                public void onFailure(int errorCode) {

                }
            });
            // Closes right after posting, without waiting for the reply. The listener still runs
            // later if the request succeeds, and nothing happens on failure.
            dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.warning(getContext(), "数据异常");
            dismiss();
        }
    }
}
