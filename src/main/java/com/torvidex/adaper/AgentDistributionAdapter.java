/*
 * Feeds an ExpandableListView with a fixed grid of eight groups, each holding twelve children, and
 * binds no row data. Group rows are inflated once and then reused through a GroupHolder, which
 * xUtils fills by injection and which is kept in the view tag. Child rows are inflated from their
 * own layout and returned unchanged. A map from group position to a boolean holds each group's
 * arrow state: expandIcon and collapseIcon write it, and getGroupView reads it the next time a
 * group row is drawn.
 */
package com.torvidex.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.torvidex.zhidaipay.R;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 代理商分布适配器
 *
 */
public class AgentDistributionAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Keyed by group position; the constructor seeds keys 0 through 7 with false, so the unboxing
     * lookup in getGroupView finds a value for every group position.
     */
    private Map<Integer, Boolean> mIconStateMap;//箭头的图标状态

    public AgentDistributionAdapter(Context context) {
        this.context = context;
        mIconStateMap = new HashMap<Integer, Boolean>();
        // getGroupCount is a constant, so it can be called here during construction; it yields 8
        // and seeds keys 0..7.
        for (int i = 0; i < getGroupCount(); i++) {
            mIconStateMap.put(i, false);
        }
    }

    @Override
    public int getGroupCount() {
        // Both counts are constants, so the list always shows 8 groups of 12 rows whatever data
        // exists.
        return 8;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 12;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return "";
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return "";
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups: child 3 of group 0 and child 3 of group 5 both report id
        // 3.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        // Only a fresh view gets a new holder and injection; a recycled view returns the holder
        // stored in its tag.
        if (convertView == null){
            holder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_agent_group,parent,false);
            x.view().inject(holder,convertView);
            convertView.setTag(holder);
        }else {
            holder = (GroupHolder)convertView.getTag();
        }
        // The arrow state is shown through the enabled flag of the total-money view; expandIcon
        // and collapseIcon only update the map, and the activity refreshes the list after each.
        holder.tv_total_money.setEnabled(mIconStateMap.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_agent_child,parent,false);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
    /**
     * A position outside 0..7 adds a key that no group row reads.
     */
    public void expandIcon(int position){
        mIconStateMap.put(position,true);
    }
    public void collapseIcon(int position){
        mIconStateMap.put(position,false);
    }
    class GroupHolder{
        @ViewInject(R.id.tv_province)
        TextView tv_province;
        @ViewInject(R.id.tv_total_money)
        TextView tv_total_money;
    }
    class ChildHolder{
        @ViewInject(R.id.tv_money)
        TextView tv_money;
        @ViewInject(R.id.tv_city)
        TextView tv_city;

    }
}
