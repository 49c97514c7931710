/*
 * Shows a paged, pull-to-refresh list of withdrawal records for either the member or the agent
 * view. Pulling down resets page to 1, pulling up raises it, and either one calls getData. getData
 * picks the endpoint from isAgent, posts member id and page number, and hands the list view,
 * adapter and page to HttpRequester.LoadableCallback to handle the response. The top-right toggle
 * is shown only to users flagged as agents in preferences.
 */
package com.torvidex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.adaper.WithdrawRecordAdapter;
import com.torvidex.base.TitleActivity;
import com.torvidex.bean.WithdrawRecord;
import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ViewUtils;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ViewInject;

public class WithdrawRecordActivity extends TitleActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    @ViewInject(R.id.ptl_withdraw_record)
    private PullToRefreshListView ptl_withdraw_record;
    private WithdrawRecordAdapter mAdapter;
    private int page = 1;
    /**
     * Chooses which record list getData asks for; false at start, so the member list loads first.
     */
    private boolean isAgent;

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        if (PreferencesHelper.getBoolean(this, "isAgent")) {
            showRightHeadView();
            setRightHeadText("代理商");
        }
        ptl_withdraw_record.setEmptyView(ViewUtils.getEmptyView(this));
        ptl_withdraw_record.setOnRefreshListener(this);

        mAdapter = new WithdrawRecordAdapter(this);
        ptl_withdraw_record.setAdapter(mAdapter);

        getData();
    }

    @Override
    protected void onTopRightClicked() {
        // Page goes back to 1 before the switch because the other list has its own paging.
        page = 1;
        isAgent = !isAgent;
        // After toggling, the header button names the view not currently shown, so it always
        // offers the other list.
        if (isAgent) {
            setRightHeadText(getResString(R.string.member));
            setActivityTitle(getResString(R.string.withdraw_record_agent));
        } else {
            setActivityTitle(getResString(R.string.withdraw_record_member));
            setRightHeadText(getResString(R.string.agent));
        }
        getData();
    }

    @Override
    protected String onInitTitle() {
        return getResString(R.string.withdraw_record_member);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        ++page;
        getData();
    }

    private void getData() {

        JsonCreator creator;
        if (isAgent) {
            creator = new JsonCreator(UrlContant.withdrawal_record);
            // Only the agent request carries agent_id; both requests also carry member_id and
            // page_no.
            creator.put("agent_id", PreferencesHelper.getString(this, "agent_id"));
        } else {
            creator = new JsonCreator(UrlContant.withdraw_record);
        }
        creator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        creator.put("page_no",page);
        HttpRequester.post(this, creator, true, false, WithdrawRecord.class, new HttpRequester.LoadableCallback(ptl_withdraw_record, mAdapter, page));
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_withdraw_record;
    }
}
