/*
 * Shows a paged, pull-to-refresh list of repayment plans for the stored member, filtered by a
 * status picked in a radio group. Each fetch posts member_id, page_no and type to the repay-plan
 * endpoint and hands the response to a LoadableCallback built from the list view, the adapter and
 * the page number. The page and type fields are state shared by every path: pull-down and status
 * changes reset page to 1, pull-up increments it, and type is always read from the checked
 * button's tag. Tapping a row opens the detail screen for that row's id.
 */
package com.torvidex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.adaper.BillAdapter;
import com.torvidex.base.TitleActivity;
import com.torvidex.bean.RepayPlan;
import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ViewUtils;
import com.torvidex.view.LoadingDialog;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class BillActivity extends TitleActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener {
    @ViewInject(R.id.bill_PullToRefreshListView)
    private PullToRefreshListView bill_PullToRefreshListView;
    private BillAdapter mAdapter;
    @ViewInject(R.id.rg_repay_plan)
    private RadioGroup rg_repay_plan;
    /**
     * Sent as page_no. It starts at 1 and is reset to 1 on pull-down and on every status change.
     */
    private int page=1;
    /**
     * Sent as type. It is overwritten from the checked radio button's tag before the first fetch
     * and on every status change.
     */
    private int type=1;
    @ViewInject(R.id.rb_non_complete)
    private RadioButton rb_non_complete;
    @ViewInject(R.id.rb_canceled)
    private RadioButton rb_canceled;
    @ViewInject(R.id.rb_completed)
    private RadioButton rb_completed;

    @Override
    protected int onContentViewCreated() {
        return R.layout.fragment_bill;
    }

    @Override
    protected String onInitTitle() {
        return "交易汇总";
    }
    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        mAdapter = new BillAdapter(this);
        bill_PullToRefreshListView.setAdapter(mAdapter);
        bill_PullToRefreshListView.setOnRefreshListener(this);
        bill_PullToRefreshListView.setOnItemClickListener(this);
        bill_PullToRefreshListView.setEmptyView(ViewUtils.getEmptyView(this));
        LoadingDialog.open(this);
        // If the default button is already checked, no change event will fire, so the first page
        // is fetched here. Otherwise checking it fires onStatusChange, which fetches instead, so a
        // request starts in both branches.
        if (rb_non_complete.isChecked()){
            page=1;
            // The tag must be a numeric string, because Integer.parseInt throws on anything else.
            type=Integer.parseInt((String) rb_non_complete.getTag());
            getData();
        }else {
            rb_non_complete.setChecked(true);
        }

    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        getData();
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page is incremented before the fetch, so a pull-up after the first load requests
        // page_no 2.
        page++;
        getData();
    }
    private void getData(){
        // With no stored member id, no request is sent. The refresh spinner is stopped, the list
        // is emptied and the loading dialog is closed.
        if (PreferencesHelper.getString(this,"member_id").equals("")){
            bill_PullToRefreshListView.onRefreshComplete();
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            LoadingDialog.close();
            return;
        }
        JsonCreator creator = new JsonCreator(UrlContant.repay_plan);
        creator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        creator.put("page_no", page);
        creator.put("type",type);
        // The response is parsed as RepayPlan. The callback gets the page value current at call
        // time.
        HttpRequester.post(this, creator, false, false, RepayPlan.class,
                new HttpRequester.LoadableCallback<>(bill_PullToRefreshListView,mAdapter,page));
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, BillDetailsActivity.class);
        // The clicked position is shifted down by one before indexing the adapter, so position 1
        // maps to the adapter's first item.
        intent.putExtra("card_set_id", mAdapter.get(position - 1).getId());
        startActivityForResult(intent, 1);
    }

    @Event(type = RadioGroup.OnCheckedChangeListener.class, value = R.id.rg_repay_plan)
    private void onStatusChange(RadioGroup group, int checkedId) {
        // Old rows are cleared and paging restarts at 1 before the fetch, so results from the
        // previous status never mix with the new one.
        LoadingDialog.open(BillActivity.this);
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        page=1;
        // A checked id other than these three buttons leaves the list cleared and sends no
        // request.
        switch (checkedId){
            case R.id.rb_non_complete:
                type=Integer.parseInt((String) rb_non_complete.getTag());
                getData();
                break;
            case R.id.rb_completed:
                type=Integer.parseInt((String) rb_completed.getTag());
                getData();
                break;
            case R.id.rb_canceled:
                type=Integer.parseInt((String) rb_canceled.getTag());
                getData();
                break;
        }

    }

}
