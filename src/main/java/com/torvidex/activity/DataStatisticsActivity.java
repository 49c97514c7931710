/*
 * Shows the monthly statistics rows for the agent saved in preferences, then opens a chart for the
 * row the user taps. onInitContentData sets up the list and then calls getData once. The chosen
 * row's year, month and agent id are passed to the chart screen as extras.
 */
package com.torvidex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvidex.adaper.DataStatisticsAdapter;
import com.torvidex.base.TitleActivity;
import com.torvidex.config.UrlContant;
import com.torvidex.bean.StatisticsList;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ViewUtils;
import com.torvidex.zhidaipay.R;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 数据统计
 */
public class DataStatisticsActivity extends TitleActivity implements AdapterView.OnItemClickListener{

    @ViewInject(R.id.lv_statistics)
    private ListView lv_statistics;
    private DataStatisticsAdapter mStatisticsAdapter;

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_data_statistics;
    }

    @Override
    protected String onInitTitle() {
        return getResString(R.string.data_statistics);
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        mStatisticsAdapter = new DataStatisticsAdapter(this);
        // The empty view is shown while the adapter has no rows, including before the request
        // returns.
        lv_statistics.setEmptyView(ViewUtils.getEmptyView(this));
        lv_statistics.setAdapter(mStatisticsAdapter);
        lv_statistics.setOnItemClickListener(this);
        getData();
    }

    private void getData() {
        // The agent id is read from preferences at request time and sent as "agent_id".
        String agentId = PreferencesHelper.getString(this, "agent_id");
        JsonCreator creator = new JsonCreator(UrlContant.statistics_list);
        creator.put("agent_id", agentId);
        // Rows are parsed as StatisticsList items and appended to the adapter, and the list
        // redraws after the notify call.
        HttpRequester.post(this, creator, true, false, StatisticsList.class,new HttpRequester.HttpCallback<List<StatisticsList>>() {
            @Override
            public void onSuccess(List<StatisticsList> s) {
                mStatisticsAdapter.add(s);
                mStatisticsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // All three extras come from the tapped row, so the chart shows that row's agent and
        // month, not only the agent saved in preferences.
        Intent i = new Intent(this,StatisticsChartActivity.class);
        i.putExtra("year", mStatisticsAdapter.get(position).getYear());
        i.putExtra("month", mStatisticsAdapter.get(position).getMonth());
        i.putExtra("agent_id", mStatisticsAdapter.get(position).getAgentId());
        startActivity(i);
    }
}
