/*
 * Shows the member's messages in a pull-to-refresh list that loads page one on open and asks for
 * further pages on pull-up. Tapping a message sets its status to 2 in the adapter and passes its
 * id, title, content and date to NewsDetailsActivity. The list is then redrawn so the row reflects
 * the new status.
 */
package com.torvidex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.adaper.MessageListAdapter;
import com.torvidex.base.TitleActivity;
import com.torvidex.config.UrlContant;
import com.torvidex.bean.Messages;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ViewUtils;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ViewInject;

/**
 * 我的消息
 */
public class NewsActivity extends TitleActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    @ViewInject(R.id.prl_message)
    private PullToRefreshListView prl_message;

    private MessageListAdapter mAdapter;

    /**
     * Page sent as page_no: 1 on open and on pull-down, incremented on each pull-up.
     */
    private int currentPage = 1;//第一页

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_news;
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        mAdapter = new MessageListAdapter(this);
        prl_message.setAdapter(mAdapter);
        prl_message.setOnRefreshListener(this);
        // BOTH enables pull-down and pull-up gestures, so both listener methods can fire.
        prl_message.setMode(PullToRefreshBase.Mode.BOTH);
        prl_message.setEmptyView(ViewUtils.getEmptyView(this));
        prl_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts its header as row 0, so the tapped position is
                // shifted down by one to index the adapter.
                Messages message = mAdapter.get(position - 1);
                message.setStatus(2);
                Intent intent = new Intent(getApplicationContext(), NewsDetailsActivity.class);
                intent.putExtra("notice_id", message.getId());
                intent.putExtra("title", message.getTitle());
                intent.putExtra("cont", message.getContent());
                intent.putExtra("createDate", message.getCreateDate());
                startActivity(intent);
                mAdapter.notifyDataSetChanged();
            }
        });
        // Only this first load shows the request dialog; both refresh gestures pass false.
        getData(true);//获取数据
    }

    @Override
    protected String onInitTitle() {
        return getResources().getString(R.string.My_News);
    }

    /**
     * 获取数据
     */
    private void getData(boolean ifShowDialog) {
        JsonCreator jsonCreator = new JsonCreator(UrlContant.message_list);
        jsonCreator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        jsonCreator.put("page_no", currentPage);
        HttpRequester.post(this, jsonCreator, ifShowDialog, false, Messages.class, new HttpRequester.LoadableCallback(prl_message, mAdapter, currentPage));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        currentPage = 1;
        getData(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Incremented before the request, so the first pull-up after opening asks for page 2.
        currentPage++;
        getData(false);
    }
}
