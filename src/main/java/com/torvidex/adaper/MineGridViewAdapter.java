/*
 * Fills grid cells with a MineBean's label and icon, and offers setMessageCount to update a count
 * badge inside a cell view the caller passes in.
 */
package com.torvidex.adaper;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvidex.base.MainAdapter;
import com.torvidex.bean.MineBean;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ViewInject;

public class MineGridViewAdapter extends MainAdapter<MineBean, MineGridViewAdapter.ViewHolder> {


    public MineGridViewAdapter(Context context) {
        super(context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    protected void onAdaptiveData(View convertView, ViewHolder holder, MineBean t) {
        holder.item_gridview_tv.setText(t.getText());
        holder.item_gridview_iv.setImageResource(t.getImage());
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_mine_gridview;
    }

    @Override
    protected boolean isDependOnParent() {
        return true;
    }

    /**
     * Caps the count at 99, so 150 shows "99"; a count of zero or below still writes its text but
     * hides the badge, so -3 sets "-3" and stays GONE. A null view is ignored, and a non-null one
     * must contain tv_msg_count or the lookup returns null.
     */
    public void setMessageCount(View v, int num) {
        Log.i("msg", "设置数量");
        if (num > 99) {
            num = 99;
        }
        if (v != null) {
            TextView tv_count = (TextView) v.findViewById(R.id.tv_msg_count);
            tv_count.setText(num + "");
            if (num > 0) {
                tv_count.setVisibility(View.VISIBLE);
            } else {
                tv_count.setVisibility(View.GONE);
            }
        }

    }

    class ViewHolder {
        @ViewInject(R.id.item_gridview_iv)
        private ImageView item_gridview_iv;
        @ViewInject(R.id.item_gridview_tv)
        private TextView item_gridview_tv;
    }
}
