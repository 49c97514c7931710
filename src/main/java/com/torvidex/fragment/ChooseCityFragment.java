/*
 * Second step of a province, city and district picker: after the province page hands over a
 * province id, the page loads that province's cities and passes the chosen city on to the district
 * page. setProvince() is the entry point, and only it calls initViews(). getData() posts the
 * province id and fills the shared Province_list. A tap then looks up the city's id by name, saves
 * it and moves the host activity's pager forward.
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
 * @ detail_address   第二级 市/区县
 */
@ContentView(R.layout.fragment_area_choose)
public class ChooseCityFragment extends BaseChooseAreaFragment implements AdapterView.OnItemClickListener {
    /**
     * Page index passed to ChooseAreaActivity.changePager() to show this page.
     */
    public static final int CITY_POSITION = 1;

    /**
     * Left empty so nothing is built until setProvince() supplies a province id.
     */
    @Override
    protected void onInitData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String name = ((SortModel) adapter.getItem(position)).getName();
        ToastUtils.success(getActivity(), name);

        // Matches by name, not by adapter position; with duplicate names the last match wins, and
        // with no match Province_id keeps its old value.
        for (int i = 0; i < Province_list.size(); i++) {
            if (name.equals(Province_list.get(i).getName())) {
                Province_id = Province_list.get(i).getId();
            }
        }
        // Province_id now holds the city id; the register form reads it back under "city_id".
        PreferencesHelper.putString(getActivity(), "city_id", Province_id + "");
        ((ChooseAreaActivity) getActivity()).getAreaFragment().setProvince(Province_id, currentCity.getText().toString() + "   " + name);
        ((ChooseAreaActivity) getActivity()).changePager(ChooseAreaFragment.AREA_POSITION);

    }

    @Override
    protected void getData() {
        JsonCreator creator = new JsonCreator(UrlContant.city);
        // Province_id here is the province set by setProvince(), so the server returns only that
        // province's cities.
        creator.put("pro_id", Province_id + "");
        HttpRequester.post(getActivity(), creator, true, false, ProvinceBean.class, new HttpRequester.HttpCallback<List<ProvinceBean>>() {
            @Override
            public void onSuccess(List<ProvinceBean> result) {
                // Replaces rather than appends, so reopening a province does not stack old cities
                // on new ones.
                Province_list.clear();
                Province_list.addAll(result);
                Refresh_view(Province_list);
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }

    public void setProvince(int Province_id_, String Province_name) {
        Province_id = Province_id_;
        // The province name shown here is reused as the first half of the label sent to the
        // district page.
        currentCity.setText(Province_name);
        initViews();
    }

}
