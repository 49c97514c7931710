/*
 * Invite page: sets a custom font on the share button and, on tap, routes the user by login and
 * credit state. With no stored member_id the user is sent to log in. With face check done and
 * credit active, the invitation screen opens. Otherwise the credit check flow starts.
 */
package com.torvidex.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.torvidex.activity.LoginActivity;
import com.torvidex.activity.MyInvitationActivity;
import com.torvidex.utils.CreditUtils;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_invitefriends)
public class InviteFriendsFragment extends BaseFragment {
    @ViewInject(R.id.btn_share)
    private Button btn_share;

    @Override
    protected void onInitData(@Nullable Bundle savedInstanceState) {
        //设置TTF预留字体
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/dracula.ttf");
        btn_share.setTypeface(typeFace);
    }

    @Event(R.id.btn_share)
    private void onShareClicked(View view) {
        // An empty stored member_id means not logged in; the login screen is opened and the share
        // goes no further.
        if (PreferencesHelper.getString(getContext(), "member_id").equals("")) {
            ToastUtils.info(getContext(), getResString(R.string.please_login_first));
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        // Both checks must pass; if either fails, CreditUtils.checkCredit() handles the user
        // instead of opening the invitation page.
        if (PreferencesHelper.getBoolean(getContext(),"isFace") && CreditUtils.isActive(getActivity())){
            startActivity(new Intent(getActivity(), MyInvitationActivity.class));
        }else {
            CreditUtils.checkCredit(getActivity());
        }

    }
}
