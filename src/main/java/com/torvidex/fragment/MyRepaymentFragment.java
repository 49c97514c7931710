/*
 * Repayment list page built entirely in code: a pull-to-refresh list inside a full-size
 * LinearLayout. The data is a list of lists set by setContent(); setData() picks which inner list
 * this page shows. Both must be called before onCreateView(), since the adapter is built there
 * once. Pull-down and pull-up only log a message and end the refresh animation.
 */
package com.torvidex.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.adaper.MyRepaymentAdapter;
import com.torvidex.bean.MyRepayment;
import com.torvidex.config.LogUtil;

import java.util.ArrayList;
import java.util.List;

public final class MyRepaymentFragment extends Fragment {
    /**
     * Bundle key under which mContent survives state saving.
     */
    private static final String KEY_CONTENT = "BillListFragment:Content";
    /**
     * Each inner list is the data for one page; position selects among them.
     */
    List<List> list;
    PullToRefreshListView listview;
    /**
     * Index into list; defaults to the first inner list.
     */
    int position=0;
    private String mContent = "???";
    public static MyRepaymentFragment newInstance(String content) {
        MyRepaymentFragment fragment = new MyRepaymentFragment();
        // The list is held only here, so the fragment is kept across a rotation.
        fragment.setRetainInstance(true);

        // Repeats content 20 times separated by spaces; e.g. "A" gives "A A … A" with 19 spaces.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            builder.append(content).append(" ");
        }
        // Drops the trailing space added by the last pass; the loop always runs, so the builder is
        // never empty here.
        builder.deleteCharAt(builder.length() - 1);
        fragment.mContent = builder.toString();

        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores mContent only if a previous save stored it; otherwise the value from
        // newInstance() stays.
        if ((savedInstanceState != null)
                && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setGravity(Gravity.CENTER);
        text.setText(mContent);
        text.setTextSize(20 * getResources().getDisplayMetrics().density);
        text.setPadding(20, 20, 20, 20);

        listview=new PullToRefreshListView(getActivity());
        listview.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Without setContent() the list starts empty; with it, list.get(position) must be in range
        // or this throws.
        MyRepaymentAdapter ad=new MyRepaymentAdapter(getActivity(),list == null ? new ArrayList<MyRepayment>() : list.get(position));

        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The listener only forwards to private handlers, which end the refresh at once.
                DownToRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                UpToRefresh();
            }
        });

        listview.setAdapter(ad);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER);
        layout.addView(listview);


        return layout;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate() can restore mContent after the fragment is recreated.
        outState.putString(KEY_CONTENT, mContent);
    }
    /**
     * Stores the reference only; the adapter already built is not updated.
     */
    public void setContent(List<List> list_result){
        list=list_result;
    }
    /**
     * Takes effect only on the next onCreateView().
     */
    public void setData(int position_num){
        position=position_num;
    }
    private void DownToRefresh(){
        LogUtil.i("msg","下拉刷新");
        // Ends the refresh indicator at once; no data is loaded.
        listview.onRefreshComplete();
    }
    private void UpToRefresh(){
        LogUtil.i("msg","上拉加载");
        listview.onRefreshComplete();
    }
}
