/*
 * Shows a list of named items grouped by initial letter, with a letter header above the first item
 * of each group. A section is the character code of an item's first sort letter. A row shows the
 * header when getPositionForSection of its own section returns its position. Only the first item
 * with a given letter gets a header, so items sharing a letter should sit next to each other.
 */
package com.torvidex.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torvidex.bean.SortModel;
import com.torvidex.zhidaipay.R;

import java.util.List;

/**
 * 按首字母分组的列表适配器
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
    private List<SortModel> list = null;
    private Context mContext;

    public SortAdapter(Context mContext, List<SortModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     *
     * @param list
     */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        SortModel mContent = list.get(position);
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the root layout parameters from the XML are not
            // applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.choose_city_item, null);
            // The title id comes from the com.lorritor R class, not from this app's R, so the
            // layout must contain a view with that id.
            viewHolder.tvTitle = (TextView) view.findViewById(com.lorritor.R.id.title);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        int section = getSectionForPosition(position);
        // For letters A, A, B the sections are 65, 65, 66. Position 1 maps back to 0 and hides its
        // header, while position 2 maps to 2 and shows "B".
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        viewHolder.tvTitle.setText(this.list.get(position).getName());
        return view;
    }

    final static class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans the whole list on every call, so each getView costs up to one pass. The uppercased
        // first character is compared with the section, so a header appears only when an item's
        // first sort character equals its own uppercase form. Returns -1 when nothing matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // getSortLetters must be non-empty, or charAt(0) throws.
        return list.get(position).getSortLetters().charAt(0);
    }
}
