/*
 * Collects credit card details for the stored member and posts them to the bank-card endpoint. On
 * start it requests the member's name and ID number, which fill two text views. The same response
 * also carries the supported banks, which are kept in list and passed to the bank picker screen.
 * The chosen bank comes back through onActivityResult and is shown in the bank field. Statement
 * and repayment day entries are clamped to 1–31 while typing. The submit button checks the
 * required text fields, then sendData validates the day, CVN and expiry fields, reorders the
 * expiry if needed and sends everything with card_type.
 */
package com.torvidex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvidex.config.UrlContant;
import com.torvidex.base.TitleActivity;
import com.torvidex.bean.SupportBank;
import com.torvidex.config.LogUtil;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.utils.ViewUtils;
import com.torvidex.window.ImageWindow;
import com.torvidex.zhidaipay.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class BindCreditCardActivity extends TitleActivity {
    @ViewInject(R.id.bind_bank_card_edittext_name)
    private TextView bind_bank_card_edittext_name;
    @ViewInject(R.id.bind_bank_card_edittext_Id_card)
    private TextView bind_bank_card_edittext_Id_card;
    @ViewInject(R.id.bind_bank_card_edittext_Bank_card)
    private EditText bind_bank_card_edittext_Bank_card;
    @ViewInject(R.id.bind_bank_card_edittext_bank)
    private TextView bind_bank_card_edittext_bank;
    @ViewInject(R.id.bind_bank_card_edittext_Mobile)
    private EditText bind_bank_card_edittext_Mobile;
    @ViewInject(R.id.tv_bank_card_no_title)
    private TextView tv_bank_card_no_title;

    /**
     * Supported banks filled by getInfo's callback. Because the request is asynchronous, the list
     * is still empty if the picker opens before the response arrives.
     */
    private ArrayList<SupportBank> list;
    @ViewInject(R.id.bank_card_order_day)
    private EditText bank_card_order_day;
    @ViewInject(R.id.bank_card_repay_day)
    private EditText bank_card_repay_day;

    @ViewInject(R.id.bind_bank_card_layout_Validity_period)
    private LinearLayout bind_bank_card_layout_Validity_period;
    @ViewInject(R.id.bind_bank_card_edittext_Validity_period)
    private EditText bind_bank_card_edittext_Validity_period;
    @ViewInject(R.id.bind_bank_card_layout_cvn)
    private LinearLayout bind_bank_card_layout_cvn;
    @ViewInject(R.id.bind_bank_card_edittext_cvn)
    private EditText bind_bank_card_edittext_cvn;
    @ViewInject(R.id.ll_repay_day)
    private LinearLayout ll_repay_day;
    @ViewInject(R.id.ll_order_day)
    private LinearLayout ll_order_day;

    /**
     * Sent as custAccountCreditOrDebit both when fetching info and when binding the card. Nothing
     * in this class changes it.
     */
    private String card_type = "2";

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        list = new ArrayList<>();
        getInfo();
        // The top-right header action opens the supported-bank list, handled in onTopRightClicked.
        showRightHeadView();
        setRightHeadText(getResources().getString(R.string.Support_for_the_bank));
        initBankTextWatcher();
        initOrderRepayWatcher();
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_bind_credit_card;
    }

    private void initBankTextWatcher() {
        // Whatever this watcher does to the text, sendData strips spaces from the card number
        // before sending it.
        bind_bank_card_edittext_Bank_card.addTextChangedListener(ViewUtils.getBankTextWatcher(bind_bank_card_edittext_Bank_card));
    }

    private void initOrderRepayWatcher() {
        bank_card_order_day.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clamps typed values: 0 becomes 1 and anything above 31 becomes 31. For example,
                // typing 45 sets the text to 31 and shows the range toast. The setText call runs
                // this watcher again with an in-range value, so it settles after one round.
                String str = s.toString();
                if (!str.equals("")) {
                    int day = Integer.parseInt(str);
                    if (day <= 0) {
                        bank_card_order_day.setText("1");
                        ToastUtils.info(BindCreditCardActivity.this, "请输入1~31之间的数字");
                    } else if (day > 31) {
                        bank_card_order_day.setText("31");
                        ToastUtils.info(BindCreditCardActivity.this, "请输入1~31之间的数字");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same clamping rule, applied to the repayment day field.
        bank_card_repay_day.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                if (!str.equals("")) {
                    int day = Integer.parseInt(str);
                    if (day <= 0) {
                        bank_card_repay_day.setText("1");
                        ToastUtils.info(BindCreditCardActivity.this, "请输入1~31之间的数字");
                    } else if (day > 31) {
                        bank_card_repay_day.setText("31");
                        ToastUtils.info(BindCreditCardActivity.this, "请输入1~31之间的数字");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    protected String onInitTitle() {
        return getResources().getString(R.string.bind_credit_card);
    }

    @Override
    protected void onTopRightClicked() {
        Intent intent = new Intent(BindCreditCardActivity.this, SupportBankActivity.class);
        // Passes the banks loaded so far for display only. Unlike the bank row click, it sets no
        // is_choose flag and asks for no result.
        intent.putParcelableArrayListExtra("data", list);
        startActivity(intent);
    }

    @Event({R.id.bind_bank_card_button_next, R.id.bind_bank_card_layout_bank, R.id.ll_help_cvn2, R.id.ll_help_deadline})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.bind_bank_card_button_next:
                // Checks run in a fixed order and stop at the first empty field, showing one
                // toast. The day, CVN and expiry fields are checked afterwards in sendData.
                if (TextUtils.isEmpty(bind_bank_card_edittext_name.getText())) {
                    ToastUtils.info(this, "请输入姓名");
                } else if (TextUtils.isEmpty(bind_bank_card_edittext_Id_card.getText())) {
                    ToastUtils.info(this, "请输入身份证号");
                } else if (TextUtils.isEmpty(bind_bank_card_edittext_Mobile.getText())) {
                    ToastUtils.info(this, "请输入预留手机号");
                } else if (TextUtils.isEmpty(bind_bank_card_edittext_Bank_card.getText())) {
                    ToastUtils.info(this, "请输入银行卡号");
                } else if (TextUtils.isEmpty(bind_bank_card_edittext_bank.getText())) {
                    ToastUtils.info(this, "请选择银行卡所在银行");
                } else {
                    sendData();
                }
                break;
            case R.id.bind_bank_card_layout_bank:
                // Opened with is_choose set and request code 1, and the result is read in
                // onActivityResult.
                Intent intent = new Intent(BindCreditCardActivity.this, SupportBankActivity.class);
                intent.putParcelableArrayListExtra("data", list);
                intent.putExtra("is_choose", true);
                startActivityForResult(intent, 1);
                break;
            case R.id.ll_help_deadline:
                ImageWindow expiredWindow = new ImageWindow(this);
                expiredWindow.setImageResource(R.drawable.img_expired);
                expiredWindow.show();
                break;
            case R.id.ll_help_cvn2:
                ImageWindow cvnWindow = new ImageWindow(this);
                cvnWindow.setImageResource(R.drawable.img_cvn2);
                cvnWindow.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a RESULT_OK for request 1 is used. The whole SupportBank is kept as the bank
        // field's tag, while sendData sends only the displayed name as bank_name.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            SupportBank bank = intent.getParcelableExtra("bank");
            bind_bank_card_edittext_bank.setText(bank.getBankname());
            bind_bank_card_edittext_bank.setTag(bank);
        }
    }

    @Override
    protected boolean onTopLeftClicked() {
        // Back navigation always goes to MainActivity, with the static code set to 3 before the
        // start, and then finishes this screen. The return value is whatever the base class
        // returns.
        Intent intent = new Intent(BindCreditCardActivity.this, MainActivity.class);
        MainActivity.code = 3;
        startActivity(intent);
        finish();
        return super.onTopLeftClicked();
    }

    private void getInfo() {
        // The list is cleared before the request, so a repeated call does not duplicate banks.
        list.clear();
        JsonCreator creator = new JsonCreator(UrlContant.info);
        creator.put("custAccountCreditOrDebit",card_type);
        creator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        // The callback receives both the raw JSON object, which supplies name and idno, and the
        // parsed SupportBank list, which is appended to list.
        HttpRequester.post(this, creator, true, false, SupportBank.class, new HttpRequester.SuperHttpCallback<List<SupportBank>>() {
            @Override
            public void onJsonResponse(JSONObject object) {
                try {
                    bind_bank_card_edittext_name.setText(object.getString("name"));
                    bind_bank_card_edittext_Id_card.setText(object.getString("idno"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(List<SupportBank> data) {
                list.addAll(data);
            }

            @Override
            public void onFailure(int errorno) {

            }
        });
    }

    private void sendData() {
        JsonCreator creator = new JsonCreator(UrlContant.bankcard);
        String expired = bind_bank_card_edittext_Validity_period.getText().toString();
        String cvn = bind_bank_card_edittext_cvn.getText().toString();
        String start_day = bank_card_order_day.getText().toString();
        String end_day = bank_card_repay_day.getText().toString();
        // Checks in order: statement day, repayment day, a CVN of exactly 3 characters and an
        // expiry of exactly 4 characters. The first failure shows a toast and nothing is sent.
        if (start_day.equals("")) {
            ToastUtils.info(BindCreditCardActivity.this, "请输入账单日");
            return;
        }
        if (end_day.equals("")) {
            ToastUtils.info(BindCreditCardActivity.this, "请输入还款日");
            return;
        }
        if (cvn.length() != 3) {
            ToastUtils.info(BindCreditCardActivity.this, "请输入3位cvn2码");
            return;
        }
        if (expired.length() != 4) {
            ToastUtils.info(BindCreditCardActivity.this, "请输入4位有效期，如：2305");
            return;
        }
        // Swap the two halves of the validity period when the first is larger than the second
        String old_part = expired.substring(0, 2);
        // For example, 2305 splits into 23 and 05. Since 23 is greater than 5, 0523 is sent, while
        // 0523 itself stays unchanged. Both halves must be digits, or parseInt throws.
        String new_part = expired.substring(2, 4);
        if (Integer.parseInt(old_part) > Integer.parseInt(new_part)) {
            expired = new_part + old_part;
        }
        LogUtil.i("msg", "处理后的有效期：" + expired);
        creator.put("cvn2", cvn);
        creator.put("expired", expired);
        // The day fields are read again here. They hold the same text already checked as start_day
        // and end_day.
        creator.put("start_day", bank_card_order_day.getText().toString());
        creator.put("end_day", bank_card_repay_day.getText().toString());
        creator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        creator.put("custName", bind_bank_card_edittext_name.getText().toString());
        creator.put("custID", bind_bank_card_edittext_Id_card.getText().toString());
        creator.put("card_mobile", bind_bank_card_edittext_Mobile.getText().toString());
        // Spaces are removed before sending, so text shown as 1234 5678 is sent as 12345678.
        creator.put("custBankAccountNo", bind_bank_card_edittext_Bank_card.getText().toString().replace(" ", ""));
        creator.put("custAccountCreditOrDebit", card_type);
        creator.put("bank_name", bind_bank_card_edittext_bank.getText().toString());
        HttpRequester.post(this, creator, true, false, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // On success the isCreditCard flag is stored and SUCCESS_SAVE is set as the result
                // before finish, so a caller waiting for a result receives it. Then MainActivity
                // is opened with code 3, the same as the back path.
                PreferencesHelper.putBoolean(BindCreditCardActivity.this, "isCreditCard", true);
                ToastUtils.show(BindCreditCardActivity.this, "绑卡成功");
                setResult(BankCardInfoActivity.SUCCESS_SAVE);
                Intent intent = new Intent(BindCreditCardActivity.this, MainActivity.class);
                MainActivity.code = 3;
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(int errorno) {
            }
        });
    }
}
