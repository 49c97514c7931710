/*
 * Shows a payment screen for a purchase described by the launching intent: the type, goods name,
 * amount and quantity. The user picks a bank card in ChooseBankCardWindow, which calls
 * onBankChoose and stores cardId. into_pay checks the inputs and then asks PasswordUtils for a
 * password, and a confirmed password posts an order request. The request's response fields are
 * packed into URL parameters and opened in XinanActivity. For the "buy_code" type, a unit price is
 * fetched from the server and the total is recomputed as the quantity is typed. The fields amount,
 * quantity and cardId are shared state: callbacks write them and the request builders read them.
 */
package com.torvidex.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvidex.config.UrlContant;
import com.torvidex.activity.XinanActivity;
import com.torvidex.activity.code.QrCodeVipActivity;
import com.torvidex.base.TitleActivity;
import com.torvidex.bean.AmountRate;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PasswordUtils;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.StringUtil;
import com.torvidex.utils.ToastUtils;
import com.torvidex.window.ChooseBankCardWindow;
import com.torvidex.window.PayDialog;
import com.torvidex.zhidaipay.R;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PayVipActivity extends TitleActivity implements ChooseBankCardWindow.OnBankChooseListener {

    @ViewInject(R.id.pay_amount_tv)
    private TextView pay_amount_tv;
    @ViewInject(R.id.pay_Order_details)
    private TextView pay_Order_details;
    @ViewInject(R.id.pay_name_tv)
    private TextView pay_name_tv;
    @ViewInject(R.id.pay_quantity_et)
    private TextView pay_quantity_et;
    /**
     * Read from the "type" extra; the value "buy_code" turns on price fetching, quantity-based
     * totals and the quantity check in into_pay.
     */
    private String type = "";
    private String name = "";
    private int agent_type;
    /**
     * Sent as "amount" in each order request; it starts as the intent value with two decimals, and
     * in buy_code mode it is replaced by whole-number strings such as "90".
     */
    private String amount = "";
    /**
     * The watcher overwrites this with the parsed quantity, so into_pay sees "0" when the field is
     * empty.
     */
    private String quantity = "";
    private String url = "";
    private String paymentId = "";
    private PasswordUtils mPasswordUtils;
    private String type_url;
    /**
     * Unit price per code; it stays 0 until get_amount_rate succeeds, so totals computed before
     * then come out as 0.
     */
    private int codeAmount;
    private ChooseBankCardWindow mBankCardWindow;
    /**
     * Empty until onBankChoose runs; into_pay stops with a toast while it is still empty.
     */
    private String cardId = "";
    private ImageView zfb_tv;
    private ImageOptions mOptions;
    private ImageView wx_img;
    /**
     * Holds 0 or 1 for the last option chosen through zfType().
     */
    private int zfType;

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_payment_details;
    }

    @Override
    protected void onInitContentData(@Nullable final Bundle savedInstanceState) {
        // onBankChoose binds the bank icon with these options.
        mOptions = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.icon_default_bank) //加载失败时显示的图片
                .build();
        initView();
    }

    @Override
    protected String onInitTitle() {
        return getString(R.string.Choice_of_payment);
    }

    private void initView() {
        zfb_tv = (ImageView) this.findViewById(R.id.pay_zhifubao_tv);
        wx_img = (ImageView) this.findViewById(R.id.pay_pay_weixin_tv);

        // The pattern keeps at least one integer digit and exactly two decimals, so 12.5 becomes
        // "12.50" and .5 becomes "0.50".
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        name = intent.getStringExtra("goods_name");
        agent_type = intent.getIntExtra("agent_type", 0);
        amount = intent.getStringExtra("amount");
        // The "amount" extra must be parseable as a double, or parseDouble throws before the
        // screen is filled.
        amount = decimalFormat.format(Double.parseDouble(amount));
        quantity = intent.getStringExtra("quantity");
        pay_amount_tv.setText(amount);
        pay_name_tv.setText(name);
        pay_quantity_et.setText(quantity);
        mBankCardWindow = new ChooseBankCardWindow(this);
        mBankCardWindow.setOnBankChooseListener(this);
        mPasswordUtils = new PasswordUtils(this);
        // mPasswordUtils.check() in into_pay triggers this; only a true result places the order.
        mPasswordUtils.setOnPasswordConfirmListener(new PasswordUtils.OnPasswordConfirmListener() {
            @Override
            public void onPasswordConfirm(boolean result) {
                if (result) {
                    // The order uses the card from onBankChoose and the current amount, with
                    // "type" fixed to "1".
                    JsonCreator creator = new JsonCreator(UrlContant.app_vip);
                    creator.put("memberId", PreferencesHelper.getString(PayVipActivity.this, "member_id"));
                    creator.put("cardId", cardId);
                    creator.put("amount", amount);
                    creator.put("type", "1");
                    creator.put("returnUrl", UrlContant.head + "/fast/pay/yemadaiReturnPage");
                    HttpRequester.post(PayVipActivity.this, creator, true, true, new HttpRequester.HttpCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject responseObject) {
                            // Fields are copied one by one, so a missing key throws JSONException
                            // and leaves the map partly filled. XinanActivity is still started
                            // afterwards.
                            Map<String, String> hashMap = new HashMap<String, String>();
                            try {
                                type_url = responseObject.getString("url");
                                hashMap.put("Amount", responseObject.getString("Amount"));
                                hashMap.put("bankCardNo", responseObject.getString("bankCardNo"));
                                hashMap.put("OrderTime", responseObject.getString("OrderTime"));
                                hashMap.put("ReturnURL", responseObject.getString("ReturnURL"));
                                hashMap.put("signInfo", responseObject.getString("signInfo"));
                                hashMap.put("subMerchantName", responseObject.getString("subMerchantName"));
                                hashMap.put("defaultBankNumber", responseObject.getString("defaultBankNumber"));
                                hashMap.put("Remark", responseObject.getString("Remark"));
                                hashMap.put("products", responseObject.getString("products"));
                                hashMap.put("BillNo", responseObject.getString("BillNo"));
                                hashMap.put("AdviceURL", responseObject.getString("AdviceURL"));
                                hashMap.put("payType", responseObject.getString("payType"));
                                hashMap.put("MerNo", responseObject.getString("MerNo"));
                                hashMap.put("unionMerchantNo", responseObject.getString("unionMerchantNo"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(PayVipActivity.this, XinanActivity.class);
                            intent.putExtra("url", type_url);
                            try {
                                // concatParams turns the map into one parameter string; if it
                                // throws, the intent goes out without "urlParam".
                                intent.putExtra("urlParam", StringUtil.concatParams(hashMap));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            startActivity(intent);
                        }

                        @Override
                        public void onFailure(int errorCode) {
                        }
                    });
                }
            }
        });
        // Only buy_code purchases fetch the unit price and attach the quantity watcher.
        if (type.equals("buy_code")) {
            getCodeAmount();
            addTextWatcher();
        }
    }

    /**
     * Posts get_amount_rate and parses the reply into AmountRate; the quantity field becomes
     * editable only after success, and a failure closes the screen.
     */
    private void getCodeAmount() {
        JsonCreator creator = new JsonCreator(UrlContant.get_amount_rate);
        HttpRequester.post(this, creator, true, false, AmountRate.class, new HttpRequester.HttpCallback<AmountRate>() {
            @Override
            public void onSuccess(AmountRate responseObject) {
                pay_quantity_et.setEnabled(true);
                pay_quantity_et.setFocusable(true);
                pay_quantity_et.setFocusableInTouchMode(true);
                pay_quantity_et.requestFocus();
                // The rate is chosen by the "agentType" stored in preferences, not by the
                // agent_type extra. A value outside 1–4 leaves codeAmount unchanged.
                switch (PreferencesHelper.getInt(PayVipActivity.this, "agentType")) {
                    case 1:
                        codeAmount = Integer.parseInt(responseObject.getFirstInviteCodeAmount());
                        break;
                    case 2:
                        codeAmount = Integer.parseInt(responseObject.getSecondInviteCodeAmount());
                        break;
                    case 3:
                        codeAmount = Integer.parseInt(responseObject.getThreeInviteCodeAmount());
                        break;
                    case 4:
                        codeAmount = Integer.parseInt(responseObject.getFourInviteCodeAmount());
                        break;
                }
                // With a rate of 30 this shows "30.00" and sets amount to "30", the price of a
                // single code before any quantity is typed.
                pay_amount_tv.setText(codeAmount + ".00");
                amount = codeAmount + "";
            }

            @Override
            public void onFailure(int errorCode) {
                finish();
            }
        });
    }

    private void addTextWatcher() {
        pay_quantity_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text counts as 0, and otherwise the text must parse as an int. For
                // example, "3" with codeAmount 30 gives moneyTotal 90, shows "90.00", and sets
                // quantity "3" and amount "90".
                int total = 0;
                if (!s.toString().equals("")) {
                    total = Integer.parseInt(s.toString());
                }
                int moneyTotal = total * codeAmount;
                pay_amount_tv.setText(moneyTotal + ".00");
                quantity = total + "";
                amount = moneyTotal + "";

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Checks run in order: a card must be chosen, and in buy_code mode the quantity must not be
     * "0". Only then does the password check start the order.
     */
    public void into_pay(View v) {
        if (cardId.equals("")) {
            ToastUtils.info(this, "请先选择银行卡");
            return;
        }
        if (type.equals("buy_code")) {
            if (quantity.equals("0")) {
                ToastUtils.info(this, "请输入购买数量");
                return;
            }
        }
        mPasswordUtils.check();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 88 closes this screen as well.
        if (resultCode == 88) {
            finish();
        }
    }

    @Event(R.id.choose_card_rl)
    private void onChoosePayCard(View view) {
        // Opening the card picker resets both payment icons to the unselected yuan background.
        mBankCardWindow.show();
        zfb_tv.setBackgroundResource(R.drawable.yuan);
        wx_img.setBackgroundResource(R.drawable.yuan);
    }

    @Event(R.id.pay_pay_weixin_ll)
    private void onChoosePaywechat(View view) {
        // Highlights wx_img before the request is sent.
        zfType(0);
        JsonCreator creator = new JsonCreator(UrlContant.app_vip);
        creator.put("memberId", PreferencesHelper.getString(PayVipActivity.this, "member_id"));
        // This request takes the card id from the stored "card_id" preference rather than from
        // cardId, and sends "type" "2".
        creator.put("cardId", PreferencesHelper.getString(PayVipActivity.this, "card_id"));
        creator.put("amount", amount);
        creator.put("type", "2");
        creator.put("returnUrl", UrlContant.head + "/fast/pay/yemadaiReturnPage");
        HttpRequester.post(this, creator, true, true, new HttpRequester.HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject responseObject) {
                // The response body is not read; only the current amount is passed on to
                // QrCodeVipActivity.
                Intent intent = new Intent(PayVipActivity.this, QrCodeVipActivity.class);
                intent.putExtra("amount", amount);
                startActivity(intent);
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });

    }

    @Event(R.id.pay_zhifubao_ll)
    private void onChoosePayzhifu(View view) {
        // Highlights zfb_tv and opens WechatActivity with the current amount, without any server
        // request.
        zfType(1);
        Intent intent = new Intent(this, WechatActivity.class);
        intent.putExtra("amount",amount);
        startActivity(intent);

    }

    /**
     * The chosen option's icon gets yuan1 and the other gets yuan; 0 selects wx_img and any other
     * value selects zfb_tv.
     */
    private void zfType(int type) {
        if (type == 0) {
            zfb_tv.setBackgroundResource(R.drawable.yuan);
            wx_img.setBackgroundResource(R.drawable.yuan1);
            zfType = 0;
        } else {
            zfb_tv.setBackgroundResource(R.drawable.yuan1);
            wx_img.setBackgroundResource(R.drawable.yuan);
            zfType = 1;
        }
    }

    /**
     * Callback from ChooseBankCardWindow. It shows the bank name and the card-number label
     * followed by cardNumber, and stores cardId for into_pay and the order request. The icon path
     * is resolved against UrlContant.head.
     */
    @Override
    public void onBankChoose(String cardId, String bankName, String cardNumber, String bankIcon) {
        tv_bank_name.setText(bankName);
        tv_card_number.setText(getResString(R.string.card_number_four_behind2) + cardNumber);
        this.cardId = cardId;
        x.image().bind(iv_bank_icon, UrlContant.head + bankIcon, mOptions);
    }

    /**
     * These views are filled only by onBankChoose.
     */
    @ViewInject(R.id.iv_bank_icon)
    private ImageView iv_bank_icon;
    @ViewInject(R.id.tv_bank_name)
    private TextView tv_bank_name;
    @ViewInject(R.id.tv_card_number)
    private TextView tv_card_number;
    private void validate() {
        PayDialog mPayDialog = new PayDialog(this);
        mPayDialog.setpay_dialog_textview("请输入手机验证码");
        mPayDialog.setPasswordCallback(new PayDialog.PasswordCallback() {
            @Override
            public void callback(String text) {
                verificationPassword(text);
                mPayDialog.dismiss();
            }
        });
        mPayDialog.clearPasswordText();
        mPayDialog.show();
    }
    private void verificationPassword(String text) {
        JsonCreator creator = new JsonCreator(url);
        creator.put("member_id", PreferencesHelper.getString(PayVipActivity.this, "member_id"));
        creator.put("payment_id", paymentId);
        creator.put("sms_code", text);
        HttpRequester.post(PayVipActivity.this, creator, true, false, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String responseObject) {
                ToastUtils.success(PayVipActivity.this, responseObject);
                finish();
            }

            @Override
            public void onFailure(int errorCode) {
            }
        });
    }


}
