/*
 * Shows each agent's name, masked phone, registration area and time, and reported position, and
 * substitutes a resource string when no position was uploaded.
 */
package com.torvidex.adaper;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvidex.base.MainAdapter;
import com.torvidex.bean.MyAgent;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ViewInject;

public class MyAgentAdapter extends MainAdapter<MyAgent, MyAgentAdapter.ViewHolder> {
    public MyAgentAdapter(Context context) {
        super(context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    protected void onAdaptiveData(View convertView, ViewHolder holder, MyAgent agent) {
        //设置昵称
        holder.tv_name.setText(agent.getName());
        //设置电话并隐藏中间部分号码
        String phone = agent.getMobile();
        // Keeps the first three characters and everything from index 7 on, so "12345678901"
        // becomes "(123****8901)"; the mobile must have at least seven characters, or substring
        // throws.
        holder.tv_phone.setText("(" + phone.substring(0, 3) + "****" + phone.substring(7) + ")");
        //注册地区
        holder.tv_register_area.setText(agent.getRegion());
        //注册时间
        holder.tv_register_time.setText(agent.getRegTime());
        //设置位置
        String gps = agent.getPosition();
        // Only an empty string counts as missing; getPosition must not be null, since equals is
        // called on it.
        holder.tv_gps.setText(gps.equals("") ? getResString(R.string.non_upload_position) : gps);
    }


    @Override
    protected int getItemLayout() {
        return R.layout.item_agent;
    }

    @Override
    protected boolean isDependOnParent() {
        return true;
    }


    class ViewHolder {
        @ViewInject(R.id.tv_name)
        TextView tv_name;
        @ViewInject(R.id.tv_phone)
        TextView tv_phone;
        @ViewInject(R.id.tv_register_time)
        TextView tv_register_time;
        @ViewInject(R.id.tv_register_area)
        TextView tv_register_area;
        @ViewInject(R.id.tv_gps)
        TextView tv_gps;
        @ViewInject(R.id.tv_agent_grade)
        TextView tv_agent_grade;
        @ViewInject(R.id.btn_check_my_agent)
        Button btn_check_my_agent;
    }
}
