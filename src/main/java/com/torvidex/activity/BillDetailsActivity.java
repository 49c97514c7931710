/*
 * Shows the payment records of one card set, named by the card_set_id extra, and switches between
 * two record types through a radio group. Each fetch posts card_set_id and type to the capital
 * endpoint. On success the adapter's rows are replaced with the returned list and the adapter is
 * told the current type. The type field is shared by the radio handler, getData and its callback,
 * and the first load uses the same checked-or-check path as the bill list.
 */
package com.torvidex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mob.MobSDK;
import com.torvidex.adaper.BillDetailsAdapter;
import com.torvidex.base.TitleActivity;
import com.torvidex.bean.Payment;
import com.torvidex.config.LogUtil;
import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.ViewUtils;
import com.torvidex.view.LoadingDialog;
import com.torvidex.zhidaipay.R;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class BillDetailsActivity extends TitleActivity{
    @ViewInject(R.id.bill_details_listview)
    private ListView bill_details_listview;
    @ViewInject(R.id.rg_repay_plan)
    private RadioGroup rg_repay_plan;
    List<List> list;
    BillDetailsAdapter mAdapter;
    @ViewInject(R.id.rb_completed)
    private RadioButton rb_completed;
    @ViewInject(R.id.rb_non_complete)
    private RadioButton rb_non_complete;

    String card_set_id;
    /**
     * Record type sent with each request and passed to the adapter. It is set from a radio
     * button's tag before each fetch, so the tags must be numeric strings.
     */
    int type=1;
    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_bill_details;
    }
    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        // getStringExtra returns null when the launching intent lacks this extra, and the value is
        // sent as it is.
        card_set_id = getIntent().getStringExtra("card_set_id");
        mAdapter = new BillDetailsAdapter(this);
        bill_details_listview.setAdapter(mAdapter);
        bill_details_listview.setEmptyView(ViewUtils.getEmptyView(MobSDK.getContext()));
        initView();
    }

    @Override
    protected String onInitTitle() {
        return getResources().getString(R.string.bill_details);
    }
    private void getData(){
        JsonCreator creator = new JsonCreator(UrlContant.capital);
        creator.put("card_set_id",card_set_id);
        creator.put("type",type);
        HttpRequester.post(this, creator, true, false, Payment.class, new HttpRequester.HttpCallback<List<Payment>>() {
            @Override
            public void onSuccess(List<Payment> data) {
                // Clearing before adding makes each successful response replace the rows rather
                // than append to them. setType reads type when the response arrives.
                mAdapter.clear();
                mAdapter.setType(type);
                mAdapter.add(data);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorno) {
            }
        });
    }

    @Event(type = RadioGroup.OnCheckedChangeListener.class, value = R.id.rg_repay_plan)
    private void onStatusChange(RadioGroup group, int checkedId) {
        // Rows are cleared at once, so the previous type's records are not shown while the new
        // request is pending.
        LoadingDialog.open(BillDetailsActivity.this);
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        // Only two buttons are handled. The logged labels name the first view consumption and the
        // second repayment. Any other checked id clears the list without fetching.
        switch (checkedId){
            case R.id.rb_non_complete:
                LogUtil.i("msg","消费");
                type=Integer.parseInt((String) rb_non_complete.getTag());
                getData();
                break;
            case R.id.rb_completed:
                LogUtil.i("msg","还款");
                type=Integer.parseInt((String) rb_completed.getTag());
                getData();
                break;
        }

    }
    private void initView() {
        LoadingDialog.open(this);
        // Checking an unchecked button fires onStatusChange, which does the fetch. When the button
        // is already checked no event fires, so the fetch happens here.
        if (rb_non_complete.isChecked()) {
            type = Integer.parseInt((String) rb_non_complete.getTag());
            getData();
        } else {
            rb_non_complete.setChecked(true);
        }
    }
    /**
     * Adds two fixed sample payments to the adapter and refreshes it, without clearing the rows
     * already present.
     */
    private void showOfflineData() {
        Payment payment = new Payment();
        payment.setBankName("中国平安银行");
        payment.setCardNo("6210000000000000000");
        payment.setBankAbbr("PAB");
        payment.setAmount("2001.00");
        payment.setCreateDate("2017-12-19 09:23");

        Payment payment1 = new Payment();
        payment1.setBankName("中国平安银行");
        payment1.setCardNo("6210000000000000000");
        payment1.setBankAbbr("PAB");
        payment1.setAmount("2096.00");
        payment1.setCreateDate("2017-12-19 16:08");

        mAdapter.add(payment);
        mAdapter.add(payment1);

        mAdapter.notifyDataSetChanged();
    }

}
