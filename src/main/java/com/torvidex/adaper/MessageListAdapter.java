/*
 * Binds messages to rows that show a title, content, time, a detail label and a read state, and
 * adds a shadow to each row's outer layout. The status number chooses between a grey read styling
 * and an emphasized unread styling.
 */
package com.torvidex.adaper;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvidex.base.MainAdapter;
import com.torvidex.bean.Messages;
import com.torvidex.utils.ViewUtils;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ViewInject;

/**
 * 新闻列表适配器
 */

public class MessageListAdapter extends MainAdapter<Messages, MessageListAdapter.ViewHolder> {


    public MessageListAdapter(Context context) {
        super(context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    protected void onItemViewCreated(View convertView, ViewHolder holder) {
        // The shadow depends only on the view and not on the message, so it is added when the row
        // is created rather than on each bind.
        ViewUtils.addShadow(getContext(), holder.ll_shadow_layout);
    }

    @Override
    protected void onAdaptiveData(View convertView, ViewHolder holder, Messages messages) {

        holder.news_title_tv.setText(messages.getTitle());
        holder.news_content_tv.setText(messages.getContent());
        holder.news_time_tv.setText(messages.getCreateDate());
        // Status 2 means read: the title, content, detail label and state label all turn
        // font_secondary and the state shows "已读". Any other status, such as 0 or 1, takes the
        // else branch as unread.
        if (messages.getStatus() == 2) {
            holder.news_title_tv.setTextColor(getContext().getResources().getColor(R.color.font_secondary));
            holder.news_content_tv.setTextColor(getContext().getResources().getColor(R.color.font_secondary));
            holder.tv_details.setTextColor(getContext().getResources().getColor(R.color.font_secondary));
            holder.tv_satus.setTextColor(getContext().getResources().getColor(R.color.font_secondary));
            holder.tv_satus.setText("已读");
        } else {
            // Every color set in the read branch is set again here, so a row view that showed a
            // read message is restored when it is reused for an unread one; news_time_tv keeps its
            // layout color in both cases.
            holder.news_title_tv.setTextColor(getContext().getResources().getColor(R.color.font_important));
            holder.news_content_tv.setTextColor(getContext().getResources().getColor(R.color.font_normal));
            holder.tv_details.setTextColor(getContext().getResources().getColor(R.color.font_normal));
            holder.tv_satus.setTextColor(getContext().getResources().getColor(R.color.mainColor));
            holder.tv_satus.setText("未读");
        }
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_news_list;
    }

    @Override
    protected boolean isDependOnParent() {
        return true;
    }

    class ViewHolder {
        @ViewInject(R.id.ll_shadow_layout)
        LinearLayout ll_shadow_layout;

        @ViewInject(R.id.news_title_tv)
        TextView news_title_tv;

        @ViewInject(R.id.news_time_tv)
        TextView news_time_tv;

        @ViewInject(R.id.news_content_tv)
        TextView news_content_tv;

        @ViewInject(R.id.tv_details)
        TextView tv_details;
        @ViewInject(R.id.tv_satus)
        TextView tv_satus;

    }
}
