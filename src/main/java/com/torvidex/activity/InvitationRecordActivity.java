/*
 * Shows a paged list of people invited by the current user, loaded from the member referral
 * endpoint or, after toggling, from the agent endpoint. The toggle button appears only when the
 * stored isAgent preference is true. Each tap flips the isAgent field, resets page to 1 and
 * reloads. Pull-down resets page to 1 and pull-up increments it. getData uses page both as the
 * page_no parameter and to decide whether to clear the adapter before appending the new rows.
 */
package com.torvidex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.adaper.InvitationAdapter;
import com.torvidex.base.TitleActivity;
import com.torvidex.config.UrlContant;
import com.torvidex.bean.AuthBean;
import com.torvidex.bean.ReferralBean;
import com.torvidex.config.LogUtil;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.view.LoadingDialog;
import com.torvidex.zhidaipay.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class InvitationRecordActivity extends TitleActivity implements PullToRefreshBase.OnRefreshListener2 {

    @ViewInject(R.id.Invitation_imageview)
    private ImageView Invitation_imageview;
    @ViewInject(R.id.Invitation_textview)
    private TextView Invitation_textview;// 当没有数据的时候显示
    @ViewInject(R.id.invitataion_PullToRefreshListView)
    private PullToRefreshListView invitataion_PullToRefreshListView;
    @ViewInject(R.id.ll_msg_invite)
    private LinearLayout ll_msg_invite;
    InvitationAdapter adapter;
    List<AuthBean> list;
    /**
     * One-based page number sent as page_no; page 1 also means the adapter's rows are replaced
     * rather than appended to.
     */
    int page = 1;

    /**
     * Selects which list is shown, not whether the user is an agent; it starts false, so the
     * member list loads first even for agents.
     */
    boolean isAgent = false;
    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        if (PreferencesHelper.getBoolean(this, "isAgent")) {
            showRightHeadView();
            setRightHeadText(getResString(R.string.agent));
            ll_msg_invite.setVisibility(View.VISIBLE);
        }
        list = new ArrayList<>();
        adapter = new InvitationAdapter(this);
        invitataion_PullToRefreshListView.setAdapter(adapter);
        invitataion_PullToRefreshListView.setOnRefreshListener(this);
        getData();
    }

    @Override
    protected void onTopRightClicked() {
        LoadingDialog.open(this);
        page = 1;
        // Resetting page before flipping the mode makes the following getData clear the adapter,
        // so rows from the other list are not mixed in.
        isAgent = !isAgent;
        if (isAgent) {
            setRightHeadText(getResString(R.string.member));
            setActivityTitle(getResString(R.string.invitation_record_agent));
        } else {
            setRightHeadText(getResString(R.string.agent));
            setActivityTitle(getResString(R.string.invitation_record_member));
        }
        getData();
    }

    @Override
    protected String onInitTitle() {
        return getString(R.string.invitation_record_member);
    }



    /**
     * The empty image and text depend on the rows the list holds.
     */
    private void showData(List list) {
        // The caller passes the adapter's full data list, not just the latest page, so an empty
        // later page does not hide rows already shown.
        if (list.size() != 0) {
            LogUtil.i("msg", "showData");
            invitataion_PullToRefreshListView.setVisibility(View.VISIBLE);
            Invitation_textview.setVisibility(View.GONE);
            Invitation_imageview.setVisibility(View.GONE);
        } else {
            LogUtil.i("msg", "nonono___showData");
            invitataion_PullToRefreshListView.setVisibility(View.GONE);
            Invitation_textview.setVisibility(View.VISIBLE);
            Invitation_imageview.setVisibility(View.VISIBLE);
        }
    }

    private void getData() {
        JsonCreator creator;
        if (!isAgent) {
            creator = new JsonCreator(UrlContant.referral_list);
            creator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        } else {
            creator = new JsonCreator(UrlContant.agent_referral_list);
            creator.put("agent_id", PreferencesHelper.getString(this, "agent_id"));
        }
        creator.put("page_no", page);

        HttpRequester.post(this, creator, true, false, ReferralBean.class, new HttpRequester.HttpCallback<List<ReferralBean>>() {

            @Override
            public void onSuccess(List<ReferralBean> result) {
                // Example: after two pull-ups page is 3, so the results for page_no 3 are appended
                // to pages 1 and 2; a pull-down then sets page to 1, and the list is rebuilt from
                // that page alone.
                if (page == 1) {
                    adapter.clear();
                }
                adapter.add(result);
                showData(adapter.getDataList());
                adapter.notifyDataSetChanged();
                // Ends the pull-to-refresh animation on both success and failure, so the list can
                // be pulled again.
                invitataion_PullToRefreshListView.onRefreshComplete();

            }

            @Override
            public void onFailure(int status) {
                invitataion_PullToRefreshListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        page = 1;
        getData();
    }


    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        page++;
        getData();
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_invitation_record;
    }


}
