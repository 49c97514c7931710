/*
 * Lets a signed-in member pay for goods, mainly invitation codes, showing the name, quantity and
 * amount passed in the launching Intent. For the "buy_code" type it fetches per-code prices from
 * the server, multiplies the price by the typed quantity and keeps the amount label in step as the
 * quantity changes. Paying by bank card needs a card chosen in ChooseBankCardWindow and then a
 * confirmed password, after which an order request is posted and the returned form fields are
 * handed to XinanActivity as a URL and query string. Two other buttons either post a scan-code
 * order that opens QrCodeBuyActivity or open WechatActivity with the current amount.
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
import com.torvidex.activity.code.QrCodeBuyActivity;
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
 * 邀请码支付
 * PayBuyActivity
 */
public class PayBuyActivity extends TitleActivity implements ChooseBankCardWindow.OnBankChooseListener {
    /**
     * Bank card picker; its choice arrives in onBankChoose, which fills the card labels and
     * cardId.
     */
    private ChooseBankCardWindow mBankCardWindow;
    /**
     * Password prompt; the listener set in initView sends the bank-card order only when the
     * password is reported correct.
     */
    private PasswordUtils mPasswordUtils;
    @ViewInject(R.id.pay_Order_details)
    private TextView pay_Order_details;//订单付款教程
    @ViewInject(R.id.pay_amount_tv)
    private TextView pay_amount_tv;//金额
    @ViewInject(R.id.pay_name_tv)
    private TextView pay_name_tv;//商品名称
    @ViewInject(R.id.pay_quantity_et)
    private TextView pay_quantity_et;//数量
    @ViewInject(R.id.iv_bank_icon)
    private ImageView iv_bank_icon;//银行icon
    @ViewInject(R.id.tv_bank_name)
    private TextView tv_bank_name;//银行名
    @ViewInject(R.id.tv_card_number)
    private TextView tv_card_number;//卡号

    /**
     * Looked up in initView rather than injected, so it stays null until initView has run.
     */
    private ImageView zfb_tv;//支付宝钩图标
    private ImageView wx_img;
    /**
     * Read from the "type" extra in initView; "buy_code" turns on price lookup and quantity
     * tracking, and into_pay then also demands a non-zero quantity.
     */
    private String type = "";//是否是购买邀请码
    private String name = "";//商品名
    private int agent_type;
    /**
     * Holds the amount as text: first the extra formatted to two decimals, later overwritten with
     * price times quantity as a whole number with no decimals.
     */
    private String amount = "";//金额
    /**
     * Quantity as text; starts from the extra and is rewritten by the text watcher, becoming "0"
     * when the field is empty.
     */
    private String quantity = "";//数量
    /**
     * Starts empty and is used by verificationPassword as the request URL, together with
     * paymentId.
     */
    private String url = "";
    private String paymentId = "";
    /**
     * Empty until a card is picked in onBankChoose; into_pay will not continue while it is empty.
     */
    private String cardId = "";
    /**
     * Price of one invitation code for the member's agent level; stays 0 until getCodeAmount
     * succeeds, so totals read 0 before then.
     */
    private int codeAmount;//购买邀请码金额
    /**
     * 0 after the scan-code option and 1 after the other option; set only by zfType(int).
     */
    private int zfType;
    /**
     * Payment page URL taken from the order response and passed to XinanActivity.
     */
    private String type_url;
    /**
     * Falls back to a default bank icon when loading a card's icon fails.
     */
    private ImageOptions mOptions;

    @Override
    protected String onInitTitle() {
        return getString(R.string.Choice_of_payment);
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        //xutils绑定图片
        mOptions = new ImageOptions.Builder()
                .setFailureDrawableId(R.drawable.icon_default_bank)
                .build();
        initView();
    }

