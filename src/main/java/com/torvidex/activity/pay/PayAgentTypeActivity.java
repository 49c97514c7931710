/*
 * Shows an order whose name, quantity and amount arrive as intent extras, lets the member pick a
 * bank card, and starts an agent payment through one of three paths. The card path runs from
 * into_pay through a password check to a post to UrlContant.app_agent with type "1", whose reply
 * fields become URL parameters for XinanActivity. The pay_zhifubao_tv image posts the same request
 * with type "2" and opens QrCodeAgentTypeActivity, while pay_pay_weixin_tv opens WechatActivity
 * directly. For the "buy_code" type, a per-code price is fetched and the total is recomputed as
 * the quantity changes. The fields amount, quantity and cardId are rewritten by callbacks and
 * watchers and read when a request is built.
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
import com.torvidex.activity.code.QrCodeAgentTypeActivity;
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
 * Registers itself as the bank chooser listener, so the card picked in ChooseBankCardWindow
 * arrives through onBankChoose.
 */
public class PayAgentTypeActivity extends TitleActivity implements ChooseBankCardWindow.OnBankChooseListener {
    @ViewInject(R.id.iv_bank_icon)
    private ImageView iv_bank_icon;
    @ViewInject(R.id.tv_card_number)
    private TextView tv_card_number;
    @ViewInject(R.id.tv_bank_name)
    private TextView tv_bank_name;
    @ViewInject(R.id.pay_name_tv)
    private TextView pay_name_tv;
    @ViewInject(R.id.pay_quantity_et)
    private TextView pay_quantity_et;
    @ViewInject(R.id.pay_amount_tv)
    private TextView pay_amount_tv;
    @ViewInject(R.id.pay_Order_details)
    private TextView pay_Order_details;
    private String type="";
    private String name="";
    /**
     * Sent as the payment amount; it starts as the extra formatted to two decimals and, for
     * "buy_code", is replaced by the integer total without decimals.
     */
    private String amount="";
    private String quantity="";
    private String url = "";
    private String paymentId = "";
    private ImageView zfb_tv;
    private ImageView wx_img;
    private int zfType;
    private PasswordUtils mPasswordUtils;
    private ChooseBankCardWindow mBankCardWindow;
    /**
     * Stays empty until onBankChoose runs, and into_pay refuses to continue while it is empty.
     */
    private String cardId = "";
    private ImageOptions mOptions;
    private int agent_type;
    /**
     * Price of one code for the member's agent level; it is 0 until getCodeAmount succeeds, so
     * totals computed earlier come out as 0.
     */
    private int codeAmount;
    private String type_url;

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        // Bank icons that fail to load fall back to the default bank drawable.
        mOptions = new ImageOptions.Builder().setFailureDrawableId(R.drawable.icon_default_bank).build();
        initView();
    }

    @Override
    protected String onInitTitle() {
        return getString(R.string.Choice_of_payment);
    }

    private void initView() {
        zfb_tv=(ImageView)findViewById(R.id.pay_zhifubao_tv);
        wx_img =(ImageView)findViewById(R.id.pay_pay_weixin_tv);

        // Two fixed decimals: an extra of "12.5" is shown and sent as "12.50".
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");

        Intent intent = this.getIntent();
        type=intent.getStringExtra("type");
        name=intent.getStringExtra("goods_name");
        // Falls back to 2 when the caller passes no agent_type extra.
        agent_type=intent.getIntExtra("agent_type",2);
        amount=intent.getStringExtra("amount");
        // The amount extra must be a numeric string, because Double.parseDouble throws on null or
        // non-numeric text.
        amount = decimalFormat.format(Double.parseDouble(amount));
        quantity=intent.getStringExtra("quantity");
        pay_amount_tv.setText(amount);
        pay_name_tv.setText(name);
        pay_quantity_et.setText(quantity);

        mBankCardWindow = new ChooseBankCardWindow(PayAgentTypeActivity.this);
        mBankCardWindow.setOnBankChooseListener(this);
        mPasswordUtils = new PasswordUtils(this);
        mPasswordUtils.setOnPasswordConfirmListener(new PasswordUtils.OnPasswordConfirmListener() {
            @Override
            public void onPasswordConfirm(boolean passwordCorrect) {
                // The payment request is built only after a correct password, and at that moment
                // it reads the current cardId and amount.
                if (passwordCorrect) {
                    JsonCreator creator = new JsonCreator(UrlContant.app_agent);
                    creator.put("memberId", PreferencesHelper.getString(PayAgentTypeActivity.this, "member_id"));
                    creator.put("cardId", cardId);
                    creator.put("amount",amount);
                    // Type "1" marks the card payment; the image path in onChoosePaywechat sends
                    // "2" to the same endpoint.
                    creator.put("type","1");
                    creator.put("agentType",agent_type);
                    creator.put("returnUrl",UrlContant.head + "/fast/pay/yemadaiReturnPage");
                    HttpRequester.post(PayAgentTypeActivity.this, creator, true, true, new HttpRequester.HttpCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            Map<String, String> orderInfo = new HashMap<>();;
                            // Every key is read with getString, so the first missing key throws
                            // and skips all later puts, but XinanActivity is still started with
                            // whatever was collected.
                            try{
                                type_url = data.getString("url");
                                orderInfo.put("Amount",data.getString("Amount"));
                                orderInfo.put("bankCardNo",data.getString("bankCardNo"));
                                orderInfo.put("OrderTime",data.getString("OrderTime"));
                                orderInfo.put("ReturnURL",data.getString("ReturnURL"));
                                orderInfo.put("signInfo",data.getString("signInfo"));
                                orderInfo.put("subMerchantName",data.getString("subMerchantName"));
                                orderInfo.put("defaultBankNumber",data.getString("defaultBankNumber"));
                                orderInfo.put("Remark",data.getString("Remark"));
                                orderInfo.put("products",data.getString("products"));
                                orderInfo.put("BillNo",data.getString("BillNo"));
                                orderInfo.put("AdviceURL",data.getString("AdviceURL"));
                                orderInfo.put("payType",data.getString("payType"));
                                orderInfo.put("MerNo",data.getString("MerNo"));
                                orderInfo.put("unionMerchantNo",data.getString("unionMerchantNo"));
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(PayAgentTypeActivity.this, XinanActivity.class);
                            intent.putExtra("url",type_url);
                            try {
                                // When encoding fails, the urlParam extra is simply not added.
                                intent.putExtra("urlParam",StringUtil.concatParams(orderInfo));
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

        // The type extra must be present, since equals is called on it.
        if (type.equals("buy_code")){
            getCodeAmount();
            addTextWatcher();
        }
    }

    // Loads the per-code price for the member's agent level and unlocks the quantity field
    private void getCodeAmount() {
        JsonCreator creator = new JsonCreator(UrlContant.get_amount_rate);
        HttpRequester.post(this, creator, true, false, AmountRate.class, new HttpRequester.HttpCallback<AmountRate>() {
            @Override
            public void onSuccess(AmountRate data) {
                // The quantity field becomes editable only once a price is known.
                pay_quantity_et.setEnabled(true);
                pay_quantity_et.setFocusable(true);
                pay_quantity_et.setFocusableInTouchMode(true);
                pay_quantity_et.requestFocus();
                // agentType values 1 to 4 pick the matching price; any other value leaves
                // codeAmount unchanged, which is 0 on the first load.
                switch (PreferencesHelper.getInt(PayAgentTypeActivity.this,"agentType")){
                    case 1:
                        codeAmount = Integer.parseInt(data.getFirstInviteCodeAmount());
                        break;
                    case 2:
                        codeAmount = Integer.parseInt(data.getSecondInviteCodeAmount());
                        break;
                    case 3:
                        codeAmount = Integer.parseInt(data.getThreeInviteCodeAmount());
                        break;
                    case 4:
                        codeAmount = Integer.parseInt(data.getFourInviteCodeAmount());
                        break;
                }
                // Example: a price of 100 with quantity "3" gives 300, shown as "300.00" and
                // stored as amount "300".
                int Total = codeAmount*Integer.parseInt(quantity);
                pay_amount_tv.setText(Total+".00");
                amount = Total+"";
            }

            @Override
            public void onFailure(int errorCode) {
                // Without a price the total cannot be computed, so the screen closes.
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
                // An empty field counts as 0, so clearing it sets quantity to "0", which into_pay
                // rejects.
                int number=0;
                if (!s.toString().equals("")){
                    number = Integer.parseInt(s.toString());
                }
                int Total = codeAmount*number;
                pay_amount_tv.setText(Total+".00");
                // Rewriting quantity from the parsed number turns input such as "05" into "5".
                quantity = number+"";
                amount = Total +"";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Checks run in order: a chosen card first, then a non-zero quantity for "buy_code". Only then
     * does the password check start, and its listener sends the request.
     */
    public void into_pay(View view){
        if (cardId.equals("")){
            ToastUtils.info(this,"请先选择银行卡");
            return;
        }else if (type.equals("buy_code") && quantity.equals("0")){
            ToastUtils.info(this,"请输入购买数量");
            return;
        }
        mPasswordUtils.check();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen that returns result code 88 closes this one as well.
        if (resultCode == 88){
            finish();
        }
    }

    @Event(R.id.pay_Order_details)
    private void onChoosePayCard(View v){
        mBankCardWindow.show();
        // Opening the card chooser puts both payment images back to the yuan drawable, which drops
        // the highlight set by zfType.
        zfb_tv.setBackgroundResource(R.drawable.yuan);
        wx_img.setBackgroundResource(R.drawable.yuan);
    }

    @Event(R.id.pay_zhifubao_tv)
    private void onChoosePaywechat(View v){
        // Uses the card_id stored in preferences instead of the chosen cardId, and it does not
        // need into_pay's checks.
        zfType(0);

        JsonCreator creator = new JsonCreator(UrlContant.app_agent);
        creator.put("memberId", PreferencesHelper.getString(this, "member_id"));
        creator.put("cardId", PreferencesHelper.getString(this, "card_id"));
        creator.put("amount",amount);
        creator.put("type","2");
        creator.put("agentType",agent_type);
        creator.put("returnUrl",UrlContant.head + "/fast/pay/yemadaiReturnPage");
        HttpRequester.post(PayAgentTypeActivity.this, creator, true, true, new HttpRequester.HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The reply body is not read; only the local amount and agent_type go to the QR
                // screen.
                Intent intent = new Intent(PayAgentTypeActivity.this, QrCodeAgentTypeActivity.class);
                intent.putExtra("amount",amount);
                intent.putExtra("agentType",agent_type);
                startActivity(intent);
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });


    }

    @Event(R.id.pay_pay_weixin_tv)
    private void onChoosePayzhifu(View v){
        // No request is sent here; WechatActivity gets only the current amount.
        zfType(1);
        Intent intent = new Intent(this,WechatActivity.class);
        intent.putExtra("amount",amount);
        startActivity(intent);
    }

    /**
     * 0 gives the yuan1 background to wx_img and yuan to zfb_tv; any other value swaps the two and
     * stores 1.
     */
    private void zfType(int i){
        if (i==0){
            zfb_tv.setBackgroundResource(R.drawable.yuan);
            wx_img.setBackgroundResource(R.drawable.yuan1);
            zfType=0;
        }else {
            zfb_tv.setBackgroundResource(R.drawable.yuan1);
            wx_img.setBackgroundResource(R.drawable.yuan);
            zfType=1;
        }
    }

    @Override
    public void onBankChoose(String memberCardId, String bankName, String cardNumber, String icon) {
        tv_bank_name.setText(bankName);
        // The string resource is used as a prefix to the card number passed in by the chooser.
        tv_card_number.setText(getResString(R.string.card_number_four_behind2)+cardNumber);
        // Stores the member card id that the card payment sends.
        cardId = memberCardId;
        // The icon value is a path appended to UrlContant.head, and mOptions supplies the fallback
        // image.
        x.image().bind(iv_bank_icon, UrlContant.head+icon, mOptions);

    }

    private void validate() {
        final PayDialog payDialog = new PayDialog(this);
        payDialog.setpay_dialog_textview("请输入手机验证码");
        payDialog.setPasswordCallback(new PayDialog.PasswordCallback() {
            @Override
            public void callback(String password) {
                verificationPassword(password);
                payDialog.dismiss();
            }
        });
        payDialog.clearPasswordText();
        payDialog.show();
    }

    private void verificationPassword(String password) {
        JsonCreator creator = new JsonCreator(url);
        creator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        creator.put("payment_id", paymentId);
        creator.put("sms_code", password);
        HttpRequester.post(PayAgentTypeActivity.this, creator, true, false, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                ToastUtils.success(PayAgentTypeActivity.this,data);

                finish();
            }

            @Override
            public void onFailure(int errorCode) {
            }
        });
    }

    @Override
    protected int onContentViewCreated() {
        // Supplies the layout that the injected views and @Event handlers are bound to.
        return R.layout.activity_payment_details;
    }
}
