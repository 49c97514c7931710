/*
 * Collects a credit-card repayment plan: a card and its channel, start and end dates, a daily
 * transaction count, a repayment amount and a credit balance, and shows a live fee breakdown. Fee
 * rates load from the server at start. Choosing a card opens ChooseChannelActivity, whose result
 * code sets channelType and fills in the card fields. Date picks go through calculateDay, which
 * sets day and calls calculateAmounts; amount edits and daily-count picks call calculateAmounts
 * directly. Submitting checks the inputs, requests a preview and opens RepayPlanDetailsActivity,
 * and its confirm result then triggers sign, bind or chan according to channelType.
 */
package com.torvidex.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torvidex.base.TitleActivity;
import com.torvidex.bean.AmountRate;
import com.torvidex.bean.CardList;
import com.torvidex.bean.RepayPlanDetails;
import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.window.ChooseCreditCardWindow;
import com.torvidex.window.SmsSignDialog;
import com.torvidex.zhidaipay.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Serves as the listener for both date pickers and for the card window; onDateSet tells the two
 * pickers apart by comparing DatePicker instances.
 */
public class AddRepayPlanActivity extends TitleActivity implements
        DatePickerDialog.OnDateSetListener, ChooseCreditCardWindow.OnBankChooseListener {
    // 开始日期选择器
    private DatePickerDialog mStartDatePicker;
    // 结束日期选择器
    private DatePickerDialog mEndDatePicker;
    // 日期选择时转化为毫秒数,开始日期不能小于今天
    private long startMillis = 0;
    // 结束日期不能早于开始日期
    private long endMillis = 0;
    // 银行卡选择窗口
    private ChooseCreditCardWindow mBankCardWindow;
    /**
     * Shows the default bank icon when the card's bank image fails to load.
     */
    private ImageOptions mOptions;
    // 時間選擇多選菜單
    private PopupMenu mDailyTimeMenu;
    /**
     * Created in initFee with FLOOR rounding and used only for the total shown in
     * tv_repay_count_money.
     */
    private DecimalFormat mDecimalFormat;

    @ViewInject(R.id.tv_bank_name)
    private TextView tv_bank_name;
    @ViewInject(R.id.tv_card_number)
    private TextView tv_card_number;
    @ViewInject(R.id.tv_order_day)
    private TextView tv_order_day;
    @ViewInject(R.id.tv_repay_day)
    private TextView tv_repay_day;
    @ViewInject(R.id.iv_bank_icon)
    private ImageView iv_bank_icon;
    @ViewInject(R.id.tv_start_date)
    private TextView tv_start_date;
    @ViewInject(R.id.tv_end_date)
    private TextView tv_end_date;
    @ViewInject(R.id.tv_daily_time)
    private TextView tv_daily_time;
    // 到账总金额
    @ViewInject(R.id.et_repay_money)
    private EditText et_repay_money;
    @ViewInject(R.id.et_credit_balance)
    private EditText et_credit_balance;
    // 服务费
    @ViewInject(R.id.tv_service_money)
    private TextView tv_service_money;
    // 消费服务费
    @ViewInject(R.id.tv_consume_service)
    private TextView tv_consume_service;
    // 总计金额
    @ViewInject(R.id.tv_repay_count_money)
    private TextView tv_repay_count_money;
    // 实际还款金额
    @ViewInject(R.id.tv_real_repay_money)
    private TextView tv_real_repay_money;
    @ViewInject(R.id.tv_repay_min_money_msg)
    private TextView tv_repay_min_money_msg;
    @ViewInject(R.id.tv_card_channel)
    private TextView tv_card_channel;

    private float amount;// 还款金额
    /**
     * Inclusive number of days from start to end, or 0 while either date is unset; only
     * calculateDay assigns it.
     */
    private int day; // 该区间天数
    /**
     * Stays 1 until a menu item is picked, then holds the integer parsed from that item's
     * condensed title.
     */
    private int dailyTime = 1;// 每天笔数
    /**
     * Null until a channel result arrives; proofData refuses to submit while it is null.
     */
    private String bankCardId;
    /**
     * Stays 0 if the stored grade is neither 1 nor 2, which makes fee_rate 0 as well.
     */
    private float fee; // 手续费
    private float min_amount; // 最小计算金额
    /**
     * Fee per unit of amount; for example fee 0.6 and min_amount 100 give 0.006.
     */
    private float fee_rate;// 手续费与最小计算金额的比率
    private float repay_min_money; // 每次还款的最小金额
    /**
     * Set to "2", "3" or "5" from the channel chooser's result code; onActivityResult and
     * onChannelChoose branch on it.
     */
    private String channelType; // 通道类型
    private int repayDay; // 还款日
    private int orderDay; // 账单日
    /**
     * Card picked in the window, kept until the channel chooser returns so onChannelChoose can
     * read its fields.
     */
    private CardList cardInfo;

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        mOptions = new ImageOptions.Builder().
                setFailureDrawableId(R.drawable.icon_default_bank).
                build();
        // Besides starting the rate request, this creates mDecimalFormat and the amount watcher,
        // which calculateAmounts needs, so it runs before anything can trigger a recalculation.
        initFee();
        mBankCardWindow = new ChooseCreditCardWindow(this);
        mBankCardWindow.setOnBankChooseListener(this);
        initDateDialog();
        initDailyTimeMenu();
        initCountTimeMenu();
    }

    private void initFee() {
        JsonCreator jsonCreator = new JsonCreator(UrlContant.get_amount_rate);
        // The rates arrive asynchronously, so fee and fee_rate stay 0 until onSuccess, and any
        // recalculation made earlier uses a zero rate.
        HttpRequester.post(this, jsonCreator, true, false, AmountRate.class, new HttpRequester.HttpCallback<AmountRate>() {
            @Override
            public void onSuccess(AmountRate rateBean) {
                // 重新设置金额
                int grade = PreferencesHelper.getInt(AddRepayPlanActivity.this, "grade");
                // The grade stored in preferences selects the regular fee or the VIP fee.
                if (grade == 1) {
                    fee = Float.parseFloat(rateBean.getFee());
                } else if (grade == 2) {
                    fee = Float.parseFloat(rateBean.getVipFee());
                }
                min_amount = Float.parseFloat(rateBean.getMinAmount());
                fee_rate = fee / min_amount;
                tv_repay_min_money_msg.setText("每期应还金额不能小于" + rateBean.getRepayMinAmount() + "元");
                repay_min_money = Float.parseFloat(rateBean.getRepayMinAmount());
            }

            @Override
            public void onFailure(int code) {
                // Without the rates the screen cannot price a plan, so it closes.
                finish();
            }
        });
        mDecimalFormat = new DecimalFormat("#0.00");
        // FLOOR truncates instead of rounding, so 12.349 is shown as 12.34.
        mDecimalFormat.setRoundingMode(RoundingMode.FLOOR);
        // Recomputes the breakdown on every edit of the amount field, so the totals follow each
        // keystroke.
        et_repay_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty field or a partial number such as a lone "." means zero.
                if (charSequence.toString().equals("")) {
                    amount = 0;
                } else {
                    try {
                        amount = Float.parseFloat(charSequence.toString());
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                }
                calculateAmounts();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initDateDialog() {
        // Both pickers open on tomorrow, because onDateSet rejects any start at or before the
        // current time.
        Calendar c = Calendar.getInstance();
        // 设置成明天
        c.setTimeInMillis(c.getTimeInMillis() + (24 * 60 * 60 * 1000));
        int y = c.get(Calendar.YEAR);
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DAY_OF_MONTH);
        mStartDatePicker = new DatePickerDialog(this, this, y, m, d);
        mEndDatePicker = new DatePickerDialog(this, this, y, m, d);
    }

    private void initDailyTimeMenu() {
        mDailyTimeMenu = new PopupMenu(this, tv_daily_time);
        mDailyTimeMenu.inflate(R.menu.daily_time);
        mDailyTimeMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                tv_daily_time.setText(menuItem.getTitle());
                // The condensed title of each daily_time item must be a plain integer, otherwise
                // parseInt throws.
                dailyTime = Integer.parseInt(menuItem.getTitleCondensed().toString());
                calculateAmounts();
                return true;
            }
        });
    }

    private void initCountTimeMenu() {

    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_add_repay_plan;
    }

    @Override
    protected String onInitTitle() {
        return getResString(R.string.add_repay_plan);
    }

    @Event({R.id.ll_choose_credit_card, R.id.btn_build_repay_plan, R.id.tv_daily_time, R.id.tv_start_date, R.id.tv_end_date, R.id.ll_consume_hint})
    private void onSomethingClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_start_date:
                mStartDatePicker.show();
                break;
            case R.id.tv_end_date:
                // The end date needs a start date first, so the end-before-start check in
                // onDateSet has a value to compare against.
                if (startMillis == 0) {
                    ToastUtils.info(AddRepayPlanActivity.this, getResString(R.string.choose_start_date_first));
                } else {
                    mEndDatePicker.show();
                }
                break;
            case R.id.ll_choose_credit_card:
                mBankCardWindow.show();
                break;
            case R.id.btn_build_repay_plan:
                proofData();
                break;
            case R.id.tv_daily_time:
                mDailyTimeMenu.show();
                break;
            case R.id.ll_consume_hint:
                AlertDialog consumeDialog = new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("消费服务费金额的计算仅供参考，实际金额可能会因为不同账单的差异而出现计算误差。")
                        .setPositiveButton("我知道了", null)
                        .show();
                break;
        }
    }

    // 校验输入的数据
    private void proofData() {
        // Checks run in order and stop at the first failure, so only one hint is shown per tap.
        if (bankCardId == null) {
            ToastUtils.info(AddRepayPlanActivity.this, getResString(R.string.non_choose_bank_card));
            return;
        }
        if (startMillis == 0) {
            ToastUtils.info(AddRepayPlanActivity.this, getResString(R.string.choose_start_date));
            return;
        }
        if (endMillis == 0) {
            ToastUtils.info(AddRepayPlanActivity.this, getResString(R.string.choose_end_date));
            return;
        }
        // Start after end is rejected only when the gap is more than one hour, so equal dates
        // pass.
        if ((startMillis > endMillis) && Math.abs(startMillis - endMillis) > 1 * 60 * 60 * 1000) {
            ToastUtils.info(AddRepayPlanActivity.this, getResString(R.string.msg_date_pick2));
            return;
        }
        // Only emptiness is checked here; the text is sent to the server as typed.
        if (et_repay_money.getText().toString().equals("")) {
            ToastUtils.info(AddRepayPlanActivity.this, getResString(R.string.please_input_money));
            return;
        }
        if (et_credit_balance.getText().toString().equals("")) {
            ToastUtils.info(AddRepayPlanActivity.this, getResString(R.string.please_input_credit_balance));
            return;
        }

        buildRepayPlan();
    }

    private void buildRepayPlan() {
        JsonCreator jsonCreator = new JsonCreator(UrlContant.build_repay_plan);
        jsonCreator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        jsonCreator.put("card_id", bankCardId);
        // The preview request sends the dates as milliseconds, while sign, bind and chan send them
        // as yyyyMMdd text taken from the date views.
        jsonCreator.put("start_date", startMillis);
        jsonCreator.put("end_date", endMillis);
        jsonCreator.put("credit_amount", et_credit_balance.getText().toString());
        jsonCreator.put("amount", et_repay_money.getText().toString());
        jsonCreator.put("count", dailyTime);
        jsonCreator.put("merchantType", channelType);
        HttpRequester.post(this, jsonCreator, true, false, RepayPlanDetails.class, new HttpRequester.SuperHttpCallback<ArrayList<RepayPlanDetails>>() {
            // Built once per request and shared by both callbacks, so the extras that
            // onJsonResponse adds travel with the intent that onSuccess starts.
            private Intent intent = new Intent(AddRepayPlanActivity.this, RepayPlanDetailsActivity.class);

            @Override
            public void onSuccess(ArrayList<RepayPlanDetails> dataList) {
                intent.putExtra("type", RepayPlanDetailsActivity.TYPE_PREVIEW);
                intent.putExtra("data_list", dataList);
                // Request code 0 is also used for the channel chooser; onActivityResult tells the
                // two apart by result code alone.
                startActivityForResult(intent, 0);
            }

            @Override
            public void onFailure(int code) {
            }

            @Override
            public void onJsonResponse(JSONObject jsonObject) {
                try {
                    // A missing or non-numeric key throws JSONException, which is printed, and the
                    // total and fee extras are then left unset.
                    double totalMoney = jsonObject.getDouble("amount");
                    double fee = jsonObject.getDouble("fee");
                    intent.putExtra("total_money", totalMoney);
                    intent.putExtra("fee", fee);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirm from the preview runs the submit call that matches the chosen channel; the
        // other result codes come from ChooseChannelActivity and set the channel.
        if (resultCode == RepayPlanDetailsActivity.CONFIRM_REPAY_PLAN) {
            if (channelType.equals("2")) {
                sign();
            } else if (channelType.equals("3")) {
                bind();
            } else if (channelType.equals("5")) {
                chan();
            }

        } else if (resultCode == ChooseChannelActivity.CHOOSE_CHANNEL_SINGLE) {
            // Each channel code is stored as a string that the submit branches and onChannelChoose
            // compare against.
            channelType = "2";
            onChannelChoose();
        } else if (resultCode == ChooseChannelActivity.CHOOSE_CHANNEL_MULTIPLE) {
            channelType = "3";
            onChannelChoose();
        } else if (resultCode == ChooseChannelActivity.CHOOSE_CHANNEL_MULTIPLE_CHAN) {
            channelType = "5";
            onChannelChoose();
        }
    }

    private void chan() {
        JsonCreator jsonCreator = new JsonCreator(UrlContant.bind_repay_chan);
        jsonCreator.put("memberId", PreferencesHelper.getString(this, "member_id"));
        jsonCreator.put("cardId", bankCardId);
        // Turns the displayed yyyy-MM-dd text into yyyyMMdd.
        jsonCreator.put("startDate", tv_start_date.getText().toString().replace("-", ""));
        jsonCreator.put("endDate", tv_end_date.getText().toString().replace("-", ""));
        jsonCreator.put("amount", et_repay_money.getText().toString());
        jsonCreator.put("credit_amount", et_credit_balance.getText().toString());
        jsonCreator.put("count", dailyTime);
        HttpRequester.post(this, jsonCreator, true, true, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String jsonString) {
                // This channel reports a result code of its own, separate from the one used by
                // sign and bind.
                setResult(RepayPlanDetailsActivity.CONFIRM_REPAY_PLAN_chan);
                finish();
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    private void sign() {
        JsonCreator jsonCreator = new JsonCreator(UrlContant.confirm_sign_contract);
        jsonCreator.put("memberId", PreferencesHelper.getString(this, "member_id"));
        jsonCreator.put("cardId", bankCardId);
        jsonCreator.put("startDate", tv_start_date.getText().toString().replace("-", ""));
        jsonCreator.put("endDate", tv_end_date.getText().toString().replace("-", ""));
        jsonCreator.put("credit_amount", et_credit_balance.getText().toString());
        jsonCreator.put("amount", et_repay_money.getText().toString());
        jsonCreator.put("count", dailyTime);
        HttpRequester.post(this, jsonCreator, true, true, new HttpRequester.HttpCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // 通道要求短信签约时返回 smsSeq，输入验证码确认后计划才生效
                if (result instanceof JSONObject) {
                    SmsSignDialog smsSignDialog = new SmsSignDialog(AddRepayPlanActivity.this);
                    smsSignDialog.setSmsData((JSONObject) result);
                    smsSignDialog.setOnSuccessListener(new SmsSignDialog.OnSuccessListener() {
                        @Override
                        public void onSuccess() {
                            setResult(RepayPlanDetailsActivity.CONFIRM_REPAY_PLAN);
                            finish();
                        }
                    });
                    smsSignDialog.show();
                } else {
                    setResult(RepayPlanDetailsActivity.CONFIRM_REPAY_PLAN);
                    finish();
                }
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    private void bind() {
        JsonCreator jsonCreator = new JsonCreator(UrlContant.bind_repay);
        jsonCreator.put("memberId", PreferencesHelper.getString(this, "member_id"));
        jsonCreator.put("cardId", bankCardId);
        // This endpoint takes its dates under the keys startDate1 and endDate1, unlike sign and
        // chan.
        jsonCreator.put("startDate1", tv_start_date.getText().toString().replace("-", ""));
        jsonCreator.put("endDate1", tv_end_date.getText().toString().replace("-", ""));
        jsonCreator.put("amount", et_repay_money.getText().toString());
        jsonCreator.put("credit_amount", et_credit_balance.getText().toString());
        jsonCreator.put("count", dailyTime);
        HttpRequester.post(this, jsonCreator, true, true, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String jsonString) {
                setResult(RepayPlanDetailsActivity.CONFIRM_REPAY_PLAN);
                finish();
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    @Override
    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        // Sets the picked day at 00:00:00 so the date can be compared with the current time and
        // with the other date.
        c.set(y, m, d, 0, 0, 0);
        if (datePicker.equals(mStartDatePicker.getDatePicker())) {
            long tempStart = c.getTimeInMillis();
            // 开始日期必须晚于当前时间
            if (tempStart <= System.currentTimeMillis()) {
                ToastUtils.info(AddRepayPlanActivity.this,
                        getResString(R.string.msg_date_pick1));
                tv_start_date.setText(getResString(R.string.start_date));
                // Clearing the start and recalculating sets day to 0 and updates the breakdown.
                startMillis = 0;
                calculateDay();
                return;
            }
            // 正常校验通过
            startMillis = tempStart;
            // Zero-pads month and day; for example m = 4 and d = 7 become "05" and "07".
            String month = (m + 1) + "";
            if (month.length() == 1) {
                month = "0" + month;
            }
            String day = d + "";
            if (day.length() == 1) {
                day = "0" + day;
            }
            tv_start_date.setText(y + "-" + month + "-" + day);
        }
        if (datePicker.equals(mEndDatePicker.getDatePicker())) {
            endMillis = c.getTimeInMillis();
            // As in proofData, an end date up to one hour before the start is accepted.
            if ((endMillis < startMillis)
                    && Math.abs(startMillis - endMillis) > 1 * 60 * 60 * 1000) {
                ToastUtils.info(AddRepayPlanActivity.this,
                        getResString(R.string.msg_date_pick2));
                tv_end_date.setText(getResString(R.string.end_date));
                endMillis = 0;
                calculateDay();
                return;
            }
            String month = (m + 1) + "";
            if (month.length() == 1) {
                month = "0" + month;
            }
            String day = d + "";
            if (day.length() == 1) {
                day = "0" + day;
            }
            tv_end_date.setText(y + "-" + month + "-" + day);
        }
        calculateDay();
    }

    private void calculateDay() {
        if (startMillis != 0 && endMillis != 0) {
            long tempDiff = endMillis - startMillis;
            // 超过24天（允许1小时误差）
            if (tempDiff > 24L * 24 * 60 * 60 * 1000 + 1 * 60 * 60 * 1000) {
                ToastUtils.info(AddRepayPlanActivity.this,
                        getResString(R.string.msg_date_pick4));
                tv_start_date.setText(getResString(R.string.start_date));
                tv_end_date.setText(getResString(R.string.end_date));
                startMillis = 0;
                endMillis = 0;
                day = 0;
                // Both dates are now zero, so this call only takes the else branch, which zeroes
                // day and recalculates the amounts.
                calculateDay();
                return;
            }
            // Adding one hour before the integer division absorbs a gap that is an hour short of
            // whole days; 24 days gives 24 + 1 = 25 days, counting both ends.
            day = (int) ((tempDiff + 1 * 60 * 60 * 1000) / (24 * 60 * 60 * 1000)) + 1;
        } else {
            day = 0;
        }
        calculateAmounts();
    }

    private void calculateAmounts() {
        // One unit per transaction; for example 10 days at 2 per day gives 20.00.
        float countMoney = day * dailyTime;
        tv_repay_count_money.setText(mDecimalFormat.format(countMoney));
        // This format keeps DecimalFormat's default rounding, unlike the FLOOR-rounded
        // mDecimalFormat.
        DecimalFormat df = new DecimalFormat("#0.00");
        // For example an amount of 1000 at a rate of 0.006 gives 6.00.
        float tempFee = amount * fee_rate;
        String serviceMoney = df.format(tempFee);
        // 消费服务费
        int consumeMoney = (int) (((amount + countMoney) / (1.0F - fee_rate) - amount - tempFee - countMoney) * 100.0F);
        // Raises the cents to the next multiple of ten: 15 becomes 15 + 5 = 20, or 0.20, and a
        // value that is already a multiple of ten, such as 20, still gains ten and becomes 30.
        float consumeService = (float) (consumeMoney + (10 - (consumeMoney % 10))) / 100;
        String consumeServiceMoney = df.format(consumeService);
        // 实际还款金额
        String realRepayMoney = df.format(amount + tempFee + countMoney + consumeService);
        tv_service_money.setText(serviceMoney);
        tv_consume_service.setText(consumeServiceMoney);
        tv_real_repay_money.setText(realRepayMoney);
    }

    /*功能：计算服务费
     * 参数1：不包含服务费的还款金额
     * 参数2：交易单笔数
     * result = (参数1 + 0.5 + 参数2) / (1 - fee / min_amount) - 参数1 - 参数2
    */
    private String calculateService(double repayMoney, double countTime) {
        if (repayMoney == 0) {
            return "0.00";
        }
        BigDecimal b1 = new BigDecimal(repayMoney);
        BigDecimal b2 = new BigDecimal(0.5);
        BigDecimal b3 = new BigDecimal(countTime);
        BigDecimal b4 = new BigDecimal(1);
        BigDecimal b5 = new BigDecimal(fee);
        BigDecimal b6 = new BigDecimal(min_amount);
        return b1.add(b2).add(b3).divide(b4.subtract(b5.divide(b6)), 2,
                RoundingMode.DOWN).subtract(b1).subtract(b3).toString();
    }

    // 含服务费的总金额
    private String calculateAllAmount(double repayMoney, double countTime) {
        if (repayMoney == 0) {
            return "0.00";
        }
        BigDecimal b1 = new BigDecimal(repayMoney);
        BigDecimal b2 = new BigDecimal(0.5);
        BigDecimal b3 = new BigDecimal(countTime);
        BigDecimal b4 = new BigDecimal(1);
        BigDecimal b5 = new BigDecimal(fee);
        BigDecimal b6 = new BigDecimal(min_amount);
        return b1.add(b2).add(b3).divide(b4.subtract(b5.divide(b6)), 2,
                RoundingMode.DOWN).toString();
    }

    @Override
    public void onBankChoose(CardList bankCard) {
        cardInfo = bankCard;
        // Only the channel chooser opens here; the card fields, the card id and the date reset
        // wait for its result, which arrives through onActivityResult and onChannelChoose.
        Intent intent = new Intent(this, ChooseChannelActivity.class);
        intent.putExtra("card_id", cardInfo.getId());
        intent.putExtra("merchantType", cardInfo.getMerchantType());
        intent.putExtra("day_money", cardInfo.getLargeSingleDay());
        intent.putExtra("count_money", cardInfo.getLargeSingle());
        startActivityForResult(intent, 0);
    }

    private void onChannelChoose() {

        if (channelType.equals("2")) {
            tv_card_channel.setText(getResString(R.string.channel_single2));
        } else if (channelType.equals("3")) {
            tv_card_channel.setText(getResString(R.string.channel_multiple2));
        } else if (channelType.equals("5")) {
            tv_card_channel.setText("单一商户");
        } else {
            tv_card_channel.setText("");
        }
        // Billing and repayment days must be integer strings, otherwise parseInt throws.
        orderDay = Integer.parseInt(cardInfo.getStartDay());
        repayDay = Integer.parseInt(cardInfo.getEndDay());
        bankCardId = cardInfo.getId();
        tv_bank_name.setText(cardInfo.getBankName());
        String cardNumber = cardInfo.getCardno();
        tv_card_number.setText(getResString(R.string.card_number_four_behind2)
                + cardNumber.substring(cardNumber.length() - 4, cardNumber.length()));
        tv_order_day.setText("每月" + orderDay + "号");
        tv_repay_day.setText("每月" + repayDay + "号");
        // The bank picture path is relative and is prefixed with UrlContant.head.
        x.image().bind(iv_bank_icon, UrlContant.head + cardInfo.getBankPicture(), mOptions);
        // A new card or channel clears any chosen dates, so the day count and amounts are rebuilt
        // from zero.
        tv_start_date.setText(getResString(R.string.start_date));
        tv_end_date.setText(getResString(R.string.end_date));
        startMillis = 0;
        endMillis = 0;
        day = 0;
        calculateDay();
    }
}
