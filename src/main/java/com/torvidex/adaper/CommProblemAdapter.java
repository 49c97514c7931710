/*
 * Shows each common problem as a single row holding only its title, using the group_layout row
 * layout; no click handling or answer text is bound here.
 */
package com.torvidex.adaper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torvidex.base.MainAdapter;
import com.torvidex.bean.CommonProblems;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ViewInject;

public class CommProblemAdapter extends MainAdapter<CommonProblems, CommProblemAdapter.ViewHolder> {
    public CommProblemAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.group_layout;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    protected boolean isDependOnParent() {
        return true;
    }

    @Override
    protected void onAdaptiveData(View view, ViewHolder viewHolder, CommonProblems object) {
        viewHolder.group_title.setText(object.getTitle());
    }

    class ViewHolder{
        @ViewInject(R.id.group_title)
        TextView group_title;
    }
}
