/*
 * Shows the signed-in member's repayment plans in a pull-to-refresh list, filtered by three radio
 * buttons whose string tags hold the numeric type sent to the server. Every load goes through
 * getData, which posts member_id, page_no and type. The page and type fields are shared by the
 * radio listener, the two pull handlers and onUpdateData. Pulling down resets page to 1 and
 * pulling up advances it, while switching filter clears the list before reloading page 1. Tapping
 * a row opens a details screen with that plan's amounts and states as extras, and the add button
 * opens plan creation once the login and credit checks pass.
 */
package com.torvidex;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.config.UrlContant;
import com.torvidex.activity.AddRepayPlanActivity;
import com.torvidex.activity.LoginActivity;
import com.torvidex.activity.MainActivity;
import com.torvidex.activity.RepayPlanDetailsActivity;
import com.torvidex.adaper.RepayPlanAdapter;
import com.torvidex.bean.RepayPlan;
import com.torvidex.fragment.BaseFragment;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.CreditUtils;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.utils.ViewUtils;
import com.torvidex.view.LoadingDialog;
import com.torvidex.zhidaipay.MyApp;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 还款计划的Fragment页面
 */

@ContentView(R.layout.fragment_repayplan)
public class RepayplanFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView> {

    @ViewInject(R.id.rg_repay_plan)
    private RadioGroup rg_repay_plan;
    @ViewInject(R.id.rb_non_complete)
    private RadioButton rb_non_complete;
    @ViewInject(R.id.rb_completed)
    private RadioButton rb_completed;
    @ViewInject(R.id.rb_canceled)
    private RadioButton rb_canceled;

    @ViewInject(R.id.lv_repay_plan)
    private PullToRefreshListView lv_repay_plan;

    private RepayPlanAdapter mAdapter;

    /**
     * Page number sent as page_no. It is reset to 1 on a filter change, a pull-down and
     * onUpdateData, and incremented by a pull-up.
     */
    private int page = 1;
    /**
     * Plan type sent to the server, always set by parsing the checked radio button's string tag; a
     * tag that is not an integer string throws NumberFormatException.
     */
    private int type = 1;

    @Override
    protected void onInitData(@Nullable Bundle intentBundle) {
        mAdapter = new RepayPlanAdapter(this);
        lv_repay_plan.setAdapter(mAdapter);
        lv_repay_plan.setOnRefreshListener(this);
        lv_repay_plan.setEmptyView(ViewUtils.getEmptyView(getContext()));
        // Starts the first load only after the adapter and refresh listener are attached, so the
        // response has an adapter to fill.
        onUpdateData();
    }

    @Event(value = R.id.lv_repay_plan, type = AdapterView.OnItemClickListener.class)
    private void onPlanListItemClicked(AdapterView<?> parent, View view,
                                       int position, long id) {
        // While MyApp.VERSION is set, a tap only calls the host's getNewVersion and opens nothing;
        // the cast requires the host activity to be MainActivity.
        if (MyApp.VERSION) {
            ((MainActivity) getActivity()).getNewVersion();
            return;
        }

        // Shifted by one because the pull-to-refresh list counts its header row: tapping the first
        // plan gives position 1 and adapter index 0.
        RepayPlan mRepayPlan = mAdapter.get(position - 1);
        Intent intent = new Intent(getActivity(), RepayPlanDetailsActivity.class);
        intent.putExtra("card_set_id", mRepayPlan.getId());
        intent.putExtra("total_money", mRepayPlan.getStatementMoney());
        intent.putExtra("repaid_money", mRepayPlan.getRepayMoney());
        intent.putExtra("is_close", mRepayPlan.getIsClose());
        intent.putExtra("statementState", mRepayPlan.getStatementState());
        intent.putExtra("repaid_fee", mRepayPlan.getRepayFee());
        intent.putExtra("fee", mRepayPlan.getStatementFee());
        startActivity(intent);
    }

    @Event(value = R.id.rg_repay_plan, type = RadioGroup.OnCheckedChangeListener.class)
    private void onStatusChange(RadioGroup group, int checkedId) {
        LoadingDialog.open(getContext());
        // Empties the list at once so rows from the previous filter are not shown while the new
        // one loads.
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();

        // A new filter always restarts from the first page.
        page = 1;
        switch (checkedId) {
            case R.id.rb_non_complete:
                type = Integer.parseInt((String) rb_non_complete.getTag());
                getData();
                break;
            case R.id.rb_completed:
                type = Integer.parseInt((String) rb_completed.getTag());
                getData();
                break;
            case R.id.rb_canceled:
                type = Integer.parseInt((String) rb_canceled.getTag());
                getData();
                break;
            default:
                break;
        }
    }


    @Event(R.id.tv_add)
    private void onAddPlanClicked(View V) {
        if (MyApp.VERSION) {
            ((MainActivity) getActivity()).getNewVersion();
            return;
        }

        if (PreferencesHelper.getString(getContext(),
                "member_id").equals("")) { // 判断用户是否已登录

            ToastUtils.info(getContext(),
                    getResString(R.string.please_login_first));
            // After the toast, sends the user to the login screen and stops here.
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }

        // AddRepayPlanActivity opens only when the isCreditCard flag is set and
        // CreditUtils.isActive passes; otherwise CreditUtils.checkCredit takes over. Because
        // startActivityForResult is called on getActivity(), the result with request code 0 goes
        // to the host activity, not to this fragment.
        if (PreferencesHelper.getBoolean(getContext(), "isCreditCard")
                && CreditUtils.isActive(getContext())) {
            getActivity().startActivityForResult(new Intent(getActivity(),
                    AddRepayPlanActivity.class), 0);
        } else {
            CreditUtils.checkCredit(getActivity());
        }
    }

    @Override
    public void onUpdateData() {
        LoadingDialog.open(getActivity());
        // setChecked on a button that is already checked fires no change event, so that case loads
        // directly. Otherwise checking it runs onStatusChange, which resets page and type and then
        // loads.
        if (rb_non_complete.isChecked()) {
            page = 1;
            type = Integer.parseInt((String) rb_non_complete.getTag());
            getData();
        } else {
            rb_non_complete.setChecked(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads each time the fragment becomes visible again.
        if (!hidden) {
            onUpdateData();
        }
    }

    private void getData() {
        // Without a stored member_id, this ends any pull animation, empties the list and closes
        // the loading dialog instead of calling the server.
        if (PreferencesHelper.getString(getContext(), "member_id")
                .equals("")) { // 判断用户是否已登录

            lv_repay_plan.onRefreshComplete();
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            LoadingDialog.close();
            return;
        }

        JsonCreator creator = new JsonCreator(UrlContant.repay_plan);
        creator.put("member_id",
                PreferencesHelper.getString(getContext(), "member_id"));
        creator.put("page_no", page);
        creator.put("type", type);
        // The list, the adapter and the current page go to LoadableCallback. Page is passed by
        // value, so a later change to the field does not alter what this request's callback was
        // given.
        HttpRequester.post(getContext(), creator, false, false,
                RepayPlan.class, new HttpRequester.LoadableCallback(lv_repay_plan, mAdapter,
                        page)
        );
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requests the next page: with page 1 shown, a pull-up sets page to 2 and fetches it.
        page++;
        getData();
    }
}
