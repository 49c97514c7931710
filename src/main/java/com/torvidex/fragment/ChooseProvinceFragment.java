/*
 * First step of the area picker: loads every province from the server and, on a tap, passes the
 * chosen province on to the city page. getData() fills the shared Province_list and refreshes the
 * list view. onItemClick() turns the tapped name back into an id and saves it under "pro_id". It
 * then calls the city fragment's setProvince() before switching the pager, so the city page has
 * its id when shown.
 */
package com.torvidex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.torvidex.config.UrlContant;
import com.torvidex.activity.ChooseAreaActivity;
import com.torvidex.bean.ProvinceBean;
import com.torvidex.bean.SortModel;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.zhidaipay.R;

import java.util.List;

import org.xutils.view.annotation.ContentView;

/**
 * @ detail_address  省/市/自治区
 */

@ContentView(R.layout.fragment_area_choose)
public class ChooseProvinceFragment extends BaseChooseAreaFragment {
    /**
     * Page index of this fragment in ChooseAreaActivity's pager.
     */
    public static final int PROVINCE_POSITION = 0;

    /**
     * Unlike the city and district pages, this one builds its views at once, because it needs no
     * input from another page.
     */
    @Override
    protected void onInitData(@Nullable Bundle savedInstanceState) { initViews(); }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String name = ((SortModel) adapter.getItem(position)).getName();
        ToastUtils.success(getActivity(), name);

        // The id is found by comparing names, so duplicate names resolve to the last match, and a
        // name not found leaves the previous id in place.
        for (int i = 0; i < Province_list.size(); i++) {
            if (name.equals(Province_list.get(i).getName())) {
                Province_id = Province_list.get(i).getId();
            }
        }

        PreferencesHelper.putString(getActivity(), "pro_id", Province_id + "");
        ((ChooseAreaActivity) getActivity()).getCityFragment().setProvince(Province_id, name);
        ((ChooseAreaActivity) getActivity()).changePager(ChooseCityFragment.CITY_POSITION);

    }

    @Override
    protected void getData() {
        // No parameters are added; the whole province list is requested.
        JsonCreator creator = new JsonCreator(UrlContant.province);
        HttpRequester.post(getActivity(), creator, true, false, ProvinceBean.class, new HttpRequester.HttpCallback<List<ProvinceBean>>() {
            @Override
            public void onSuccess(List<ProvinceBean> result) {
                Province_list.clear();
                Province_list.addAll(result);
                Refresh_view(Province_list);
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });

    }

}
