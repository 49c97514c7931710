/*
 * Provides a base fragment that injects its views with xUtils and then hands setup to subclasses.
 * Views are injected in onCreateView, or in onViewCreated if a subclass replaced onCreateView.
 * onInitData is called from onActivityCreated, once the injected views exist. onRefresh and
 * onUpdateData are empty hooks for subclasses.
 */
package com.torvidex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvidex.utils.ViewUtils;

import org.xutils.x;

public abstract class BaseFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set when this class's onCreateView ran and injected the views, so onViewCreated does not
     * inject a second time.
     */
    private boolean injected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        injected = true;
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A subclass that built its own view skipped the injecting onCreateView, so fields are
        // bound to the existing view here.
        if (!injected) {
            x.view().inject(this, getView());
        }
    }

    protected final String getResString(@StringRes int resId) {
        return this.getResources().getString(resId);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        ViewUtils.getStatusBarHeight(getContext());
        // onInitData runs before super.onActivityCreated, with all @ViewInject fields already
        // bound.
        onInitData(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
    }

    protected abstract void onInitData(@Nullable Bundle savedInstanceState);

    @Override
    public void onRefresh() {

    }

    public void onUpdateData() {

    }

}
