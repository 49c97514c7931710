/*
 * Shows a paged, pull-to-refresh list of the signed-in agent's members, optionally filtered by a
 * province and then a city picked from popup menus. Province and city lists are fetched from the
 * server and turned into PopupMenu items: each item's condensed title holds the server id, and its
 * action view holds the header TextView the menu belongs to. Picking an item stores the id in
 * currentProvinceId or currentCityId and reloads page one. getMyAgentList always sends the current
 * page plus whichever filter ids are set. A city can only be chosen after a province, and choosing
 * a new province clears the city.
 */
package com.torvidex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.adaper.MyAgentAdapter;
import com.torvidex.base.TitleActivity;
import com.torvidex.config.UrlContant;
import com.torvidex.bean.MyAgent;
import com.torvidex.bean.ProvinceBean;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ViewUtils;
import com.torvidex.view.LoadingDialog;
import com.torvidex.zhidaipay.R;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MyAgentActivity extends TitleActivity implements PullToRefreshBase.OnRefreshListener2, PopupMenu.OnMenuItemClickListener {

    @ViewInject(R.id.ptrlv_agent)
    private PullToRefreshListView ptrlv_agent;

    @ViewInject(R.id.tv_member_number)
    private TextView tv_member_number;

    @ViewInject(R.id.tv_choose_province)
    private TextView tv_choose_province;

    @ViewInject(R.id.tv_choose_city)
    private TextView tv_choose_city;

    /**
     * Created once in onInitContentData and handed to every LoadableCallback, so each page result
     * goes into the same list.
     */
    private MyAgentAdapter mAdapter;

    /**
     * 省的id
     */
    private String currentProvinceId;

    /**
     * 市的id
     */
    private String currentCityId;

    /**
     * 省
     */
    private PopupMenu mProvinceMenu;

    /**
     * 市
     */
    private PopupMenu mCityMenu;

    /**
     * One-based page sent as page_no; pull-down resets it to 1 and pull-up increments it, so the
     * second pull-up after a refresh requests page 3.
     */
    private int page = 1;

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        mAdapter = new MyAgentAdapter(this);
        ptrlv_agent.setAdapter(mAdapter);
        ptrlv_agent.setOnRefreshListener(this);
        ptrlv_agent.setEmptyView(ViewUtils.getEmptyView(this));
        LoadingDialog.open(this);
        getMyAgentList();//获取代理人列表
    }

    /**
     * 获取代理人列表
     */
    private void getMyAgentList() {
        JsonCreator jsonCreator = new JsonCreator(UrlContant.my_agent);
        jsonCreator.put("agent_id", PreferencesHelper.getString(this, "agent_id"));
        jsonCreator.put("page_no", page);
        // Filters are added only when set; the key is spelled privice_id as the endpoint receives
        // it, so renaming it changes the request.
        if (currentProvinceId != null) jsonCreator.put("privice_id", currentProvinceId);
        if (currentCityId != null) jsonCreator.put("city_id", currentCityId);
        // The current page is passed along so the callback knows which page the result belongs to.
        HttpRequester.post(this, jsonCreator, true, false, MyAgent.class, new HttpRequester.LoadableCallback(ptrlv_agent, mAdapter, page));
    }

    @Event({R.id.tv_default, R.id.tv_choose_province, R.id.tv_choose_city})
    private void onSomethingClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_choose_city://点击市
                initCityMenu();
                break;
            case R.id.tv_choose_province://点击省
                // The province list is fetched once and the built menu is cached; later taps only
                // re-show it unless a failed fetch cleared it.
                if (mProvinceMenu == null) initProvinceMenu();
                else mProvinceMenu.show();
                break;
            case R.id.tv_default://点击默认
                // Clearing both ids means the next getMyAgentList sends no filter keys at all.
                currentProvinceId = null;
                currentCityId = null;
                tv_choose_city.setText(getResString(R.string.choose_city));
                tv_choose_province.setText(getResString(R.string.choose_provinces));
                // Reuses the pull-down handler with a null view just to reset page to 1 and
                // reload; the handler never reads its argument.
                onPullDownToRefresh(null);
                break;
        }
    }

    /**
     * 初始化省菜单
     */
    private void initProvinceMenu() {
        JsonCreator jsonCreator = new JsonCreator(UrlContant.province);
        HttpRequester.post(this, jsonCreator, true, false, ProvinceBean.class, new HttpRequester.HttpCallback<List<ProvinceBean>>() {
            @Override
            public void onSuccess(List<ProvinceBean> result) {
                mProvinceMenu = new PopupMenu(MyAgentActivity.this, tv_choose_province);
                mProvinceMenu.setOnMenuItemClickListener(MyAgentActivity.this);
                for (ProvinceBean provinceBean : result) {
                    // Ids are stored as text in the condensed title because menu items carry no id
                    // field here, and the action view marks which menu the item came from for
                    // onMenuItemClick.
                    mProvinceMenu.getMenu().add(provinceBean.getName()).setTitleCondensed(provinceBean.getId() + "").setActionView(tv_choose_province);
                }
                mProvinceMenu.show();
            }

            @Override
            public void onFailure(int statusCode) {
                // Nulling the cached menu makes the next province tap fetch again instead of
                // showing nothing.
                mProvinceMenu = null;
                currentProvinceId = null;
            }
        });
    }

    /**
     * 初始化市菜单
     */
    private void initCityMenu() {
        // Without a province the city request has no pro_id, so the tap is redirected to the
        // province menu instead.
        if (currentProvinceId == null) {
            if (mProvinceMenu != null) mProvinceMenu.show();
            else initProvinceMenu();
            return;
        }
        // Unlike the province menu, the city list is requested again on every tap, always for the
        // currently selected province.
        JsonCreator jsonCreator = new JsonCreator(UrlContant.city);
        jsonCreator.put("pro_id", currentProvinceId);
        HttpRequester.post(this, jsonCreator, true, false, ProvinceBean.class, new HttpRequester.HttpCallback<List<ProvinceBean>>() {
            @Override
            public void onSuccess(List<ProvinceBean> result) {
                mCityMenu = new PopupMenu(MyAgentActivity.this, tv_choose_city);
                mCityMenu.setOnMenuItemClickListener(MyAgentActivity.this);
                for (ProvinceBean provinceBean : result) {
                    mCityMenu.getMenu().add(provinceBean.getName()).setTitleCondensed(provinceBean.getId() + "").setActionView(tv_choose_city);
                }
                mCityMenu.show();
            }

            @Override
            public void onFailure(int statusCode) {
                mCityMenu = null;
                currentCityId = null;
            }
        });
    }

    @Override
    protected String onInitTitle() {
        return getResString(R.string.my_agent);
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_my_agent;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        page = 1;
        getMyAgentList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pre-increment, so the request asks for the next page after the one last loaded.
        page++;
        getMyAgentList();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        View actionView = item.getActionView();
        // Both menus share this listener; the action view set when the item was built is the only
        // thing that tells them apart.
        if (actionView.equals(tv_choose_province)) {
            tv_choose_province.setText(item.getTitle());
            tv_choose_city.setText(getResString(R.string.choose_city));
            currentProvinceId = item.getTitleCondensed().toString();
            currentCityId = null;
            onPullDownToRefresh(null);
            // The old city menu belongs to the previous province, so it is dropped along with
            // currentCityId.
            mCityMenu = null;
        } else if (actionView.equals(tv_choose_city)) {
            tv_choose_city.setText(item.getTitle());
            currentCityId = item.getTitleCondensed().toString();
            onPullDownToRefresh(null);
        }
        return true;
    }
}
