/*
 * Shows a verification page that checks an 18-character ID number and a code before moving the
 * host activity's pager to the next page. The get-code button checks the ID field and posts
 * member_id and id_no to UrlContant.verify. On success it starts a 60-second countdown shown on
 * the button. The next button checks both fields and posts member_id and code to
 * UrlContant.code_verify. On success it asks the host ResetDealPasswordActivity to switch to
 * SetDealPasswordFragment.POSITION. The timer field is shared by getCode, the timer's own onFinish
 * and onDestroy.
 */
package com.torvidex.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torvidex.config.UrlContant;
import com.torvidex.activity.ResetDealPasswordActivity;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_authentication)
public class AuthenticationFragment extends BaseFragment {
    /**
     * Page index 0, in the same form as SetDealPasswordFragment.POSITION, which is passed to
     * changePager.
     */
    public static final int POSITION = 0;
    @ViewInject(R.id.password_edittext_id_card)
    private EditText password_edittext_id_card;
    @ViewInject(R.id.password_edittext_validate_code)
    private EditText password_edittext_validate_code;
    @ViewInject(R.id.password_button_get_code)
    private Button password_button_get_code;

    /**
     * Whole seconds left in the countdown, rewritten on every tick.
     */
    private int time;
    private CountDownTimer timer;

    @Override
    protected void onInitData(@Nullable Bundle savedInstanceState) {

    }

    @Event({
            R.id.password_button_get_code,
            R.id.password_next_bt
    })
    private void    onClick(View v) {
        switch (v.getId()) {
            case R.id.password_button_get_code:
                if (TextUtils.isEmpty(password_edittext_id_card.getText())) {
                    ToastUtils.info(getActivity(), "请输入身份证");
                } else if (password_edittext_id_card.getText().toString().length() != 18) {
                    ToastUtils.info(getActivity(), "请输入正确的身份证");
                } else {
                    getCode();
                }
                break;
            case R.id.password_next_bt:
                // The checks run in a fixed order: ID present, then code present, then ID length,
                // so only the first failing rule shows a toast.
                if (TextUtils.isEmpty(password_edittext_id_card.getText())) {
                    ToastUtils.info(getActivity(), "请输入身份证");
                } else if (TextUtils.isEmpty(password_edittext_validate_code.getText())) {
                    ToastUtils.info(getActivity(), "请输入验证码");
                } else if (password_edittext_id_card.getText().toString().length() != 18) {
                    ToastUtils.info(getActivity(), "请输入正确的身份证");
                } else {
                    ToastUtils.info(getActivity(), "下一步");
                    Next();
                }
                break;
        }
    }
    private void getCode() {
        //倒计时60秒
     timer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                time=(int) (millisUntilFinished / 1000);
                String get= getResString(R.string.after_get);
                password_button_get_code.setText(time+get);
            }
            public void onFinish() {
                // Clearing the field after the countdown lets onDestroy skip cancelling a finished
                // timer.
                timer =null;
                password_button_get_code.setText(getResString(R.string.get_code));
                password_button_get_code.setEnabled(true);
            }
        };
        // The button is disabled before the request so that more taps cannot send another request
        // while this one is pending.
        password_button_get_code.setEnabled(false);
        password_button_get_code.setText(getResString(R.string.code_sending));

        JsonCreator creator = new JsonCreator(UrlContant.verify);
        creator.put("member_id", PreferencesHelper.getString(getActivity(),"member_id"));
        creator.put("id_no", password_edittext_id_card.getText().toString());
       HttpRequester.post(getActivity(),creator,true,true,new HttpRequester.HttpCallback<String>() {
           @Override
           public void onSuccess(String data) {
               // The response can arrive after the fragment is detached, and the timer's ticks
               // need its resources, so the countdown starts only while the fragment is added.
               if (isAdded()) {
                   timer.start();
               }
           }

           @Override
           public void onFailure(int errorCode) {
               if (isAdded()) {
                   // On failure the countdown never started, so the button is restored to its idle
                   // text and made tappable again.
                   password_button_get_code.setEnabled(true);
                   password_button_get_code.setText(getResString(R.string.get_code));
               }
           }
       });
    }
    private void Next() {
        JsonCreator creator = new JsonCreator(UrlContant.code_verify);
        creator.put("member_id", PreferencesHelper.getString(getActivity(),"member_id"));
        creator.put("code", password_edittext_validate_code.getText().toString());
        HttpRequester.post(getActivity(),creator,true,false,new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
            //跳到重置界面
                ((ResetDealPasswordActivity)getActivity()).changePager(SetDealPasswordFragment.POSITION);
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }

    @Override
    public void onDestroy()
    {
        // The timer is null before any getCode call and after it finishes. Cancelling stops ticks
        // that would otherwise write to the button after the fragment is destroyed.
        if (timer!=null)
        {
            timer.cancel();
        }
        super.onDestroy();

    }
}
