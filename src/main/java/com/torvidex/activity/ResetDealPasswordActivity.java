/*
 * Resets the transaction password in two steps shown as pages of a pager: an authentication page,
 * then a page that sets the new password. Swiping is turned off, so moving between pages happens
 * only through changePager.
 */
package com.torvidex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.torvidex.adaper.LoginPagerAdapter;
import com.torvidex.base.TitleActivity;
import com.torvidex.fragment.AuthenticationFragment;
import com.torvidex.fragment.SetDealPasswordFragment;
import com.torvidex.view.WrapContentHeightViewPager;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ViewInject;

/**
 * <b>功能描述：</b>修改交易密码<br>
 */
public class ResetDealPasswordActivity extends TitleActivity {

    @ViewInject(R.id.vp_pager)
    private WrapContentHeightViewPager vp_pager;

    private LoginPagerAdapter mAdapter;

    @Override
    protected String onInitTitle() {
        return getResString(R.string.Reset_trading_password);
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_reset_deal_password;
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        mAdapter = new LoginPagerAdapter(fm);
        mAdapter.add(new AuthenticationFragment());
        mAdapter.add(new SetDealPasswordFragment());

        vp_pager.setAdapter(mAdapter);
        // A limit of 1 keeps the neighbouring page alive, so with two pages both fragments stay
        // created while switching between them.
        vp_pager.setOffscreenPageLimit(1);
        vp_pager.setCurrentItem(0);
        vp_pager.setNoScroll(true);//禁止手动滑动
    }

    /**
     * Position is the index in the order the pages were added: 0 is authentication and 1 is
     * setting the password.
     */
    public void changePager(int position) {
        vp_pager.setCurrentItem(position);
    }

}
