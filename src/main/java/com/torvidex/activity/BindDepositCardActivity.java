/*
 * Binds a debit card in three network steps. On start it fetches the holder's name, ID number and
 * the list of supported banks from UrlContant.info, and the user picks a bank through
 * SupportBankActivity. Requesting an SMS code sends the card details to UrlContant.bankcard and
 * stores the returned orderNo. Submitting sends that orderNo with the typed code to
 * UrlContant.bankcard_confirm. bindSubmit depends on a successful getSmsCode, because orderNo is
 * set only there. The countdown timer can be rebuilt, because onFinish clears it.
 */
package com.torvidex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torvidex.config.UrlContant;
import com.torvidex.base.TitleActivity;
import com.torvidex.bean.SupportBank;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.utils.ViewUtils;
import com.torvidex.zhidaipay.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class BindDepositCardActivity extends TitleActivity {
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_id_no)
    private TextView tv_id_no;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_deposit_card_no)
    private EditText et_deposit_card_no;
    @ViewInject(R.id.tv_bank_name)
    private TextView tv_bank_name;
    @ViewInject(R.id.btn_get_code)
    private Button btn_get_code;
    @ViewInject(R.id.et_sms_code)
    private EditText et_sms_code;
    /**
     * Null after a countdown finishes; getSmsCode calls initTimer again before starting it.
     */
    private CountDownTimer timer;
    /**
     * Filled asynchronously by getBankList, so it stays empty until that request succeeds, and
     * permanently if it fails.
     */
    private ArrayList<SupportBank> bankList;
    /**
     * Null until an SMS request succeeds; bindSubmit refuses to submit without it.
     */
    private String orderNo;

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        bankList = new ArrayList<>();
        // Spaces are stripped from the card number in getSmsCode, so any spacing this watcher puts
        // into the field never reaches the request.
        et_deposit_card_no.addTextChangedListener(ViewUtils.getBankTextWatcher(et_deposit_card_no));
        getBankList();
        showRightHeadView();
        setRightHeadText(getResString(R.string.Support_for_the_bank));
        initTimer();
    }

    @Override
    protected void onTopRightClicked() {
        Intent i = new Intent(this, SupportBankActivity.class);
        // Passes the list as it stands at click time, which is empty if the bank request has not
        // returned yet.
        i.putParcelableArrayListExtra("data", bankList);
        startActivity(i);
    }

    private void initTimer() {
        // Counts down 60 seconds in 1-second ticks; onTick shows whole seconds left, e.g. 59500 ms
        // truncates to 59.
        timer = new CountDownTimer(60 * 1000, 1000) {
            private int time;

            @Override
            public void onTick(long millisUntilFinished) {
                time = (int) (millisUntilFinished / 1000);
                btn_get_code.setText("重新获取(" + time + ")");
            }

            @Override
            public void onFinish() {
                // Dropping the reference makes the next successful getSmsCode build a fresh timer;
                // onDestroy null-checks for this case.
                timer = null;
                btn_get_code.setText("重新获取");
                btn_get_code.setEnabled(true);
            }
        };
    }

    @Override
    protected boolean onTopLeftClicked() {
        Intent i = new Intent(this, MainActivity.class);
        MainActivity.code = 3;
        startActivity(i);
        finish();
        return super.onTopLeftClicked();
    }

    private void getBankList() {
        JsonCreator jsonCreator = new JsonCreator(UrlContant.info);
        jsonCreator.put("custAccountCreditOrDebit", "1");
        jsonCreator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        // The raw JSON response fills the holder fields, while onSuccess receives the same reply
        // parsed into SupportBank items.
        HttpRequester.post(this, jsonCreator, true, false, SupportBank.class, new HttpRequester.SuperHttpCallback<List<SupportBank>>() {
            @Override
            public void onJsonResponse(JSONObject response) {
                try {
                    // Name is set before ID number, so if only "idno" is missing the name still
                    // shows and the exception is just logged.
                    tv_name.setText(response.getString("name"));
                    tv_id_no.setText(response.getString("idno"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(List<SupportBank> result) {
                bankList.addAll(result);
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }

    @Event(value = {R.id.btn_get_code, R.id.btn_submit, R.id.tv_bank_name})
    private void onSomethingClicked(View v) {
        switch (v.getId()) {
            case R.id.tv_bank_name:
                Intent i = new Intent(this, SupportBankActivity.class);
                i.putParcelableArrayListExtra("data", bankList);
                i.putExtra("is_choose", true);
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(i, 1);
                break;
            case R.id.btn_get_code:
                getSmsCode();
                break;
            case R.id.btn_submit:
                bindSubmit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            SupportBank bank = data.getParcelableExtra("bank");
            tv_bank_name.setText(bank.getBankname());
            // The chosen SupportBank is kept as the view's tag; getSmsCode sends only the
            // displayed bank name text.
            tv_bank_name.setTag(bank);
        }
    }

    private void getSmsCode() {
        String custName = tv_name.getText().toString();
        String custId = tv_id_no.getText().toString();
        String phone = et_phone.getText().toString();
        String card_id = et_deposit_card_no.getText().toString().replace(" ", "");
        String bank_name = tv_bank_name.getText().toString();
        // Fields are checked in order phone, card number, bank; the first empty one shows a toast
        // and no request is sent.
        if(phone.equals("")){
            ToastUtils.info(this,"请输入银行预留手机号");
        }else if(card_id.equals("")){
            ToastUtils.info(this,"请输入银行卡号");
        }else if(bank_name.equals("")){
            ToastUtils.info(this,"请选择所属银行");
        }else {
            // Disabled before the request so repeat taps can't send duplicates; it is re-enabled
            // by onFailure or by the timer's onFinish, so after success it stays off for the full
            // countdown.
            btn_get_code.setEnabled(false);
            btn_get_code.setText(getResString(R.string.code_sending));
            JsonCreator creator = new JsonCreator(UrlContant.bankcard);
            creator.put("member_id", PreferencesHelper.getString(this, "member_id"));
            creator.put("custName", custName);//持卡人姓名
            creator.put("custID", custId);//持卡人身份证号
            creator.put("card_mobile", phone);//卡绑定的手机号
            creator.put("custBankAccountNo", card_id);//银行卡号
            creator.put("custAccountCreditOrDebit", "1");//银行卡类型：储蓄卡
            creator.put("bank_name", bank_name);//选择所属银行
            creator.put("android",	"android");
            HttpRequester.post(this, creator, true, true, new HttpRequester.HttpCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    // optString yields "" when the key is absent, which bindSubmit treats like a
                    // missing order number.
                    orderNo = result.optString("orderNo");
                    if (timer == null) initTimer();
                    timer.start();
                }

                @Override
                public void onFailure(int errorCode) {
                    btn_get_code.setEnabled(true);
                    btn_get_code.setText("重新获取");
                }
            });
        }

    }

    private void bindSubmit() {
        String sms_code = et_sms_code.getText().toString();
        // Guards against submitting before an SMS request has succeeded.
        if (orderNo == null || orderNo.equals("")) {
            ToastUtils.info(this, "订单号为空，请联系客服");
        } else {
            JsonCreator jsonCreator = new JsonCreator(UrlContant.bankcard_confirm);
            jsonCreator.put("member_id", PreferencesHelper.getString(this, "member_id"));
            jsonCreator.put("orderNo", orderNo);
            jsonCreator.put("smsCode", sms_code);
            jsonCreator.put("type","android");
            HttpRequester.post(this, jsonCreator, true, true, new HttpRequester.HttpCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Records the binding in preferences, then returns
                    // BankCardInfoActivity.SUCCESS_SAVE to the caller before closing.
                    PreferencesHelper.putBoolean(BindDepositCardActivity.this, "isDepositCard", true);
                    ToastUtils.show(BindDepositCardActivity.this, "绑卡成功");
                    setResult(BankCardInfoActivity.SUCCESS_SAVE);
                    finish();
                }

                @Override
                public void onFailure(int errorCode) {

                }
            });
        }
    }

    @Override
    protected String onInitTitle() {
        return getResString(R.string.bind_deposit_card);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer may already be null if its countdown finished.
        if (timer != null)
            timer.cancel();
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_bind_deposit_card;
    }
}
