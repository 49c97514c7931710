package com.torvidex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import com.torvidex.adaper.RepaymentTypeAdapter;
import com.torvidex.base.TitleActivity;
import com.torvidex.bean.MyRepayment;
import com.torvidex.zhidaipay.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 我的还款
 */

public class MyRepaymentActivity extends TitleActivity {


    @ViewInject(R.id.my_repayment_viewpager)
    private ViewPager my_repayment_viewpager;

    List<MyRepayment> In_the_payment;
    List<MyRepayment> completed;
    RepaymentTypeAdapter mAdapter;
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
        for (int i = 0; i < 20; i++) {
            MyRepayment myRepayment = new MyRepayment();
            myRepayment.setBankcard("中国银行(9024)");
            myRepayment.setTerm("21周期");
            myRepayment.setStartTime(System.currentTimeMillis());
            myRepayment.setEndTime(System.currentTimeMillis() + 5000 * i);
            myRepayment.setRepayment_period("还款周期1991年-5-4");
            myRepayment.setMonthly_repayment_amount("10000");
            myRepayment.setTotal_reimbursement_amount("10000");
            In_the_payment.add(myRepayment);
            completed.add(myRepayment);
        }
        list.add(In_the_payment);
        list.add(completed);
        mAdapter = new RepaymentTypeAdapter(getSupportFragmentManager(), list);
        my_repayment_viewpager.setAdapter(mAdapter);

    }

    @Override
    protected String onInitTitle() {
        return getResources().getString(R.string.My_Repayment);
    }
}
