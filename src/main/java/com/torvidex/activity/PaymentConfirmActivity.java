/*
 * Requests an SMS verification code for one of four paid operations chosen by the "type" extra,
 * then sends the entered code to the matching confirm endpoint. onInitContentData reads the intent
 * extras and calls getSmsCode at once. The reply to that apply request is kept in smsData and sent
 * back as the "json" field by payConfirm, so paying is refused until an apply request has
 * succeeded. A 60-second countdown on the resend button is built before each apply request and
 * started only when the request succeeds. A successful confirm updates local preferences for the
 * type and finishes with PAY_SUCCESS or PAY_CANCEL as the result.
 */
package com.torvidex.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvidex.base.TitleActivity;
import com.torvidex.config.LogUtil;
import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.zhidaipay.R;

import java.text.DecimalFormat;

import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * description : 支付确认
 */

public class PaymentConfirmActivity extends TitleActivity {

    /**
     * Result codes passed to setResult when a confirm request succeeds; the flag given to
     * payConfirm decides which one.
     */
    public static final int PAY_SUCCESS = 88;
    public static final int PAY_CANCEL = 11;

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_payment_confirm;
    }

    @ViewInject(R.id.et_sms_code)
    private EditText et_sms_code;
    @ViewInject(R.id.tv_sms_msg)
    private TextView tv_sms_msg;
    @ViewInject(R.id.btn_resend)
    private Button btn_resend;

    private String type;
    private String cardId;
    private String quantity = "";
    /**
     * Values sent as confirmFlag and compared again in the success callback to pick the result
     * code.
     */
    private String FLAG_CONFIRM = "1";
    private String FLAG_CANCEL = "2";
    private String amount;
    private int agent_type;
    @Override
    protected String onInitTitle() {
        return getResString(R.string.payment_confirm);
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        type = getIntent().getStringExtra("type");
        cardId = getIntent().getStringExtra("card_id");
        // A missing amount extra throws here. The "#0" pattern drops the fraction using
        // DecimalFormat's default half-even rounding, so "12.5" becomes "12", "13.5" becomes "14"
        // and "99.99" becomes "100".
        double mamount = Double.parseDouble(getIntent().getStringExtra("amount"));
        DecimalFormat df = new DecimalFormat("#0");
        amount = df.format(mamount);
        LogUtil.i("msg",amount);
        quantity = getIntent().getStringExtra("quantity");
        // Defaults to 0 when absent, which getSmsCode rejects for the "agent" type.
        agent_type = getIntent().getIntExtra("agent_type", 0);
        getSmsCode();
    }

    private CountDownTimer timer;
    private int time;
    /**
     * Builds a new 60-second timer ticking once a second but does not start it. onTick shows the
     * whole seconds left, for example 42500 ms gives 42 followed by the after_get text. onFinish
     * sets timer to null, so onFailure and onDestroy skip cancelling it.
     */
    private void initTimer(){
        timer = new CountDownTimer(60*1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                time = (int) (millisUntilFinished / 1000);
                String str = getResString(R.string.after_get);
                btn_resend.setText(time+str);
            }

            @Override
            public void onFinish() {
                timer = null;
                btn_resend.setText("重新发送");
                btn_resend.setEnabled(true);
            }
        };
    }

    private JSONObject smsData;
    /**
     * Chooses the apply endpoint by type. An unknown type leaves creator null, and the check after
     * the switch then shows a toast and finishes. A null type throws NullPointerException at the
     * string switch.
     */
    private void getSmsCode(){
        JsonCreator creator = null;
        switch (type){
            case "active_account":
                creator = new JsonCreator(UrlContant.account_active_apply);
                break;
            case "vip":
                creator = new JsonCreator(UrlContant.up_vip_apply);
                break;
            case "agent":
                creator = new JsonCreator(UrlContant.become_agent_apply);
                // Only a positive agent type is sent. The default of 0 ends the screen before any
                // request is made.
                if(agent_type>0){
                    creator.put("agentType",agent_type);
                }else{
                    ToastUtils.info(this,"代理商类型有误");
                    finish();
                    return;
                }
                break;
            case "buy_code" :
                creator = new JsonCreator(UrlContant.buy_code_apply);
                if(quantity == null || quantity.equals("")){
                    ToastUtils.info(this,"邀请码数量有误");
                    finish();
                    return;
                }
                // A non-numeric quantity throws NumberFormatException here.
                creator.put("count",Integer.parseInt(quantity));
                break;
        }
        if(creator == null){
            ToastUtils.info(this,"交易类型不正确");
            finish();
            return;
        }
        // These three fields are added for every type after the type-specific ones.
        creator.put("memberId", PreferencesHelper.getString(this,"member_id"));
        creator.put("cardId", cardId);
        creator.put("amount", amount);
        // Rebuilding the timer gives each resend a fresh 60-second count. The button stays
        // disabled until the timer finishes or the request fails.
        initTimer();
        btn_resend.setEnabled(false);
        btn_resend.setText(getResString(R.string.code_sending));
        tv_sms_msg.setText(getResString(R.string.sending));
        HttpRequester.post(this, creator, true, true, new HttpRequester.HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                tv_sms_msg.setText(getResString(R.string.sended));
                // The whole response is stored unchanged and sent back as the "json" field by
                // payConfirm.
                smsData = response;
                timer.start();

            }

            @Override
            public void onFailure(int code) {
                // Stops a countdown that may still be running, so the button can be enabled again
                // at once.
                if (timer != null){
                    timer.cancel();
                }
                btn_resend.setText("重新发送");
                btn_resend.setEnabled(true);
                tv_sms_msg.setText(getResString(R.string.send_failure));
            }
        });
    }

    @Event(R.id.btn_resend)
    private void onSendClicked(View v){
        if(type == null || cardId == null || amount == null){
            ToastUtils.info(this,"数据不存在，请重试");
            finish();
            return;
        }
        getSmsCode();
    }

    @Event(R.id.btn_pay)
    private void onPayClicked(View v){
        // Empty input and input shorter than six characters only show a prompt, and input longer
        // than six passes. A null smsData means no apply request has succeeded yet, so the screen
        // finishes.
        String smsCode = et_sms_code.getText().toString();
        if(smsCode.equals("")){
            ToastUtils.info(this,"请输入验证码");
            return;
        }
        if(smsCode.length() < 6){
            ToastUtils.info(this,"请输入6位验证码");
            return;
        }
        if(smsData == null){
            ToastUtils.info(this,"数据丢失，请重试");
            finish();
            return;
        }
        payConfirm(FLAG_CONFIRM,smsCode);
    }

    /**
     * Uses the same four type values as getSmsCode to pick the confirm endpoint, and sends the
     * entered code as smsSeq together with the stored apply response.
     */
    private void payConfirm(final String flag, String smsCode){
        JsonCreator creator = null;
        switch (type){
            case "active_account":
                creator = new JsonCreator(UrlContant.account_active_confirm);
                break;
            case "vip":
                creator = new JsonCreator(UrlContant.up_vip_confirm);
                break;
            case "agent":
                creator = new JsonCreator(UrlContant.become_agent_confirm);
                break;
            case "buy_code" :
                creator = new JsonCreator(UrlContant.buy_code_confirm);
                break;
        }
        creator.put("memberId", PreferencesHelper.getString(this,"member_id"));
        creator.put("confirmFlag", flag);
        creator.put("smsSeq", smsCode);
        creator.put("amount", amount);
        creator.put("json",smsData);
        HttpRequester.post(this, creator, true, true, new HttpRequester.HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Records the new status locally: grade 1 after activation, grade 2 after vip, and
                // the agent flag and type after agent. buy_code writes nothing.
                switch (type){
                    case "active_account":
                        PreferencesHelper.putInt(PaymentConfirmActivity.this,"grade", 1);
                        break;
                    case "vip":
                        PreferencesHelper.putInt(PaymentConfirmActivity.this, "grade", 2);
                        break;
                    case "agent":
                        PreferencesHelper.putBoolean(PaymentConfirmActivity.this, "isAgent", true);
                        PreferencesHelper.putInt(PaymentConfirmActivity.this, "agentType",agent_type);
                        break;
                }
                if (flag.equals(FLAG_CONFIRM)){
                    setResult(PAY_SUCCESS);
                }else {
                    setResult(PAY_CANCEL);
                }
                finish();
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending countdown so its callbacks do not update the button after the
        // activity is destroyed.
        if (timer != null){
            timer.cancel();
        }
        super.onDestroy();
    }
}
