/*
 * Shows an order's goods name, quantity and two-decimal amount taken from the launching intent,
 * and lets the user pick a bank card from a popup window. After a confirmed password it posts a
 * card payment request. The response fields are packed into one parameter string and handed to
 * XinanActivity. For the buy_code type it first fetches per-tier invite-code prices, then
 * recomputes the amount from the editable quantity on every change. The fields amount and quantity
 * are shared state: the price callback and the text watcher rewrite them, and each payment path
 * reads them when it sends.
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
import com.torvidex.activity.code.QrCodeDetailsActivity;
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

public class PaymentDetailsActivity extends TitleActivity implements ChooseBankCardWindow.OnBankChooseListener {
    private String type = "";//产品类型
    private String name = "";//产品名称
    private String amount = "";//支付金额
    private String quantity = "";//购买数量
    private int agent_type;
    private String url = "";//跳转的URL
    /**
     * Unit price of one invite code for the user's tier, set by getCodeAmount; it stays 0 until
     * that request succeeds, so any quantity is priced at 0.00 before then.
     */
    private int codeAmount;
    private String paymentId = "";
    @ViewInject(R.id.tv_bank_name)
    private TextView tv_bank_name;
    @ViewInject(R.id.tv_card_number)
    private TextView tv_card_number;
    @ViewInject(R.id.iv_bank_icon)
    private ImageView iv_bank_icon;
    private ImageOptions mOptions;
    private ChooseBankCardWindow mBankCardWindow;
    private PasswordUtils mPasswordUtils;
    /**
     * Empty until onBankChoose sets it; into_pay treats an empty value as no card chosen.
     */
    private String cardId = "";
    /**
     * Target address returned by the card payment request and passed on as the url extra.
     */
    private String type_url;
    @ViewInject(R.id.pay_quantity_et)
    private TextView pay_quantity_et;
    @ViewInject(R.id.pay_Order_details)
    private TextView pay_Order_details;
    @ViewInject(R.id.pay_name_tv)
    private TextView pay_name_tv;
    @ViewInject(R.id.pay_amount_tv)
    private TextView pay_amount_tv;
    private ImageView zfb_tv;
    private ImageView wx_img;
    private int zfType;

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_payment_details;
    }

    @Override
    protected String onInitTitle() {
        return getString(R.string.Choice_of_payment);
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        // Bank icons that fail to load fall back to the default bank drawable.
        mOptions = new ImageOptions.Builder().setFailureDrawableId(R.drawable.icon_default_bank).build();
        initView();
    }

    private void initView() {
        zfb_tv = (ImageView) findViewById(R.id.pay_zhifubao_tv);
        wx_img = (ImageView) findViewById(R.id.pay_pay_weixin_tv);
        // The pattern #0.00 forces exactly two decimals, so an amount extra of "12.5" is shown and
        // sent as "12.50".
        DecimalFormat df = new DecimalFormat("#0.00");
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        name = intent.getStringExtra("goods_name");
        agent_type = intent.getIntExtra("agent_type",0);
        amount = intent.getStringExtra("amount");
        // A missing or non-numeric amount extra makes Double.parseDouble throw here.
        amount = df.format(Double.parseDouble(amount));
        quantity = intent.getStringExtra("quantity");

        pay_amount_tv.setText(amount);
        pay_name_tv.setText(name);
        pay_quantity_et.setText(quantity);

        mBankCardWindow = new ChooseBankCardWindow(this);
        // The window reports the picked card back through onBankChoose on this activity.
        mBankCardWindow.setOnBankChooseListener(this);

        mPasswordUtils = new PasswordUtils(this);
        // Runs only after into_pay has passed its checks and called check(); a confirmed password
        // sends the cardId and amount current at that moment, so later edits to quantity are
        // reflected.
        mPasswordUtils.setOnPasswordConfirmListener(new PasswordUtils.OnPasswordConfirmListener() {
            @Override
            public void onPasswordConfirm(boolean isConfirmed) {
                if (isConfirmed) {
                    JsonCreator jsonCreator = new JsonCreator(UrlContant.app_activt);
                    jsonCreator.put("memberId",PreferencesHelper.getString(PaymentDetailsActivity.this,"member_id"));
                    jsonCreator.put("cardId",cardId);
                    jsonCreator.put("amount",amount);
                    // The card path sends type "1"; onChoosePaywechat sends "2" to the same
                    // endpoint.
                    jsonCreator.put("type","1");
                    jsonCreator.put("returnUrl",UrlContant.head + "/fast/pay/yemadaiReturnPage");
                    HttpRequester.post(PaymentDetailsActivity.this, jsonCreator, true, true, new HttpRequester.HttpCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            Map<String, String> map = new HashMap<>();
                            // A missing key makes getString throw, which skips the remaining puts,
                            // yet the next activity is still started with whatever was collected,
                            // and type_url may be null if url itself was absent.
                            try {
                                type_url = result.getString("url");
                                map.put("Amount", result.getString("Amount"));
                                map.put("bankCardNo", result.getString("bankCardNo"));
                                map.put("OrderTime", result.getString("OrderTime"));
                                map.put("ReturnURL", result.getString("ReturnURL"));
                                map.put("signInfo", result.getString("signInfo"));
                                map.put("subMerchantName", result.getString("subMerchantName"));
                                map.put("defaultBankNumber", result.getString("defaultBankNumber"));
                                map.put("Remark", result.getString("Remark"));
                                map.put("products", result.getString("products"));
                                map.put("BillNo", result.getString("BillNo"));
                                map.put("AdviceURL", result.getString("AdviceURL"));
                                map.put("payType", result.getString("payType"));
                                map.put("MerNo", result.getString("MerNo"));
                                map.put("unionMerchantNo", result.getString("unionMerchantNo"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(PaymentDetailsActivity.this, XinanActivity.class);
                            intent.putExtra("url", type_url);
                            try {
                                // concatParams joins the map into one parameter string handed over
                                // as urlParam; on an encoding error the extra is left out.
                                intent.putExtra("urlParam", StringUtil.concatParams(map));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            startActivity(intent);
                            // Closing this screen means going back from the started page does not
                            // return here.
                            finish();
                        }

                        @Override
                        public void onFailure(int errcode) {
                        }
                    });
                }
            }
        });
        // The type extra must be non-null here; any other type keeps the quantity as shown and the
        // amount from the intent.
        if (type.equals("buy_code")) {//购买邀请码
            getCodeAmount();
            addTextWatcher();
        }
    }

    /*获取邀请码金额*/
    private void getCodeAmount() {
        JsonCreator jsonCreator = new JsonCreator(UrlContant.get_amount_rate);
        HttpRequester.post(this, jsonCreator, true, false, AmountRate.class, new HttpRequester.HttpCallback<AmountRate>() {
            @Override
            public void onSuccess(AmountRate result) {
                // Enabling and focusing the quantity field happens only after the price has
                // arrived.
                pay_quantity_et.setEnabled(true);
                pay_quantity_et.setFocusable(true);
                pay_quantity_et.setFocusableInTouchMode(true);
                pay_quantity_et.requestFocus();
                // The stored agentType picks which of the four tier prices applies; any other
                // value leaves codeAmount at 0 and the total at 0.
                switch (PreferencesHelper.getInt(PaymentDetailsActivity.this, "agentType")) {
                    case 1:
                        codeAmount = Integer.parseInt(result.getFirstInviteCodeAmount());
                        break;
                    case 2:
                        codeAmount = Integer.parseInt(result.getSecondInviteCodeAmount());
                        break;
                    case 3:
                        codeAmount = Integer.parseInt(result.getThreeInviteCodeAmount());
                        break;
                    case 4:
                        codeAmount = Integer.parseInt(result.getFourInviteCodeAmount());
                        break;
                }
                // Recomputes the total for the quantity from the intent, e.g. price 50 and
                // quantity "3" give 150, shown as 150.00 but stored in amount as "150" without
                // decimals.
                int money = codeAmount * Integer.parseInt(quantity);
                pay_amount_tv.setText(money+".00");
                amount = money + "";
            }

            @Override
            public void onFailure(int errcode) {
                // Without a price the screen cannot compute a total, so it closes.
                finish();
            }
        });
    }

    /*输入框内容改变监听*/
    private void addTextWatcher() {
        pay_quantity_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field counts as 0, so clearing it shows 0.00; non-digit text or a
                // number beyond int range makes parseInt throw, and a product beyond int range
                // wraps.
                int quantit = 0;
                if (!s.toString().equals("")) {
                    quantit = Integer.parseInt(s.toString());
                }
                int money = codeAmount * quantit;
                pay_amount_tv.setText(money+".00");
                //===========商品数量，商品金额重组=============
                quantity = quantit + "";
                amount = money + "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /* 去支付*/
    public void into_pay(View view) {

        if (cardId.equals("")) {//银行卡为"",则为未选择
            ToastUtils.info(PaymentDetailsActivity.this, "请先选择银行卡");
            return;
        }

        // Only buy_code orders check the quantity; other types keep the quantity from the intent.
        if (type.equals("buy_code") && quantity.equals("0")) {
            ToastUtils.info(PaymentDetailsActivity.this, "请输入购买数量");
            return;
        }

        // check() asks for the password; the sending itself happens in the listener set up in
        // initView.
        mPasswordUtils.check();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 88) {
            finish();
        }
    }

    /*点击支付选择*/
    @Event(R.id.pay_choosePays)
    private void onChoosePayCard(View view) {
        mBankCardWindow.show();
        // Opening the card window puts both other methods back to the unselected drawable.
        zfb_tv.setBackgroundResource(R.drawable.yuan);
        wx_img.setBackgroundResource(R.drawable.yuan);
    }
    @Event(R.id.pay_choosePaywechat)
    private void onChoosePaywechat(View view) {
        // Marks the clicked option as selected before the request is sent.
        zfType(0);
        JsonCreator jsonCreator = new JsonCreator(UrlContant.app_activt);
        jsonCreator.put("memberId",PreferencesHelper.getString(this,"member_id"));
        // Unlike the card path, the card id comes from the stored card_id preference instead of
        // the window choice, and no password is asked for.
        jsonCreator.put("cardId",PreferencesHelper.getString(this,"card_id"));
        jsonCreator.put("amount",amount);
        jsonCreator.put("type","2");
        jsonCreator.put("returnUrl", UrlContant.head + "/fast/pay/yemadaiReturnPage");
        HttpRequester.post(this, jsonCreator, true, true, new HttpRequester.HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The response body is not read; only the current amount is passed on to the QR
                // code screen.
                Intent intent = new Intent(PaymentDetailsActivity.this, QrCodeDetailsActivity.class);
                intent.putExtra("amount", amount);
                startActivity(intent);
            }

            @Override
            public void onFailure(int errcode) {
            }
        });
    }
    @Event(R.id.pay_choosePayzhifu)
    private void onChoosePayzhifu(View view) {
        zfType(1);
        // No request is sent here; WechatActivity only shows the amount and contact actions.
        Intent intent = new Intent(this, WechatActivity.class);
        intent.putExtra("amount",amount);
        startActivity(intent);
    }

    /*支付方式切换*/
    private void zfType(int id) {
        // Id 0 puts the highlight drawable yuan1 on wx_img and id 1 puts it on zfb_tv, with the
        // other image set back to yuan.
        if (id == 0) {
            zfb_tv.setBackgroundResource(R.drawable.yuan);
            wx_img.setBackgroundResource(R.drawable.yuan1);
            zfType = 0;
        } else {
            zfb_tv.setBackgroundResource(R.drawable.yuan1);
            wx_img.setBackgroundResource(R.drawable.yuan);
            zfType = 1;
        }
    }

    @Override
    public void onBankChoose(String cardId, String bankName, String tailNumber, String iconUrl) {
        tv_bank_name.setText(bankName);
        // The card label text is followed directly by the tail digits from the window.
        tv_card_number.setText(getResString(R.string.card_number_four_behind2) + tailNumber);
        this.cardId = cardId;
        // iconUrl is a path appended to UrlContant.head; a failed load shows the default bank
        // drawable from mOptions.
        x.image().bind(iv_bank_icon, UrlContant.head + iconUrl, this.mOptions);
    }

    /*短信验证码dialog*/
    private void validate() {
        final PayDialog mPayDialog = new PayDialog(this);
        mPayDialog.setpay_dialog_textview("请输入手机验证码");
        mPayDialog.setPasswordCallback(new PayDialog.PasswordCallback() {
            @Override
            public void callback(String password) {
                verificationPassword(password);
                mPayDialog.dismiss();
            }
        });
        mPayDialog.clearPasswordText();
        mPayDialog.show();
    }

    /*短信验证码回调，去支付*/
    private void verificationPassword(String password) {
        JsonCreator jsonCreator = new JsonCreator(url);
        jsonCreator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        jsonCreator.put("payment_id", paymentId);
        jsonCreator.put("sms_code", password);
        HttpRequester.post(this, jsonCreator, true, false, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToastUtils.success(PaymentDetailsActivity.this, result);
                finish();
            }

            @Override
            public void onFailure(int errcode) {
            }
        });

    }
}