    private void initView() {
        zfb_tv = (ImageView) findViewById(R.id.pay_zhifubao_tv);
        wx_img = (ImageView) findViewById(R.id.pay_pay_weixin_tv);
        // "#0.00" keeps two decimals and at least one integer digit, e.g. "12.5" becomes "12.50"
        // and ".5" becomes "0.50".
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");//格式化小数
        Intent intent = getIntent();
        type = intent.getStringExtra("type");//buy_code为购买邀请码
        name = intent.getStringExtra("goods_name");
        agent_type = intent.getIntExtra("agent_type", 0);
        amount = intent.getStringExtra("amount");
        // The "amount" extra must be present and parse as a number for this line to succeed.
        amount = decimalFormat.format(Double.parseDouble(amount));
        quantity = intent.getStringExtra("quantity");
        pay_amount_tv.setText(amount);
        pay_name_tv.setText(name);
        pay_quantity_et.setText(quantity);
        mBankCardWindow = new ChooseBankCardWindow(this);
        mBankCardWindow.setOnBankChooseListener(this);
        //支付密码弹窗
        mPasswordUtils = new PasswordUtils(this);
        mPasswordUtils.setOnPasswordConfirmListener(new PasswordUtils.OnPasswordConfirmListener() {
            @Override
            public void onPasswordConfirm(boolean correct) {
                if (correct) {
                    // Bank-card order: type "1", the card chosen in onBankChoose, and the quantity
                    // now shown in the field, which must parse as an integer.
                    JsonCreator jsonCreator = new JsonCreator(UrlContant.app_agent_invitation_code);
                    jsonCreator.put("memberId", PreferencesHelper.getString(PayBuyActivity.this, "member_id"));//用户id
                    jsonCreator.put("cardId", cardId);//支付银行卡
                    jsonCreator.put("count", Integer.valueOf(pay_quantity_et.getText().toString().trim()).intValue());//购买数量
                    jsonCreator.put("type", "1");//1网银支付、2扫码支付
                    jsonCreator.put("agentType", PreferencesHelper.getInt(PayBuyActivity.this, "agentType"));//代理人级别
                    jsonCreator.put("returnUrl", UrlContant.head + "/fast/pay/yemadaiReturnPage");//支付成功后跳转页面
                    HttpRequester.post(PayBuyActivity.this, jsonCreator, true, true, new HttpRequester.HttpCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            // Fields are copied by name; if one is absent getString throws, so
                            // copying stops there and the map holds only the fields before it.
                            Map<String, String> map = new HashMap<>();
                            try {
                                type_url = data.getString("url");
                                map.put("Amount", data.getString("Amount"));
                                map.put("bankCardNo", data.getString("bankCardNo"));
                                map.put("OrderTime", data.getString("OrderTime"));
                                map.put("ReturnURL", data.getString("ReturnURL"));
                                map.put("signInfo", data.getString("signInfo"));
                                map.put("subMerchantName", data.getString("subMerchantName"));
                                map.put("defaultBankNumber", data.getString("defaultBankNumber"));
                                map.put("Remark", data.getString("Remark"));
                                map.put("products", data.getString("products"));
                                map.put("BillNo", data.getString("BillNo"));
                                map.put("AdviceURL", data.getString("AdviceURL"));
                                map.put("payType", data.getString("payType"));
                                map.put("MerNo", data.getString("MerNo"));
                                map.put("unionMerchantNo", data.getString("unionMerchantNo"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(PayBuyActivity.this, XinanActivity.class);
                            intent.putExtra("url", type_url);
                            try {
                                // concatParams turns the map into the string XinanActivity
                                // receives as "urlParam"; if encoding fails, that extra is left
                                // unset.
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
        // Only invitation-code purchases load a price and track quantity edits; other types keep
        // the amount from the Intent.
        if (type.equals("buy_code")) {
            getCodeAmount();
            addTextWatcher();
        }
    }

    /**
     * Posts for the price table, then enables the quantity field and picks the price matching the
     * stored agentType; a failed request closes the screen.
     */
    private void getCodeAmount() {
        JsonCreator jsonCreator = new JsonCreator(UrlContant.get_amount_rate);
        HttpRequester.post(this, jsonCreator, true, false, AmountRate.class, new HttpRequester.HttpCallback<AmountRate>() {
            @Override
            public void onSuccess(AmountRate data) {
                pay_quantity_et.setEnabled(true);
                pay_quantity_et.setFocusable(true);
                pay_quantity_et.setFocusableInTouchMode(true);
                pay_quantity_et.requestFocus();
                // Levels 1 to 4 each have their own price; any other value leaves codeAmount
                // unchanged.
                switch (PreferencesHelper.getInt(PayBuyActivity.this, "agentType")) {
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
                // Example: a price of 100 and a quantity of "3" give an amount of "300", which is
                // shown as "300.00".
                amount = codeAmount * Integer.parseInt(quantity) + "";
                pay_amount_tv.setText(amount + ".00");
            }

            @Override
            public void onFailure(int errCode) {
                finish();
            }
        });
    }

    /**
     * Recomputes on each edit, with empty text counting as 0: typing "5" at a price of 100 shows
     * "500.00" and stores quantity "5" and amount "500". Edits made before getCodeAmount succeeds
     * multiply by 0.
     */
    private void addTextWatcher() {
        pay_quantity_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int quantity = 0;
                if (!s.toString().equals("")) {
                    quantity = Integer.parseInt(s.toString());
                }
                int code_amount = codeAmount * quantity;
                pay_amount_tv.setText(code_amount + ".00");
                PayBuyActivity.this.quantity = quantity + "";
                amount = code_amount + "";
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Button handler: a card must be chosen first, and for invitation codes the quantity must not
     * be "0"; only then is the password requested, and its listener sends the order.
     */
    public void into_pay(View view) {
        if (cardId.equals("")) {
            ToastUtils.info(this, "请先选择银行卡");
        } else if (type.equals("buy_code") && quantity.equals("0")) {
            ToastUtils.info(this, "请输入购买数量");
        } else {
            mPasswordUtils.check();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 88 from a screen started here closes this one too.
        if (resultCode == 88) {
            finish();
        }
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_payment_details;
    }

    /**
     * 选择银行卡支付
     */
    @Event(R.id.pay_into_card)
    private void onChoosePayCard(View view) {
        // Opening the card picker resets both other payment icons to the unselected drawable.
        mBankCardWindow.show();
        zfb_tv.setBackgroundResource(R.drawable.yuan);     //加载图片资源
        wx_img.setBackgroundResource(R.drawable.yuan);
    }

    /**
     * 选择微信支付
     */
    @Event(R.id.pay_into_wechat)
    private void onChoosePaywechat(View view) {
        // Scan-code order: it uses the card id saved in preferences, not the one picked on this
        // screen, and on success opens QrCodeBuyActivity with the amount and count.
        zfType(0);
        JsonCreator jsonCreator = new JsonCreator(UrlContant.app_agent_invitation_code);
        jsonCreator.put("memberId", PreferencesHelper.getString(this, "member_id"));//用户id
        jsonCreator.put("cardId", PreferencesHelper.getString(this, "card_id"));//支付银行卡
        jsonCreator.put("count", Integer.valueOf(pay_quantity_et.getText().toString().trim()).intValue());//购买数量
        jsonCreator.put("type", "2");//1网银支付、2扫码支付
        jsonCreator.put("agentType", PreferencesHelper.getInt(PayBuyActivity.this, "agentType"));//代理人级别
        jsonCreator.put("returnUrl", UrlContant.head + "/fast/pay/yemadaiReturnPage");
        HttpRequester.post(this, jsonCreator, true, true, new HttpRequester.HttpCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data) {
                Intent intent2 = new Intent(PayBuyActivity.this, QrCodeBuyActivity.class);
                intent2.putExtra("amount", amount);
                // Re-reads the field, so the count reflects its text when the response arrives.
                intent2.putExtra("count", Integer.valueOf(pay_quantity_et.getText().toString().trim()));
                startActivity(intent2);
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }

    /**
     * 选择支付宝支付
     */
    @Event(R.id.pay_into_zhifubao)
    private void onChoosePayzhifu(View view) {
        // Marks this option and opens WechatActivity with the current amount, without posting any
        // order.
        zfType(1);
        Intent intent1 = new Intent(this, WechatActivity.class);
        intent1.putExtra("amount", amount);
        startActivity(intent1);
    }

    /**
     * Swaps the two icons so that exactly one shows yuan1: 0 highlights wx_img, and any other
     * value highlights zfb_tv.
     */
    private void zfType(int i) {
        if (i == 0) {
            zfb_tv.setBackgroundResource(R.drawable.yuan);     //加载图片资源
            wx_img.setBackgroundResource(R.drawable.yuan1);
            zfType = 0;
        } else {
            zfb_tv.setBackgroundResource(R.drawable.yuan1);     //加载图片资源
            wx_img.setBackgroundResource(R.drawable.yuan);
            zfType = 1;
        }
    }

    @Override
    public void onBankChoose(String cardId, String bankName, String cardNumber, String bankIcon) {
        tv_bank_name.setText(bankName);
        // Only the label prefix is added; cardNumber is shown as received.
        tv_card_number.setText(getResString(R.string.card_number_four_behind2) + cardNumber);
        this.cardId = cardId;
        // The icon path is relative and is joined to UrlContant.head; mOptions supplies the
        // fallback icon.
        x.image().bind(iv_bank_icon, UrlContant.head + bankIcon, mOptions);
    }

    /**
     * Shows a code-entry dialog with cleared input; the entered code goes to verificationPassword
     * and the dialog then closes.
     */
    private void validate() {
        final PayDialog dialog = new PayDialog(this);
        dialog.setpay_dialog_textview("请输入手机验证码");
        dialog.setPasswordCallback(new PayDialog.PasswordCallback() {
            @Override
            public void callback(String password) {
                verificationPassword(password);
                dialog.dismiss();
            }
        });
        dialog.clearPasswordText();//清除密码
        dialog.show();
    }

    /**
     * Posts the member id, paymentId and the code to url; on success it shows the server's text
     * and closes the screen, while a failure changes nothing.
     */
    private void verificationPassword(String sms) {
        JsonCreator jsonCreator = new JsonCreator(url);
        jsonCreator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        jsonCreator.put("payment_id", paymentId);
        jsonCreator.put("sms_code", sms);
        HttpRequester.post(this, jsonCreator, true, false, new HttpRequester.HttpCallback<String>() {

            @Override
            public void onSuccess(String data) {
                ToastUtils.success(PayBuyActivity.this, data);
                finish();
            }

            @Override
            public void onFailure(int errCode) {

            }
        });
    }
}
