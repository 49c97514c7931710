/*
 * Picks a location in three steps, province, city and area, shown as pages of a pager with swiping
 * disabled. Pages change only through changePager, which also records currentPage. Both the back
 * key and the top-left button use currentPage to step back one page, closing the screen only from
 * the province page. The fragments reach their siblings through the getters.
 */
package com.torvidex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.torvidex.adaper.LoginPagerAdapter;
import com.torvidex.base.TitleActivity;
import com.torvidex.fragment.ChooseAreaFragment;
import com.torvidex.fragment.ChooseCityFragment;
import com.torvidex.fragment.ChooseProvinceFragment;
import com.torvidex.view.WrapContentHeightViewPager;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ViewInject;

public class ChooseAreaActivity extends TitleActivity {
    @ViewInject(R.id.vp_pager)
    private WrapContentHeightViewPager vp_pager;

    /**
     * Created in onInitContentData and added to the adapter in this order, so pages 0, 1 and 2
     * match currentPage values.
     */
    private ChooseProvinceFragment ProvinceFragment;
    private ChooseCityFragment CityFragment;
    private ChooseAreaFragment areaFragment;
    private LoginPagerAdapter mAdapter;
    /**
     * Mirrors the pager position for back navigation; it is updated only in changePager, so moving
     * the pager any other way would leave back handling on the wrong page.
     */
    int currentPage = 0;


    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        ProvinceFragment = new ChooseProvinceFragment();
        CityFragment = new ChooseCityFragment();
        areaFragment = new ChooseAreaFragment();
        mAdapter = new LoginPagerAdapter(fragmentManager);
        mAdapter.add(ProvinceFragment);
        mAdapter.add(CityFragment);
        mAdapter.add(areaFragment);
        vp_pager.setAdapter(mAdapter);
        // Keeps one neighbouring page on each side alive while another page is shown.
        vp_pager.setOffscreenPageLimit(1);
        //默认第一页
        vp_pager.setCurrentItem(0);
        //禁止viewPager的左右滑动事件
        vp_pager.setNoScroll(true);
    }

    //切换 viewPager 页面
    public void changePager(int page) {
        vp_pager.setCurrentItem(page);
        currentPage = page;
    }

    @Override
    protected String onInitTitle() {
        return this.getResources().getString(R.string.choose_area);
    }

    //获取子fragment
    public ChooseProvinceFragment getProvinceFragment() {
        // After onInitContentData these return the same instances the adapter holds; the null
        // branches only matter before that.
        if (ProvinceFragment == null) {
            //为空时创建一个
            ProvinceFragment = new ChooseProvinceFragment();
        }
        return ProvinceFragment;
    }

    public ChooseCityFragment getCityFragment() {
        if (CityFragment == null) {
            CityFragment = new ChooseCityFragment();
        }
        return CityFragment;
    }

    public ChooseAreaFragment getAreaFragment() {
        if (areaFragment == null) {
            areaFragment = new ChooseAreaFragment();
        }
        return areaFragment;
    }


    //重写物理按键返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Page 2 steps back to 1 and page 1 to 0; only page 0 closes the screen.
            switch (currentPage) {
                case 0:
                    //结束当前页面
                    finish();
                    break;
                case 1:
                    changePager(0);
                    break;
                case 2:
                    changePager(1);
                    break;
            }
            // The back key is consumed on every page; other keys fall through to the default
            // handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean onTopLeftClicked() {
        switch (currentPage) {
            case 0:
                //结束当前页面
                finish();
                break;
            case 1:
                changePager(0);
                break;
            case 2:
                changePager(1);
                break;
        }
        return false;
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_choose_area;
    }
}
