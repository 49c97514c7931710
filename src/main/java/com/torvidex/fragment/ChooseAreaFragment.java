/*
 * Completes area picking by loading a city's districts and showing them in the inherited sorted
 * list. setProvince gives the city id and name. Tapping a district finds its id by name, saves it
 * under dist_id, and returns "city   district" to the host activity with result code 56. If the
 * city has no districts, dist_id is saved empty and only the city name is returned.
 */
package com.torvidex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.torvidex.config.UrlContant;
import com.torvidex.bean.ProvinceBean;
import com.torvidex.bean.SortModel;
import com.torvidex.config.LogUtil;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.zhidaipay.R;

import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.fragment_area_choose)
public class ChooseAreaFragment extends BaseChooseAreaFragment implements AdapterView.OnItemClickListener {
    public static final int AREA_POSITION = 2;

    @Override
    protected void onInitData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // This list has no header row, so the position indexes the adapter directly.
        SortModel sortModel = (SortModel) adapter.getItem(position);
        String t_name = sortModel.getName();
        ToastUtils.success(getActivity(), t_name);
        // Names are matched by a linear scan, and with duplicate names the last match wins. If
        // nothing matches, Province_id keeps the city id.
        for (int i = 0; i < Province_list.size(); i++) {
            if (t_name.equals(Province_list.get(i).getName())) {
                Province_id = Province_list.get(i).getId();
            }
        }
        Intent intent = new Intent();
        LogUtil.i("msg", "Province_id = " + Province_id);
        PreferencesHelper.putString(getActivity(),"dist_id",Province_id+"");
        // The city and district names are joined by three spaces, for example "CityX   DistrictY".
        intent.putExtra("Province_name", currentCity.getText().toString() + "   " + t_name);
        getActivity().setResult(56, intent);
        getActivity().finish();
    }

    @Override
    protected void getData() {
        JsonCreator creator = new JsonCreator(UrlContant.district);
        // At this point Province_id still holds the city id set by setProvince.
        creator.put("city_id", "" + Province_id);
        HttpRequester.post(getActivity(), creator, true, false,
                ProvinceBean.class, new HttpRequester.HttpCallback<List<ProvinceBean>>() {
            @Override
            public void onSuccess(List<ProvinceBean> data) {
                LogUtil.i("msg", "data.size()  =  " + data.size());
                // A city with no districts ends the picker at once and returns just the city name.
                if (data.size() == 0) {
                    Intent intent = new Intent();
                    LogUtil.i("msg", "Province_id = " + Province_id);
                    PreferencesHelper.putString(getActivity(),"dist_id","");
                    intent.putExtra("Province_name", currentCity.getText().toString());
                    getActivity().setResult(56, intent);
                    getActivity().finish();
                } else {
                    Province_list.clear();
                    Province_list.addAll(data);
                    Refresh_view(Province_list);
                }
            }

            @Override
            public void onFailure(int errorCode) {

            }
        });
    }

    /**
     * Must be called after views are injected, since it writes currentCity. It runs initViews,
     * which in turn starts getData.
     */
    public void setProvince(int Province_id, String Province_name) {
        this.Province_id = Province_id;
        currentCity.setText(Province_name);
        initViews();
    }

}
