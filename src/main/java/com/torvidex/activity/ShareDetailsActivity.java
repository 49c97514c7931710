/*
 * Shows a paged list of profit-share details for the day given in the intent. The isAgent extra
 * picks the agent or the member endpoint and the stored id sent with it. Pulling down resets the
 * page to 1 and refetches; pulling up advances the page. Each reply goes to a LoadableCallback
 * that is given the list view, the adapter and the page number.
 */
package com.torvidex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.adaper.ShareDetailsAdapter;
import com.torvidex.base.TitleActivity;
import com.torvidex.bean.BenefitBean;
import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ViewUtils;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ViewInject;

public class ShareDetailsActivity extends TitleActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    @ViewInject(R.id.share_Details_PullToRefreshListView)
    private PullToRefreshListView share_Details_PullToRefreshListView;
    private ShareDetailsAdapter adapter;
    private boolean isAgent;
    /**
     * 1-based page number sent as page_no; it changes only in the pull handlers.
     */
    private int page = 1;

    @Override
    protected String onInitTitle() {
        return getResources().getString(R.string.share_Details);
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_share_details;
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        share_Details_PullToRefreshListView.setEmptyView(ViewUtils.getEmptyView(this));
        isAgent = getIntent().getBooleanExtra("isAgent",false);
        adapter = new ShareDetailsAdapter(this);
        share_Details_PullToRefreshListView.setAdapter(adapter);
        share_Details_PullToRefreshListView.setOnRefreshListener(this);
        getData();
    }

    private void getData() {
        JsonCreator creator;
        // Agent mode sends the stored agent_id to benefit_list; member mode sends member_id to
        // member_benefit_list.
        if (isAgent){
            creator = new JsonCreator(UrlContant.benefit_list);
            creator.put("agent_id",PreferencesHelper.getString(this,"agent_id"));
        }else {
            creator = new JsonCreator(UrlContant.member_benefit_list);
            creator.put("member_id",PreferencesHelper.getString(this,"member_id"));
        }
        Intent intent = getIntent();
        creator.put("page_no",page);
        // The year is passed on as a string, while month and day are ints that default to 1.
        creator.put("year",intent.getStringExtra("year"));
        creator.put("month",intent.getIntExtra("month",1));
        creator.put("day",intent.getIntExtra("day",1));

        HttpRequester.post(this, creator, true, false, BenefitBean.class,
                new HttpRequester.LoadableCallback(share_Details_PullToRefreshListView, adapter, page));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page is advanced before the request, so the call asks for the next page, e.g. page 2
        // after the first load.
        page++;
        getData();
    }
}
