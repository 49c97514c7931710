/*
 * Fills grid cells with a MineBean's label, icon and description, using the @ViewInject fields of
 * the ViewHolder to reach the views of item_home_gridview.
 */
package com.torvidex.adaper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvidex.base.MainAdapter;
import com.torvidex.bean.MineBean;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ViewInject;

public class HomeGridViewAdapter extends MainAdapter<MineBean, HomeGridViewAdapter.ViewHolder> {


    public HomeGridViewAdapter(Context context) {
        super(context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    protected void onAdaptiveData(View convertView, ViewHolder holder, MineBean t) {
        holder.item_gridview_tv.setText(t.getText());
        // getImage is passed to setImageResource, so it must be a drawable resource id, not a URL
        // or a bitmap.
        holder.item_gridview_iv.setImageResource(t.getImage());
        // Unlike the mine grid cell, this cell also shows a description line.
        holder.tv_description.setText(t.getDescription());
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_home_gridview;
    }

    @Override
    protected boolean isDependOnParent() {
        return true;
    }


    class ViewHolder {
        @ViewInject(R.id.item_gridview_iv)
        private ImageView item_gridview_iv;
        @ViewInject(R.id.item_gridview_tv)
        private TextView item_gridview_tv;
        @ViewInject(R.id.tv_description)
        private TextView tv_description;
    }
}
