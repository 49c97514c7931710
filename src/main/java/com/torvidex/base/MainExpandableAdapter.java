/*
 * An ExpandableListView adapter base that holds a list of groups and gets each group's children
 * from getChildList. Group and child rows take the same inflate, inject, tag and reuse path as
 * MainAdapter, each with its own layout and holder. A one-group cache, groupPosition plus
 * childDataList, keeps the last child list fetched. getChildrenCount refills the cache when the
 * group differs or notifyDataSetChanged has cleared it. getChildView and getChild call
 * getChildrenCount first, so they read the right group's list.
 */
package com.torvidex.base;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public abstract class MainExpandableAdapter<GT, CT, GVH, CVH> extends BaseExpandableListAdapter {

    private Context context;
    private List<GT> dataList;
    private LayoutInflater mInflater;

    public MainExpandableAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        dataList = new ArrayList<>();
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public List<GT> getDataList() {
        return dataList;
    }

    public void add(GT data) {
        dataList.add(data);
    }

    public void add(List<GT> dataList) {
        for (GT data : dataList) {
            this.dataList.add(data);
        }
    }

    public void clear() {
        dataList.clear();
    }

    public GT get(int position) {
        return dataList.get(position);
    }

    public Context getContext() {
        return context;
    }

    public String getResString(@StringRes int id) {
        return context.getResources().getString(id);
    }

    protected abstract int getItemGroupLayout();

    protected abstract int getItemChildLayout();

    /**
     * One flag governs how both group rows and child rows are inflated.
     */
    protected abstract boolean isDependOnParent();

    protected abstract GVH getGroupViewHolder();

    protected void onGroupItemViewCreated(View itemView, GVH holder) {
    }

    protected abstract CVH getChildViewHolder();

    protected void onChildItemViewCreated(View itemView, CVH holder) {
    }

    /**
     * isExpanded is passed through so the group row can show whether it is open.
     */
    protected abstract void onAdaptiveGroupData(View currentView, GVH holder, int groupPosition, boolean isExpanded, GT groupData);

    /**
     * No group position is passed; the child item given here comes from the cached list of the
     * group currently being drawn.
     */
    protected abstract void onAdaptiveChildData(View currentView, CVH holder, int childPosition, CT childData);

    /**
     * Cache of the child list for the last group asked for in getChildrenCount, until the data
     * set changes.
     */
    private int groupPosition;
    /**
     * Null means the cache is empty and must be refilled; groupPosition is only meaningful while
     * this is non-null.
     */
    private List<CT> childDataList;


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View itemView = convertView;
        GVH holder;

        if (itemView == null) {

            if (isDependOnParent()) {
                itemView = getInflater().inflate(getItemGroupLayout(), parent, false);
            } else {
                itemView = getInflater().inflate(getItemGroupLayout(), null);
            }

            holder = getGroupViewHolder();
            x.view().inject(holder, itemView);
            itemView.setTag(holder);
            onGroupItemViewCreated(itemView, holder);

        } else {

            holder = (GVH) itemView.getTag();

        }

        // The group item is read straight from dataList, so a position outside the list throws.
        onAdaptiveGroupData(itemView, holder, groupPosition, isExpanded, dataList.get(groupPosition));

        return itemView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View itemView = convertView;
        CVH holder;

        if (itemView == null) {

            if (isDependOnParent()) {
                itemView = getInflater().inflate(getItemChildLayout(), parent, false);
            } else {
                itemView = getInflater().inflate(getItemChildLayout(), null);
            }

            holder = getChildViewHolder();
            x.view().inject(holder, itemView);
            itemView.setTag(holder);
            onChildItemViewCreated(itemView, holder);

        } else {

            holder = (CVH) itemView.getTag();

        }

        // Loads this group's children into the cache if another group's are held there.
        getChildrenCount(groupPosition);
        // childPosition indexes the cached list for this group, so it must be below
        // getChildrenCount(groupPosition).
        onAdaptiveChildData(itemView, holder, childPosition, childDataList.get(childPosition));

        return itemView;
    }

    @Override
    public int getGroupCount() {
        return dataList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return get(groupPosition);
    }

    protected abstract List<CT> getChildList(int groupPosition);

    @Override
    public int getChildrenCount(int groupPosition) {

        // Loads the children again when the group changes or the data set has changed.
        if (childDataList == null || groupPosition != this.groupPosition) {
            // getChildList must not return null, or the size call below throws. For example,
            // asking for group 2 twice fetches once; asking for group 3 next fetches again.
            childDataList = getChildList(groupPosition);
        }
        // Recorded after the load, so the next call for the same group reuses the list.
        this.groupPosition = groupPosition;

        return childDataList.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Refreshes the cache for this group before indexing into it.
        getChildrenCount(groupPosition);
        return childDataList.get(childPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing the cache makes the next getChildrenCount call fetch again even for the same
        // group, so changed children are shown.
        childDataList = null;
        super.notifyDataSetChanged();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // False makes the list treat child rows as disabled, so they take no clicks or selection.
        return false;
    }
}
