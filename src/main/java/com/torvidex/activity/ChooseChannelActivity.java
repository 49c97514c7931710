/*
 * Lets the user pick one of three payment channels for the credit card passed in the intent,
 * registers the card on that channel with the server, and returns a result code saying which
 * channel was set up. onInitContentData validates the extras, shows the limit hint and greys out
 * the channel the merchant type refuses. Each button click leads to one report request. The
 * large-amount channel needs a second, SMS-confirmed request that relies on the orderNo saved by
 * the first. The multiple channel may first open an H5 page and finish only when that page returns
 * RESULT_OK.
 */
package com.torvidex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.torvidex.base.TitleActivity;
import com.torvidex.config.LogUtil;
import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.RegexUtil;
import com.torvidex.utils.ToastUtils;
import com.torvidex.view.EvaluateDialog;
import com.torvidex.view.ValidateCodeDialog;
import com.torvidex.zhidaipay.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 选择通道
 */
public class ChooseChannelActivity extends TitleActivity {

    /**
     * Card to register, taken from the "card_id" extra; sent with every report request.
     */
    private String cardId;

    @ViewInject(R.id.tv_single)
    private TextView tv_single;

    @ViewInject(R.id.tv_multiple)
    private TextView tv_multiple;

    @ViewInject(R.id.tv_multiple1)
    private TextView tv_multiple1;

    @ViewInject(R.id.tv_single_hint)
    private TextView tv_single_hint;

    //畅捷快捷支付需要
    private EvaluateDialog dialog;
    /**
     * Order number returned by reportMultipleChan and read back by confirmMultipleChan, so the
     * confirm call is only meaningful after a report that gave a non-empty value.
     */
    private String orderNo;

    /**
     * Result codes handed to the caller through setResult: 3 after the single channel succeeds, 4
     * after the multiple channel, 5 after the SMS-confirmed large-amount channel.
     */
    public static final int CHOOSE_CHANNEL_SINGLE = 3;
    public static final int CHOOSE_CHANNEL_MULTIPLE = 4;
    public static final int CHOOSE_CHANNEL_MULTIPLE_CHAN = 5;
    /**
     * Intent extra keys for the per-transaction and daily limits shown in the hint.
     */
    public static final String COUNT_MONEY = "count_money";
    public static final String DAY_MONEY = "day_money";

    /**
     * Decides which channel is refused: "2" blocks tv_multiple, "3" blocks tv_single, "5" blocks
     * tv_multiple1.
     */
    private String merchantType;
    private ValidateCodeDialog validateCodeDialog;

