/*
 * Shows each referral's name and mobile, whether the referred account is active, and its
 * registration time in rows of item_invitation_record. getisactivity turns the flag into one of
 * two fixed labels.
 */
package com.torvidex.adaper;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torvidex.base.MainAdapter;
import com.torvidex.bean.ReferralBean;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ViewInject;

public class InvitationAdapter extends MainAdapter<ReferralBean, InvitationAdapter.ViewHolder> {


    public InvitationAdapter(Context context) {
        super(context);
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    protected void onAdaptiveData(View convertView, ViewHolder holder, ReferralBean t) {
        String name = t.getName();
        // Name and mobile are joined with a newline so that one TextView shows them on two lines;
        // a null value is printed as the text "null".
        String mobile = t.getMobile();
        //设置用户名和手机号
        holder.invitation_tv_users.setText(name + "\n" + mobile);
        //设置邀请记录状态（是否已激活）
        holder.invitation_tv_state.setText(getisactivity(t.isActivity()));
        //设置注册日期
        holder.invitation_tv_time.setText(t.getRegTime());

    }


    /**
     * Returns "已激活" for true and "尚未激活" for false; the Boolean is unboxed in the if, so a null
     * value throws NullPointerException.
     */
    private String getisactivity(Boolean isactivity) {
        if(isactivity){
            return "已激活";
        }else{
            return "尚未激活";
        }
    }


    @Override
    protected int getItemLayout() {
        return R.layout.item_invitation_record;
    }

    @Override
    protected boolean isDependOnParent() {
        return true;
    }


    class ViewHolder {
        @ViewInject(R.id.invitation_tv_users)
        private TextView invitation_tv_users;
        @ViewInject(R.id.invitation_tv_state)
        private TextView invitation_tv_state;
        @ViewInject(R.id.invitation_tv_time)
        private TextView invitation_tv_time;
    }

}
