/*
 * Shows an agent distribution list in an ExpandableListView whose adapter also tracks each group's
 * expand icon. Expand and collapse events, bound through xUtils annotations, tell the adapter
 * which group's icon to switch and then refresh the list.
 */
package com.torvidex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ExpandableListView;

import com.torvidex.adaper.AgentDistributionAdapter;
import com.torvidex.base.TitleActivity;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

// 代理商分布
public class AgentDistributionActivity extends TitleActivity {

    @ViewInject(R.id.elv_distribution)
    private ExpandableListView elv_distribution;
    private AgentDistributionAdapter mAdapter;

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        mAdapter = new AgentDistributionAdapter(this);
        elv_distribution.setAdapter(mAdapter);
    }

    @Event(type = ExpandableListView.OnGroupExpandListener.class, value = R.id.elv_distribution)
    private void onGroupExpand(int groupPosition) {
        // The icon state lives in the adapter, so notifyDataSetChanged is needed to redraw the
        // group row with the switched icon.
        mAdapter.expandIcon(groupPosition);
        mAdapter.notifyDataSetChanged();
    }

    @Event(type = ExpandableListView.OnGroupCollapseListener.class, value = R.id.elv_distribution)
    private void onGroupCollapse(int groupPosition) {
        mAdapter.collapseIcon(groupPosition);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected String onInitTitle() {
        return getResString(R.string.agent_distribution);
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_agent_distribution;
    }
}
