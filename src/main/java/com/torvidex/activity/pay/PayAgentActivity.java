/*
 * Runs an agent checkout screen. It reads the product name, amount, quantity and type from the
 * launching intent and shows the amount with two decimals. For the "buy_code" type it first
 * fetches a unit price from the server, choosing the tier by the stored agentType preference. It
 * then recomputes the total whenever the quantity field changes. Card payment goes through
 * into_pay, which requires a chosen card and a non-zero quantity, then asks PasswordUtils for
 * confirmation. The confirm listener posts the order and opens XinanActivity with the returned URL
 * and parameters. The fields amount, quantity and cardId are shared state: watchers and callbacks
 * write them, and requests read them when they are built.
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
import com.torvidex.activity.code.QrCodeAgentActivity;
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

/**
 * Registers itself as the card picker's listener, so a chosen card arrives through onBankChoose
 * and sets cardId for the card payment path.
 */
public class PayAgentActivity extends TitleActivity implements ChooseBankCardWindow.OnBankChooseListener {
    @ViewInject(R.id.pay_amount_tv)
    private TextView pay_amount_tv;
    @ViewInject(R.id.pay_quantity_et)
    private TextView pay_quantity_et;
    @ViewInject(R.id.pay_name_tv)
    private TextView pay_name_tv;
    @ViewInject(R.id.pay_Order_details)
    private TextView pay_Order_details;
    private ImageView zfb_tv, wx_img;
    /**
     * Starts as the intent amount formatted to two decimals, but getCodeAmount and the quantity
     * watcher overwrite it with a plain integer string, e.g. "300" rather than "300.00".
     */
    private String amount = "";
    /**
     * into_pay compares this string with "0", so the watcher must keep it in integer form.
     */
    private String quantity = "";
    private String type = "";
    private String type_url;
    private String name = "";
    private String url = "";
    private String paymentId = "";
    private PasswordUtils mPasswordUtils;
    /**
     * Unit price for the "buy_code" type. It stays 0 until getCodeAmount succeeds, so any total
     * computed before then is 0.
     */
    private int codeAmount;
    private int zfType;//0微信，1支付宝
    /**
     * Falls back to 2 when the intent has no "agent_type" extra. Both payment requests send it as
     * agentType.
     */
    private int agent_type;

    private ChooseBankCardWindow mBankCardWindow;
    /**
     * Empty until onBankChoose runs; into_pay refuses to continue while it is empty.
     */
    private String cardId = "";
    @ViewInject(R.id.iv_bank_icon)
    private ImageView iv_bank_icon;
    @ViewInject(R.id.tv_bank_name)
    private TextView tv_bank_name;
    @ViewInject(R.id.tv_card_number)
    private TextView tv_card_number;

