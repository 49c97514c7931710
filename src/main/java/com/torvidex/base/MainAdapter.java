/*
 * A ListView adapter base that owns an in-memory list and turns each item into a recycled row.
 * getView inflates getItemLayout only when no convertView is given. It then creates a holder, has
 * xUtils inject it from the row, stores it as the view's tag and calls onItemViewCreated once.
 * Recycled rows reuse the tagged holder, and onAdaptiveData binds the item on every call. The add,
 * remove and clear methods only change the list, so callers call notifyDataSetChanged afterwards
 * to redraw.
 */
package com.torvidex.base;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public abstract class MainAdapter<T, VH> extends BaseAdapter {

    private Context context;
    private List<T> dataList;
    private LayoutInflater mInflater;

    public MainAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        dataList = new ArrayList<>();
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void add(T data) {
        dataList.add(data);
    }

    /**
     * Appends the elements in order; a null list throws NullPointerException.
     */
    public void add(List<T> dataList) {
        for (T data : dataList) {
            this.dataList.add(data);
        }
    }

    /**
     * Removes by index and throws for an index outside 0..size-1; the T overload removes the first
     * equal element and does nothing if there is none.
     */
    public void remove(int position) {
        dataList.remove(position);
    }

    public void remove(T data) {
        dataList.remove(data);
    }

    public void clear() {
        dataList.clear();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row, not the item.
        return position;
    }

    public T get(int position) {
        return dataList.get(position);
    }

    public Context getContext() {
        return context;
    }

    public String getResString(@StringRes int id) {
        return context.getResources().getString(id);
    }

    protected abstract int getItemLayout();

    protected abstract boolean isDependOnParent();

    protected abstract VH getViewHolder();

    protected void onItemViewCreated(View itemView, VH holder) {
    }

    protected abstract void onAdaptiveData(View currentView, VH holder, T data);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        VH holder;

        if (itemView == null) {

            // With the parent, the XML root's layout params are applied without attaching; with a
            // null root they are dropped and the list supplies defaults.
            if (isDependOnParent()) {
                itemView = getInflater().inflate(getItemLayout(), parent, false);
            } else {
                itemView = getInflater().inflate(getItemLayout(), null);
            }

            holder = getViewHolder();
            x.view().inject(holder, itemView);
            itemView.setTag(holder);
            onItemViewCreated(itemView, holder);

        } else {

            // The cast holds only because every row created above was tagged with its holder.
            holder = (VH) itemView.getTag();

        }

        // Binding runs for new and recycled rows alike, so onAdaptiveData must set every field it
        // uses.
        onAdaptiveData(itemView, holder, dataList.get(position));

        return itemView;
    }
}
