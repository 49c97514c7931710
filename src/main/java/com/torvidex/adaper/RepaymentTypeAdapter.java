/*
 * Supplies pager pages titled from two fixed labels, building a MyRepaymentFragment for each page
 * and giving it the shared list of lists plus its page index.
 */
package com.torvidex.adaper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torvidex.fragment.MyRepaymentFragment;

import java.util.List;

public class RepaymentTypeAdapter extends FragmentPagerAdapter {
    //这里设置 后面布局页面布局的个数，实际布局的个数是两个
    protected static final String[] CONTENT = new String[]{"还款中", "已完成"};
    /**
     * Starts at the number of titles; setCount accepts only 1 to 10 and ignores other values.
     */
    private int mCount = CONTENT.length;
    private List<List> list;

    public RepaymentTypeAdapter(FragmentManager fm, List<List> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // Titles repeat by position modulo 2, so with a count of 5 page 3 is titled "已完成".
        MyRepaymentFragment mMyRepaymentFragment = MyRepaymentFragment.newInstance(CONTENT[position % CONTENT.length]);
        mMyRepaymentFragment.setContent(list);
        mMyRepaymentFragment.setData(position);
        return mMyRepaymentFragment;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return CONTENT[position % CONTENT.length];
    }

    public void setCount(int count) {
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }

    public void setContent(List<List> list) {
        this.list = list;
        notifyDataSetChanged();
    }


}
