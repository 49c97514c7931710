/*
 * Shows earnings for one month: totals, a balance and a list of per-day amounts, fetched from one
 * of three endpoints chosen by two flags, isAgent and isBenefit. Every reload goes through
 * month(), which is called from onResume, the agent/member toggle in the title bar, the radio
 * group and the date dialog. Its JSON callback fills the totals and decides whether settlement is
 * enabled, and its list callback refreshes the adapter. Settling runs as a balance check, then a
 * confirmation dialog, then a password check; onPasswordConfirm then opens SettlementActivity with
 * the displayed balance.
 */
package com.torvidex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvidex.adaper.BalanceAdapter;
import com.torvidex.base.TitleActivity;
import com.torvidex.bean.DayBean;
import com.torvidex.config.LogUtil;
import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PasswordUtils;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.view.DateTimeDialogOnlyYMD;
import com.torvidex.view.LoadingDialog;
import com.torvidex.zhidaipay.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class BalanceActivity extends TitleActivity implements DateTimeDialogOnlyYMD.MyOnDateSetListener, PasswordUtils.OnPasswordConfirmListener {

    @ViewInject(R.id.balance_tv)  //账户余额
    private TextView balance_tv;
    @ViewInject(R.id.btn_Settlement)  //结算分润 按钮
    private Button btn_Settlement;
    @ViewInject(R.id.balance_This_month_income)  //本月收益
    private TextView balance_This_month_income;
    @ViewInject(R.id.balance_listview)   //listview
    private ListView balance_listview;
    @ViewInject(R.id.balance_textview_1)
    private TextView balance_textview_1;
    @ViewInject(R.id.balance_textview)
    private TextView balance_textview;
    @ViewInject(R.id.balance_imageview)
    private ImageView balance_imageview;
    @ViewInject(R.id.tv_date)  //日期  年月
    private TextView tv_date;
    @ViewInject(R.id.ll_msg_balance)
    private LinearLayout ll_msg_balance;
    @ViewInject(R.id.rg_group)
    private RadioGroup rg_group;
    BalanceAdapter adapter;

    /**
     * Used only to log the picked date; requests are built from separate year and month formats.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
    PasswordUtils passwordUtils;
    /**
     * Holds the last date picked in the dialog; reloads from onResume and the toggles use the
     * current month instead.
     */
    Date mdate;
    /**
     * balance is the raw value from the last JSON response and drives the 100 minimum in the
     * settlement check; both values are 0 until a response arrives.
     */
    double This_month_income, balance;
    /**
     * isAgent chooses agent versus member data. isBenefit only matters in member mode, where it
     * picks benefit rows over invite-award rows. The screen starts in the member benefit view.
     */
    boolean isAgent = false, isBenefit = true;

    @Override
    protected String onInitTitle() {
        return getResString(R.string.share_details_member);

    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        boolean isAgentUser = PreferencesHelper.getBoolean(BalanceActivity.this, "isAgent");
        mdate = new Date();
        passwordUtils = new PasswordUtils(this);
        passwordUtils.setOnPasswordConfirmListener(this);
        // The title-bar toggle is shown only for users stored as agents, so other users cannot
        // switch isAgent on.
        if (isAgentUser) {
            showRightHeadView();
            setRightHeadText(getResString(R.string.agent));
            ll_msg_balance.setVisibility(View.VISIBLE);
        }

        dateTimeDialogOnlyYM = new DateTimeDialogOnlyYMD(this, this,
                false, true, true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        adapter = new BalanceAdapter(this, dm.widthPixels);
        balance_listview.setAdapter(adapter);
        /**
         * 添加listview的点击事件
         */
        balance_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Day details open only in agent mode or the member benefit view, so tapping an
                // invite-award row does nothing. Month and day strings are parsed to ints here, so
                // they must be numeric.
                if (isAgent || isBenefit) {
                    Intent intent = new Intent(BalanceActivity.this, ShareDetailsActivity.class);
                    intent.putExtra("year", adapter.get(position).getYear());
                    intent.putExtra("month", Integer.parseInt(adapter.get(position).getMonth()));
                    intent.putExtra("day", Integer.parseInt(adapter.get(position).getDay()));
                    intent.putExtra("isAgent", isAgent);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        // Reloads the current month whenever the screen returns to the foreground. A month picked
        // earlier is therefore replaced after leaving and coming back, and the balance is
        // refreshed after settling.
        super.onResume();
        SimpleDateFormat year = new SimpleDateFormat("yyyy");
        SimpleDateFormat month = new SimpleDateFormat("MM");

        month(year.format(new Date(System.currentTimeMillis())), month.format(new Date(System.currentTimeMillis())));


    }

    @Override
    protected void onTopRightClicked() {
        // Settlement stays disabled, and a loading dialog is shown, until the new mode's JSON
        // response decides whether it can be re-enabled.
        btn_Settlement.setEnabled(false);
        LoadingDialog.open(BalanceActivity.this);
        isAgent = !isAgent;
        // Agent mode hides the radio group because agent requests do not use isBenefit.
        if (isAgent) {
            rg_group.setVisibility(View.GONE);
            setRightHeadText(getResString(R.string.member));
            setActivityTitle(getResString(R.string.share_details_agent));

        } else {
            setRightHeadText(getResString(R.string.agent));
            rg_group.setVisibility(View.VISIBLE);
            setActivityTitle(getResString(R.string.share_details_member));

        }

        SimpleDateFormat year = new SimpleDateFormat("yyyy");
        SimpleDateFormat month = new SimpleDateFormat("MM");

        month(year.format(new Date(System.currentTimeMillis())), month.format(new Date(System.currentTimeMillis())));


    }

    @Event(value = R.id.rg_group, type = RadioGroup.OnCheckedChangeListener.class)
    private void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        // Ids other than the two radio buttons leave isBenefit unchanged, but the month still
        // reloads.
        switch (checkId) {
            case R.id.rb_benefit:
                isBenefit = true;
                break;
            case R.id.rb_invite_award:
                isBenefit = false;
                break;
        }
        SimpleDateFormat year = new SimpleDateFormat("yyyy");
        SimpleDateFormat month = new SimpleDateFormat("MM");

        month(year.format(new Date(System.currentTimeMillis())), month.format(new Date(System.currentTimeMillis())));
    }

    @Event({R.id.btn_Settlement, R.id.balance_calendar})
    private void onSomethingClicked(View view) {

        switch (view.getId()) {
            case R.id.btn_Settlement:
                // Uses the raw balance, not the formatted text. For example, 99.99 stops here,
                // while 100 or more goes on to the confirmation dialog.
                if (balance < 100) {
                    ToastUtils.show(this, "结算金额不足100元，暂不能结算");
                    return;
                }
                new AlertDialog.Builder(this).setTitle(R.string.important_hint)
                        .setMessage("您将结算分润：" + balance_tv.getText().toString() + "元")
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming only starts the password check; the result comes back
                                // through onPasswordConfirm.
                                passwordUtils.check();
                            }
                        }).show();

                break;
            case R.id.balance_calendar:
                calendar();
                break;
        }
    }

    private void calendar() {
        showYM();
    }

    private DateTimeDialogOnlyYMD dateTimeDialogOnlyYM;

    private void showYM() {

        dateTimeDialogOnlyYM.hideOrShow();
    }

    @Override
    public void onDateSet(Date date) {
        // Unlike the toggles, this loads the picked month rather than the current one.
        mdate = date;
        LogUtil.i("msg", "mdate = " + mdate);
        SimpleDateFormat year = new SimpleDateFormat("yyyy");
        SimpleDateFormat month = new SimpleDateFormat("MM");

        LogUtil.i("msg", "data = " + mFormatter.format(date));
        LogUtil.i("msg", "year.format(date) = " + year.format(date));
        LogUtil.i("msg", "month.format(date) = " + month.format(date));

        month(year.format(date) + "", month.format(date));

    }

    /**
     * @param year  一个日历的年
     * @param month 一个日历的月
     *              根据日历的 年月
     *              获取 数据
     */
    private void month(final String year, final String month) {
        // The label keeps the two-digit month text while the request below sends it parsed, so
        // month "03" is shown as 03 and sent as 3.
        tv_date.setText(year + "年" + month + "月");

        JsonCreator jsonCreator;
        // Agent mode sends the agent_id preference, while both member modes send member_id, so the
        // same screen issues one of three different requests.
        if (isAgent) {
            jsonCreator = new JsonCreator(UrlContant.month);
            jsonCreator.put("agent_id", PreferencesHelper.getString(BalanceActivity.this, "agent_id"));
        } else if (isBenefit) {
            jsonCreator = new JsonCreator(UrlContant.benefit_member);
            //获取数据
            jsonCreator.put("member_id", PreferencesHelper.getString(BalanceActivity.this, "member_id"));
        } else {
            jsonCreator = new JsonCreator(UrlContant.invite_award);
            //获取数据
            jsonCreator.put("member_id", PreferencesHelper.getString(BalanceActivity.this, "member_id"));
        }

        jsonCreator.put("year", year);
        jsonCreator.put("month", Integer.parseInt(month));

        HttpRequester.post(this, jsonCreator, true, false, DayBean.class, new HttpRequester.SuperHttpCallback<List<DayBean>>() {
            @Override
            public void onJsonResponse(JSONObject json) {
                try {
                    DecimalFormat df = new DecimalFormat("#0.00");
                    // Each amount is formatted to two decimals, so 150.5 becomes 150.50. A missing
                    // key throws JSONException, which skips every field after it.
                    balance_textview_1.setText(df.format(json.getDouble("allIncome")));
                    balance = json.getDouble("balance");
                    balance_tv.setText(df.format(balance));
                    This_month_income = json.getDouble("monthIncome");
                    balance_This_month_income.setText(df.format(This_month_income));
                    adapter.setmonthIncome(df.format(This_month_income));

                    // Settlement is enabled for any positive balance, while the click handler
                    // still requires at least 100.
                    if (balance > 0) {
                        btn_Settlement.setEnabled(true);
                    } else {
                        btn_Settlement.setEnabled(false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(List<DayBean> data) {

                // Days with a zero amount are dropped in place, and i is stepped back after each
                // removal so the shifted next item is not skipped. Amounts 0, 3.2, 0 leave a
                // single row, 3.2, tagged with the requested year and month.
                for (int i = 0; i < data.size(); i++) {
                    data.get(i).setYear(year);
                    data.get(i).setMonth(month);
                    if (Float.parseFloat(data.get(i).getAmount()) == 0) {
                        data.remove(i);
                        i--;
                    }
                }
                // An empty result shows the text and image views in place of the list.
                if (data.size() != 0) {
                    balance_textview.setVisibility(View.GONE);
                    balance_imageview.setVisibility(View.GONE);
                    balance_listview.setVisibility(View.VISIBLE);
                } else {
                    balance_textview.setVisibility(View.VISIBLE);
                    balance_imageview.setVisibility(View.VISIBLE);
                    balance_listview.setVisibility(View.GONE);

                }
                // The list is cleared before adding, so switching modes or months never mixes
                // rows.
                adapter.clear();
                adapter.add(data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int failureCode) {
            }
        });

    }


    /**
     * Passes the formatted balance text as amount and picks the settlement type from the current
     * mode.
     */
    private void balance_btn() {
        Intent intent = new Intent(this, SettlementActivity.class);
        if (isAgent) {
            intent.putExtra("type", SettlementActivity.AGENT_SETTLEMENT);
        } else {
            intent.putExtra("type", SettlementActivity.MEMBER_SETTLEMENT);
        }

        intent.putExtra("amount", balance_tv.getText().toString());
        startActivity(intent);
    }


    @Override
    public void onPasswordConfirm(boolean success) {
        // A wrong password only shows a toast; the settlement screen opens only after a confirmed
        // password.
        if (success) {
            balance_btn();
        } else {
            ToastUtils.info(this, "密码错误，请重试");
        }
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_balance;
    }
}
