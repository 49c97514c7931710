/*
 * Builds a two-page repayment view: page 0 lists plans of type 1 and page 1 plans of type 2, both
 * for the stored member and only the first server page of each. The two requests run one after the
 * other. The ViewPager adapter is created only after both succeed, so a failure on either leaves
 * the pager without an adapter. Each RepayPlan is converted into a display-ready MyRepayment with
 * formatted card, term, dates and amounts.
 */
package com.torvidex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import com.torvidex.adaper.RepaymentTypeAdapter;
import com.torvidex.base.TitleActivity;
import com.torvidex.bean.MyRepayment;
import com.torvidex.bean.RepayPlan;
import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.zhidaipay.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 我的还款：会员还款中与已完成的计划，各一页
 */

public class MyRepaymentActivity extends TitleActivity {


    @ViewInject(R.id.my_repayment_viewpager)
    private ViewPager my_repayment_viewpager;

    List<MyRepayment> In_the_payment;
    List<MyRepayment> completed;
    RepaymentTypeAdapter mAdapter;
    /**
     * The order of the inner lists is the page order: index 0 holds the in-progress plans and
     * index 1 the completed ones.
     */
    List<List> list;


    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_my_repayment;
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        list = new ArrayList<>();
        In_the_payment = new ArrayList<>();
        completed = new ArrayList<>();
        list.add(In_the_payment);
        list.add(completed);
        // 还款中(type 1)与已完成(type 2)的计划都取回后再建分页，页面建好后列表不再变动
        loadPlans(1, In_the_payment, new Runnable() {
            @Override
            public void run() {
                loadPlans(2, completed, new Runnable() {
                    @Override
                    public void run() {
                        mAdapter = new RepaymentTypeAdapter(getSupportFragmentManager(), list);
                        my_repayment_viewpager.setAdapter(mAdapter);
                    }
                });
            }
        });
    }

    /**
     * Appends the converted plans to the given list, then runs the continuation; on failure the
     * continuation is never run, which stops the chain.
     */
    private void loadPlans(int type, final List<MyRepayment> into, final Runnable then) {
        JsonCreator creator = new JsonCreator(UrlContant.repay_plan);
        creator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        creator.put("page_no", 1);
        creator.put("type", type);
        HttpRequester.post(this, creator, true, false, RepayPlan.class, new HttpRequester.HttpCallback<List<RepayPlan>>() {
            @Override
            public void onSuccess(List<RepayPlan> plans) {
                for (RepayPlan plan : plans) {
                    into.add(toRepayment(plan));
                }
                // Runs only after every plan of this type has been added, so the next step sees a
                // complete list.
                then.run();
            }

            @Override
            public void onFailure(int code) {
            }
        });
    }

    private static MyRepayment toRepayment(RepayPlan plan) {
        DecimalFormat money = new DecimalFormat("#0.00");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String cardNo = plan.getCardNo();
        MyRepayment repayment = new MyRepayment();
        // Shows the card name followed by the last four characters of the card number, so the
        // number must be at least four characters long.
        repayment.setBankcard(plan.getCardName() + "(" + cardNo.substring(cardNo.length() - 4) + ")");
        repayment.setTerm(plan.getPeriod() + "期");
        try {
            // If either date fails to parse, the times stay unset, but the rest of the repayment
            // is still filled and returned.
            repayment.setStartTime(day.parse(plan.getStartDate()).getTime());
            repayment.setEndTime(day.parse(plan.getEndDate()).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        repayment.setRepayment_period("还款周期 " + plan.getStartDate() + " 至 " + plan.getEndDate());
        // The statement amount is spread evenly over the periods; 3000 over 3 periods gives
        // "1000.00".
        repayment.setMonthly_repayment_amount(money.format(plan.getStatementMoney() / plan.getPeriod()));
        // The total adds the fee to the statement amount; 3000 plus a fee of 30 gives "3030.00".
        repayment.setTotal_reimbursement_amount(money.format(plan.getStatementMoney() + plan.getStatementFee()));
        return repayment;
    }

    @Override
    protected String onInitTitle() {
        return getResources().getString(R.string.My_Repayment);
    }
}