    private ImageOptions mOptions;
    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_payment_details;
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        // The failure drawable is shown in iv_bank_icon when the bank icon URL bound in
        // onBankChoose cannot be loaded.
        mOptions = new ImageOptions.Builder().setFailureDrawableId(R.drawable.icon_default_bank).build();
        initView();
    }

    //标题
    @Override
    protected String onInitTitle() {
        return getString(R.string.Choice_of_payment);
    }

    private void initView() {
        zfb_tv = (ImageView) findViewById(R.id.pay_zhifubao_tv);
        wx_img = (ImageView) findViewById(R.id.pay_pay_weixin_tv);
        // "#0.00" always gives two decimals and at least one integer digit, e.g. "5" becomes
        // "5.00" and "0.5" becomes "0.50".
        DecimalFormat df = new DecimalFormat("#0.00");
        Intent intent = getIntent();
        type = intent.getStringExtra("type");  //区分付款类型的
        name = intent.getStringExtra("goods_name");
        agent_type = intent.getIntExtra("agent_type", 2);
        amount = intent.getStringExtra("amount");
        // The "amount" extra must be a numeric string, because parseDouble throws on null or
        // non-numeric text.
        amount = df.format(Double.parseDouble(amount));
        quantity = intent.getStringExtra("quantity");
        pay_amount_tv.setText(amount);
        pay_name_tv.setText(name);
        pay_quantity_et.setText(quantity);

        mBankCardWindow = new ChooseBankCardWindow(this);
        mBankCardWindow.setOnBankChooseListener(this);
        mPasswordUtils = new PasswordUtils(this);
        // The listener is set here, before any click, because into_pay only calls check() and the
        // outcome comes back through this callback.
        mPasswordUtils.setOnPasswordConfirmListener(new PasswordUtils.OnPasswordConfirmListener() {
            @Override
            public void onPasswordConfirm(boolean isConfirm) {
                if (isConfirm) {
                    // Card payment sends type "1", while the other button sends type "2" to the
                    // same endpoint.
                    JsonCreator creator = new JsonCreator(UrlContant.app_agent);
                    creator.put("memberId", PreferencesHelper.getString(PayAgentActivity.this, "member_id"));
                    creator.put("cardId", cardId);
                    creator.put("amount", amount);
                    creator.put("type", "1");
                    creator.put("agentType", agent_type);
                    creator.put("returnUrl", UrlContant.head + "/fast/pay/yemadaiReturnPage");
                    HttpRequester.post(PayAgentActivity.this, creator, true, true, new HttpRequester.HttpCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // The fields are copied in order. If a key is missing, the catch only
                            // logs it, so later keys are skipped and the intent below still starts
                            // with a partial map. type_url then keeps whatever value it held
                            // before.
                            Map<String, String> map = new HashMap<>();
                            try {
                                type_url = response
                                        .getString("url");
                                map.put("Amount", response.getString("Amount"));
                                map.put("bankCardNo", response.getString("bankCardNo"));
                                map.put("OrderTime", response.getString("OrderTime"));
                                map.put("ReturnURL",
                                        response.getString("ReturnURL"));
                                map.put("signInfo", response.getString("signInfo"));
                                map.put("subMerchantName", response.getString("subMerchantName"));
                                map.put("defaultBankNumber",
                                        response.getString("defaultBankNumber"));
                                map.put("Remark", response.getString("Remark"));
                                map.put("products", response.getString("products"));
                                map.put("BillNo", response.getString("BillNo"));
                                map.put("AdviceURL", response.getString("AdviceURL"));
                                map.put("payType", response.getString("payType"));
                                map.put("MerNo", response.getString("MerNo"));
                                map.put("unionMerchantNo",
                                        response.getString("unionMerchantNo"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(PayAgentActivity.this, XinanActivity.class);
                            intent.putExtra("url", type_url);
                            try {
                                // concatParams joins the collected map into one urlParam string.
                                // If it throws, the extra is simply left unset.
                                intent.putExtra("urlParam", StringUtil.concatParams(map));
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

        // type must be non-null here, because a missing "type" extra makes equals throw.
        if (type.equals("buy_code")) {
            getCodeAmount();
            addTextWatcher();
        }
    }

    private void getCodeAmount() {
        JsonCreator creator = new JsonCreator(UrlContant.get_amount_rate);
        HttpRequester.post(this, creator, true, false, AmountRate.class, new HttpRequester.HttpCallback<AmountRate>() {
            @Override
            public void onSuccess(AmountRate response) {
                // The quantity field becomes editable only once a unit price is known, so a total
                // is never computed against a price that has not loaded.
                pay_quantity_et.setEnabled(true);
                pay_quantity_et.setFocusable(true);
                pay_quantity_et.setFocusableInTouchMode(true);
                pay_quantity_et.requestFocus();
                // The tier comes from the saved preference, not from agent_type. Any value other
                // than 1 to 4 leaves codeAmount at 0, and the response value must parse as an
                // integer.
                switch (PreferencesHelper.getInt(PayAgentActivity.this, "agentType")) {
                    case 1:
                        codeAmount = Integer.parseInt(response.getFirstInviteCodeAmount());
                        break;
                    case 2:
                        codeAmount = Integer.parseInt(response.getSecondInviteCodeAmount());
                        break;
                    case 3:
                        codeAmount = Integer.parseInt(response.getThreeInviteCodeAmount());
                        break;
                    case 4:
                        codeAmount = Integer.parseInt(response.getFourInviteCodeAmount());
                        break;
                }
                // The display appends ".00" to the integer price, e.g. 150 shows "150.00", while
                // amount stores "150".
                pay_amount_tv.setText(codeAmount + ".00");
                amount = codeAmount + "";
            }

            @Override
            public void onFailure(int errorCode) {
                // Without a unit price the screen cannot price codes, so it closes.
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
                // An empty field counts as 0. For example, clearing it gives a total of "0.00" and
                // a quantity of "0", which into_pay then rejects.
                int se = 0;
                if (!s.toString().equals("")) {
                    se = Integer.parseInt(s.toString());
                }
                // For example, with codeAmount 200, typing "3" gives a sum of 600, shows "600.00"
                // and stores amount "600" and quantity "3".
                int sum = codeAmount * se;
                pay_amount_tv.setText(sum + ".00");
                quantity = se + "";
                amount = sum + "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //点击付款
    public void into_pay(View v) {
        // The card check runs first, so with no card chosen the user sees the card prompt even
        // when the quantity is zero.
        if (cardId.equals("")) {
            ToastUtils.info(this, "请先选择银行卡");
            return;
        }
        // The zero-quantity check applies only to "buy_code". Other types use the intent quantity
        // unchecked.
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
        // The request code is ignored. Only result code 88 closes this screen, and every other
        // result leaves it open.
        switch (resultCode) {
            case 88:
                finish();
                break;
        }
    }

    @Event(R.id.iv_bank_card)
    private void onChoosePayCard(View v) {
        // Opening the card picker resets both alternative payment buttons to the unselected
        // background.
        mBankCardWindow.show();
        zfb_tv.setBackgroundResource(R.drawable.yuan);
        wx_img.setBackgroundResource(R.drawable.yuan);
    }

    @Event(R.id.pay_pay_weixin_iv)
    private void onChoosePaywechat(View v) {
        // This path sends the card stored under the "card_id" preference, not the card picked in
        // the window. On success it ignores the response body and passes amount and agent_type on
        // to QrCodeAgentActivity.
        zfType(0);
        JsonCreator creator = new JsonCreator(UrlContant.app_agent);
        creator.put("memberId", PreferencesHelper.getString(this, "member_id"));
        creator.put("cardId", PreferencesHelper.getString(this, "card_id"));
        creator.put("amount", amount);
        creator.put("type", "2");
        creator.put("agentType", agent_type);
        creator.put("returnUrl", UrlContant.head + "/fast/pay/yemadaiReturnPage");
        HttpRequester.post(PayAgentActivity.this, creator, true, true, new HttpRequester.HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                Intent intent = new Intent(PayAgentActivity.this, QrCodeAgentActivity.class);
                intent.putExtra("amount", amount);
                intent.putExtra("agentType", agent_type);
                startActivity(intent);
            }

            @Override
            public void onFailure(int errorCode) {
            }

        });
    }

    @Event(R.id.pay_zhifubao_iv)
    private void onChoosePayzhifu(View v) {
        // Unlike the other button, this one makes no request and passes the current amount
        // straight to WechatActivity.
        zfType(1);
        Intent intent = new Intent(this, WechatActivity.class);
        intent.putExtra("amount", amount);
        startActivity(intent);
    }

    /**
     * Toggles the highlight between the two buttons: 0 gives wx_img the yuan1 background, and any
     * other value highlights zfb_tv instead. The argument is stored in zfType either way.
     */
    private void zfType(int i) {
        if (i == 0) {
            zfb_tv.setBackgroundResource(R.drawable.yuan);
            wx_img.setBackgroundResource(R.drawable.yuan1);
            zfType = i;
        } else {
            zfb_tv.setBackgroundResource(R.drawable.yuan1);
            wx_img.setBackgroundResource(R.drawable.yuan);
            zfType = i;
        }
    }

    @Override
    public void onBankChoose(final String cardId, String bankName, String cardNumber, String icon) {
        tv_bank_name.setText(bankName);
        // The card number is shown after a prefix taken from a string resource.
        tv_card_number.setText(getResString(R.string.card_number_four_behind2) + cardNumber);
        this.cardId = cardId;
        // icon is a path joined to UrlContant.head; mOptions supplies the fallback image.
        x.image().bind(iv_bank_icon, UrlContant.head + icon, mOptions);
    }

    /**
     * Prompts for an SMS code in a PayDialog. The entered code is passed to verificationPassword,
     * and then the dialog is dismissed.
     */
    private void validate() {
        final PayDialog payDialog = new PayDialog(this);
        payDialog.setpay_dialog_textview("请输入手机验证码");
        payDialog.setPasswordCallback(new PayDialog.PasswordCallback() {
            @Override
            public void callback(String passward) {
                verificationPassword(passward);
                payDialog.dismiss();
            }
        });
        // Earlier input is cleared so the dialog never opens with a previous code already filled
        // in.
        payDialog.clearPasswordText();
        payDialog.show();
    }

    /**
     * Posts the code with member_id and payment_id to url. On success the server response text is
     * shown as a toast and the screen closes, and failures are ignored.
     */
    private void verificationPassword(final String code) {
        JsonCreator creator = new JsonCreator(url);
        creator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        creator.put("payment_id", paymentId);
        creator.put("sms_code", code);
        HttpRequester.post(this, creator, true, false, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String response) {
                ToastUtils.success(PayAgentActivity.this, response);
                finish();
            }

            @Override
            public void onFailure(int errorCode) {

            }

        });
    }
}
