/*
 * Builds its own pull-to-refresh list page in code, with no adapter or server call. Pulling in
 * either direction only logs and ends the refresh indicator after a four-second timer. newInstance
 * builds mContent from repeated text. onSaveInstanceState and onCreate carry mContent across
 * recreation under KEY_CONTENT. setContent and setData only store the values they are given.
 */
package com.torvidex.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritor.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.config.LogUtil;
import com.torvidex.utils.ViewUtils;

import java.util.List;

public final class BillListFragment extends Fragment {
    PullToRefreshListView listview;
    List<List> list;
    int data = 0;

    /**
     * This is the Bundle key under which mContent is saved and later restored.
     */
    private static final String KEY_CONTENT = "BillListFragment:Content";

    private String mContent = "???";

    public static BillListFragment newInstance(String content) {
        BillListFragment fragment = new BillListFragment();
        StringBuilder builder = new StringBuilder();
        // The content is repeated 20 times with spaces between copies. For example, "A" becomes
        // twenty "A"s in 39 characters, once the trailing space is removed on the next line.
        for (int i = 0; i < 20; i++) {
            builder.append(content).append(" ");
        }
        builder.deleteCharAt(builder.length() - 1);
        fragment.mContent = builder.toString();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved text replaces the "???" default; on a fresh instance the
        // value set by newInstance is kept.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        TextView test = new TextView(getActivity());
        test.setGravity(Gravity.CENTER);
        test.setText(mContent);
        // setTextSize takes scaled pixels, and the value is also multiplied by density. For
        // example, density 2 gives 40.
        test.setTextSize(20 * getResources().getDisplayMetrics().density);
        test.setPadding(20, 20, 20, 20);
        listview= new PullToRefreshListView(getActivity());
        // BOTH turns on pull-down and pull-up, so both callbacks below can fire.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listview.setEmptyView(ViewUtils.getEmptyView(getContext()));
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                DownToRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                UpToRefresh();
            }
        });

        // The wrapper fills its parent, has a white background and holds only the list.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));

        layout.addView(listview);
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }
    public void setContent(List<List> list)
    {
        this.list = list;
    }
    public void setData(int data)
    {
        this.data =data;
    }
    private void DownToRefresh() {
        LogUtil.i("msg", "下拉刷新");
        // The timer runs 4000 ms with a tick each 1000 ms, logging on each tick, then
        // onRefreshComplete hides the indicator. No data changes.
        CountDownTimer cdt = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtil.i("msg", "下拉刷新中");
            }

            @Override
            public void onFinish() {
                listview.onRefreshComplete();
                LogUtil.i("msg", "计时器结束");
            }
        };
        cdt.start();
    }

    private void UpToRefresh() {
        LogUtil.i("msg", "上拉加载");
        // Pull-up follows the same four-second pattern as pull-down and also loads nothing.
        CountDownTimer cdt = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtil.i("msg", "上啦加载中");
            }

            @Override
            public void onFinish() {
                listview.onRefreshComplete();
                LogUtil.i("msg", "计时器结束");
            }
        };
        cdt.start();
    }
}