    @Override
    protected String onInitTitle() {
        return getResString(R.string.choose_channel);
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_choose_channel;
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        cardId = getIntent().getStringExtra("card_id");
        merchantType = getIntent().getStringExtra("merchantType");
        LogUtil.i("msg的参数msg的参数msg的参数msg的参数", "params: " + merchantType);
        // Both extras are required by every request, so a missing or empty value ends the screen
        // before any view is set up.
        if (cardId == null || cardId.equals("") || merchantType == null || merchantType.equals("")) {
            ToastUtils.info(this, "信用卡数据丢失，请联系客服");
            finish();
            return;
        }

        String dayMoney = getIntent().getStringExtra(DAY_MONEY);
        String countMoney = getIntent().getStringExtra(COUNT_MONEY);
        // The hint falls back to the no-info text only when both limits are absent; for example,
        // count "5000" and day "20000" give "单笔限额5000   单日限额20000".
        if (dayMoney == null && countMoney == null) {
            tv_single_hint.setText("无通道相关信息");
        } else {
            tv_single_hint.setText("单笔限额" + countMoney + "   单日限额" + dayMoney);
        }

        // Other merchant types leave every option at its normal colour. "3" and "5" also replace
        // the limit hint set just above.
        switch (merchantType) {
            case "2":
                tv_multiple.setTextColor(getResColor(R.color.font_lighter));
                break;
            case "3":
                tv_single_hint.setText("无通道相关信息");
                tv_single.setTextColor(getResColor(R.color.font_lighter));
                break;
            case "5":
                tv_single_hint.setText("无通道相关信息");
                tv_single.setTextColor(getResColor(R.color.font_lighter));
                break;
        }
        // The dialog collects the SMS code for the large-amount channel. Its confirm listener
        // sends the code only when the field has input, then clears the field so the next opening
        // starts blank.
        dialog = new EvaluateDialog(this, R.style.selectDialog);
        dialog.setYesLister(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!RegexUtil.isEmpty(dialog.pl_ET)) {
                    dialog.cancel();
                    confirmMultipleChan(dialog.pl_ET.getText().toString());
                    dialog.pl_ET.setText("");
                } else {
                    ToastUtils.info(ChooseChannelActivity.this, "请先输入验证码");
                }
            }
        });
    }

    @Event({R.id.tv_single, R.id.tv_multiple, R.id.tv_multiple1})
    private void onSomethingClicked(View view) {
        // Each button is first checked against merchantType. A refused channel shows a toast and
        // sends no request.
        switch (view.getId()) {
            case R.id.tv_single:
                if (merchantType.equals("3")) {
                    ToastUtils.info(this, "暂不支持此通道");
                    return;
                }
                reportSingle();
                break;
            case R.id.tv_multiple:
                if (merchantType.equals("2")) {
                    ToastUtils.info(this, "暂不支持此通道");
                    return;
                }
                reportMultiple();
                break;
            case R.id.tv_multiple1:
                if (merchantType.equals("5")) {
                    ToastUtils.info(this, "暂不支持此通道");
                    return;
                }
                reportMultipleChan();
                break;
        }
    }

    //报备大额通道，返回订单号时需输入短信验证码确认
    private void reportMultipleChan() {
        // First step of the large-amount channel: posts the member id, read from preferences,
        // together with the card.
        JsonCreator creator = new JsonCreator(UrlContant.multiple_reportChanpayLarge);
        creator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        creator.put("card_id", cardId);
        HttpRequester.post(this, creator, true, false, new HttpRequester.HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject o) {
                try {
                    orderNo = o.getString("orderNo");
                    // An empty orderNo means the channel is already open, so the screen returns
                    // code 5 at once without asking for a code.
                    if (orderNo.equals("")) { //通道已开通，跳出当前界面
                        setResult(CHOOSE_CHANNEL_MULTIPLE_CHAN);
                        finish();
                    } else {

                        dialog.show();
                        // Sets the same confirm behaviour that onInitContentData installed, so the
                        // dialog sends confirmMultipleChan with the typed code.
                        dialog.setYesLister(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!RegexUtil.isEmpty(dialog.pl_ET)) {
                                    dialog.cancel();
                                    confirmMultipleChan(dialog.pl_ET.getText().toString());
                                    dialog.pl_ET.setText("");
                                } else {
                                    ToastUtils.info(ChooseChannelActivity.this, "请先输入验证码");
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    private void confirmMultipleChan(String smsCode) {
        // Second step: sends the SMS code with the orderNo saved by the report call. On success
        // the screen finishes with code 5.
        JsonCreator creator = new JsonCreator(UrlContant.multiple_reportChan_confirm);
        creator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        creator.put("smsCode", smsCode);
        creator.put("orderNo", orderNo);
        HttpRequester.post(this, creator, true, false, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String s) {
                setResult(CHOOSE_CHANNEL_MULTIPLE_CHAN);
                finish();
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }


    private void reportSingle() {
        // The single channel needs no follow-up. Any successful reply finishes with code 3.
        JsonCreator creator = new JsonCreator(UrlContant.single_report);
        creator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        creator.put("card_id", cardId);
        HttpRequester.post(this, creator, true, false,  new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String s) {
                setResult(CHOOSE_CHANNEL_SINGLE);
                finish();
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    private void reportMultiple() {
        JsonCreator creator = new JsonCreator(UrlContant.multiple_report);
        creator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        creator.put("card_id", cardId);
        // The reply type is checked at runtime. A JSON object carries an "h5" page that must be
        // completed first. Any other successful reply counts as done and returns code 4.
        HttpRequester.post(this, creator, true, false, new HttpRequester.HttpCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (o instanceof JSONObject) {
                    String h5Code = null;
                    try {
                        h5Code = ((JSONObject) o).getString("h5");
                        Intent intent = new Intent(ChooseChannelActivity.this, H5CodeParserActivity.class);
                        intent.putExtra("code", h5Code);
                        intent.putExtra("title", "业务开通");
                        // The result of this page arrives in onActivityResult.
                        startActivityForResult(intent, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.info(ChooseChannelActivity.this, "进件失败");
                    }
                } else {
                    setResult(CHOOSE_CHANNEL_MULTIPLE);
                    finish();
                }
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the H5 page counts as success, whatever the request code; any other
        // result leaves the user on this screen.
        if (resultCode == RESULT_OK) {
            setResult(CHOOSE_CHANNEL_MULTIPLE);
            finish();
        }
    }

}
