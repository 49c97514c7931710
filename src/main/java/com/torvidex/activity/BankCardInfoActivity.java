/*
 * Lets the user edit a saved bank card and submit the change. The CardList passed as the "data"
 * extra fills the read-only rows and decides the form. Card type "1" keeps the basic rows, while
 * any other type also shows and prefills the billing day, repayment day, CVN2 and expiry rows. On
 * start, getNeededInfo loads the holder's name, ID number and the supported-bank list, and the
 * save button only goes ahead once that list is non-empty. sendData checks the input, posts it,
 * and on success returns SUCCESS_SAVE to the caller and closes the screen.
 */
package com.torvidex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvidex.config.UrlContant;
import com.torvidex.base.TitleActivity;
import com.torvidex.bean.CardList;
import com.torvidex.bean.SupportBank;
import com.torvidex.config.LogUtil;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.window.ImageWindow;
import com.torvidex.zhidaipay.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class BankCardInfoActivity extends TitleActivity {

    /**
     * Result code set after a successful save; BankCardListActivity reloads its cards when it
     * receives this value.
     */
    public static final int SUCCESS_SAVE = 23;
    private CardList cardInfo;
    /**
     * Card type copied from cardInfo. "1" means the basic form, and sendData uses the same test to
     * decide whether the credit fields are checked and sent.
     */
    private String type;

    @Override
    protected String onInitTitle() {
        return getResString(R.string.change_deposit_card_info);
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_bank_card_info;
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        // Starts as an empty list so the save button's size check works before getNeededInfo
        // answers; the success callback later replaces it.
        mBankList = new ArrayList<>();
        // The caller must pass a CardList under "data", because every later step reads it.
        cardInfo = (CardList) getIntent().getSerializableExtra("data");
        tv_phone.setText(cardInfo.getMobile());
        tv_bank_card_no.setText(cardInfo.getCardno());
        tv_bank_name.setText(cardInfo.getBankName());
        type = cardInfo.getCardType();
        // Any type other than "1", including an empty string, gets the credit-card form: the extra
        // rows become visible and are prefilled from the card, and the title and card-number label
        // switch to credit wording.
        if (!type.equals("1")) {
            ll_order_day.setVisibility(View.VISIBLE);
            ll_repay_day.setVisibility(View.VISIBLE);
            ll_cvn2.setVisibility(View.VISIBLE);
            ll_deadline.setVisibility(View.VISIBLE);
            et_order_day.setText(cardInfo.getStartDay());
            et_repay_day.setText(cardInfo.getEndDay());
            et_cvn2.setText(cardInfo.getCvn2Text());
            et_deadline.setText(cardInfo.getExpiredTime());
            tv_bank_card_no_title.setText(R.string.credit_card_no);
            tv_bank_card_no_title.setHint(R.string.please_enter_your_credit_card_no);
            setActivityTitle(getResString(R.string.change_credit_card_info));
        }
        // Runs after cardInfo is set because the request sends the card's type.
        getNeededInfo();
    }

    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_id_no)
    private TextView tv_id_no;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_bank_card_no)
    private TextView tv_bank_card_no;
    @ViewInject(R.id.tv_bank_card_no_title)
    private TextView tv_bank_card_no_title;
    @ViewInject(R.id.tv_bank_name)
    private TextView tv_bank_name;
    @ViewInject(R.id.et_bank_sub_name)
    private EditText et_bank_sub_name;
    @ViewInject(R.id.et_province)
    private EditText et_province;
    @ViewInject(R.id.et_bank_city)
    private EditText et_bank_city;
    @ViewInject(R.id.et_order_day)
    private EditText et_order_day;
    @ViewInject(R.id.et_repay_day)
    private EditText et_repay_day;
    @ViewInject(R.id.et_cvn2)
    private EditText et_cvn2;
    @ViewInject(R.id.et_deadline)
    private EditText et_deadline;

    @ViewInject(R.id.ll_order_day)
    private LinearLayout ll_order_day;
    @ViewInject(R.id.ll_repay_day)
    private LinearLayout ll_repay_day;
    @ViewInject(R.id.ll_deadline)
    private LinearLayout ll_deadline;
    @ViewInject(R.id.ll_cvn2)
    private LinearLayout ll_cvn2;

    /**
     * Supported banks from getNeededInfo; an empty list is read as data not loaded yet and blocks
     * saving.
     */
    private List<SupportBank> mBankList;

    /**
     * xUtils routes clicks on the two help rows and the save button here; each help row opens an
     * ImageWindow showing a sample image of where the value is found.
     */
    @Event({R.id.ll_help_cvn2, R.id.ll_help_deadline, R.id.btn_save})
    private void onSomethingClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_help_cvn2:
                ImageWindow cvn2Window = new ImageWindow(this);
                cvn2Window.setImageResource(R.drawable.img_cvn2);
                cvn2Window.show();
                break;
            case R.id.ll_help_deadline:
                ImageWindow deadlineImageWindow = new ImageWindow(this);
                deadlineImageWindow.setImageResource(R.drawable.img_expired);
                deadlineImageWindow.show();
                break;
            case R.id.btn_save:
                // The list stays empty until getNeededInfo succeeds, and also if the server
                // returns no banks; in that case show an error toast and repeat the request
                // instead of submitting.
                if (mBankList.size() == 0) {
                    ToastUtils.info(BankCardInfoActivity.this, "数据异常，请稍后再试");
                    getNeededInfo();
                } else
                    sendData();
                break;
        }

    }

    /**
     * Checks run in order, and the first failure shows a toast and returns before any request is
     * made, so nothing is posted with partial data.
     */
    private void sendData() {
        JsonCreator creator = new JsonCreator(UrlContant.change_card_info);
        String card_id = cardInfo.getId();
        String bankName = tv_bank_name.getText().toString();
        if (bankName.equals("")) {
            ToastUtils.info(this, "请选择所属银行名称");
            return;
        }
        creator.put("card_id", card_id);
        creator.put("bank_name", bankName);
        // Billing day, repayment day, CVN2 and expiry are only checked and sent for non-"1" card
        // types; for type "1" the request carries only card_id and bank_name.
        if (!type.equals("1")) {
            String order = et_order_day.getText().toString();
            String repay = et_repay_day.getText().toString();
            String cvn2 = et_cvn2.getText().toString();
            String expired = et_deadline.getText().toString();

            if (order.equals("")) {
                ToastUtils.info(this, "请输入账单日");
                return;
            }
            if (repay.equals("")) {
                ToastUtils.info(this, "请输入还款日");
                return;
            }
            // Only the length is checked: CVN2 must be exactly 3 characters and expiry exactly 4.
            if (cvn2.length() != 3) {
                ToastUtils.info(this, "请输入3位cvn2码");
                return;
            }
            if (expired.length() != 4) {
                ToastUtils.info(this, "请输入4位有效期，如：0523");
                return;
            }
            String p1 = expired.substring(0, 2);
            LogUtil.i("msg", "p1: " + p1);
            String p2 = expired.substring(2, 4);
            LogUtil.i("msg", "p2: " + p2);
            // 前两位大于后两位时视为年月颠倒，交换两部分
            if (Integer.parseInt(p1) > Integer.parseInt(p2)) {
                // For example "2305" splits into 23 and 05; 23 > 5, so it becomes "0523". "0523"
                // is kept as typed since 5 < 23, and equal halves such as "1212" are also left
                // unchanged.
                expired = p2 + p1;
            }
            LogUtil.i("msg", "处理后的有效期：" + expired);
            creator.put("cvn2", cvn2);
            creator.put("expired", expired);
            creator.put("start_day", order);
            creator.put("end_day", repay);
        }
        creator.put("bank_name", tv_bank_name.getText().toString());
        // On success the SUCCESS_SAVE result lets the list screen refresh before this screen
        // closes; a failure does nothing here, so the screen stays open with the user's input.
        HttpRequester.post(this, creator, true, true, new HttpRequester.HttpCallback<String>() {
            @Override
            public void onSuccess(String json) {
                setResult(SUCCESS_SAVE);
                finish();
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    /**
     * Posts the stored member_id and the card type. The JSON response fills the name and ID rows,
     * and the parsed list supplies the supported banks that gate saving.
     */
    private void getNeededInfo() {
        JsonCreator creator = new JsonCreator(UrlContant.info);
        creator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        creator.put("custAccountCreditOrDebit", cardInfo.getCardType());
        HttpRequester.post(this, creator, true, false, SupportBank.class, new HttpRequester.SuperHttpCallback<List<SupportBank>>() {

            @Override
            public void onJsonResponse(JSONObject object) {
                try {
                    tv_name.setText(object.getString("name"));
                    tv_id_no.setText(object.getString("idno"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(List<SupportBank> list) {
                // Replaces the initial empty list; from here on the save button calls sendData.
                mBankList = list;
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }
}
