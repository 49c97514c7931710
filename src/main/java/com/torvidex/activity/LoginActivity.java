/*
 * Hosts login, registration and password recovery as three pages of a ViewPager with swiping
 * turned off. Pages change only through changePager, and the close button finishes the screen.
 */
package com.torvidex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.torvidex.adaper.LoginPagerAdapter;
import com.torvidex.base.BaseActivity;
import com.torvidex.fragment.ForgetPasswordFragment;
import com.torvidex.fragment.LoginFragment;
import com.torvidex.fragment.RegisterFragment;
import com.torvidex.utils.ViewUtils;
import com.torvidex.view.WrapContentHeightViewPager;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.vp_pager)
    private WrapContentHeightViewPager vp_pager;

    private LoginPagerAdapter mAdapter;

    @Override
    protected void onInitData(@Nullable Bundle savedInstanceState) {
        FragmentManager manager = getSupportFragmentManager();
        mAdapter = new LoginPagerAdapter(manager);
        // The add order fixes the positions changePager uses: 0 login, 1 register, 2 forgotten
        // password.
        mAdapter.add(new LoginFragment());
        mAdapter.add(new RegisterFragment());
        mAdapter.add(new ForgetPasswordFragment());
        vp_pager.setAdapter(mAdapter);
        vp_pager.setNoScroll(true);

        // Top padding equal to the status bar height keeps the content below the status bar.
        getBaseView().setPadding(0, ViewUtils.getStatusBarHeight(this), 0, 0);
    }

    @Override
    protected int onBaseViewCreated() {
        return R.layout.activity_login;
    }

    public void changePager(int position) {
        vp_pager.setCurrentItem(position);
    }

    @Event(R.id.iv_close)
    private void onCloseClicked(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are reported to MobclickAgent so it can time the session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
