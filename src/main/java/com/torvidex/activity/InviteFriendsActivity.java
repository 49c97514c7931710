/*
 * Lists the current agent's invitation codes page by page and offers a buy button that opens
 * PayBuyActivity to buy more codes. Pull gestures set page before calling getCodes. The loaded
 * rows go into mAdapter through HttpRequester.LoadableCallback, which receives the list view, the
 * adapter and the page of that request.
 */
package com.torvidex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.config.UrlContant;
import com.torvidex.activity.pay.PayBuyActivity;
import com.torvidex.adaper.InviteFriendsAdapter;
import com.torvidex.base.TitleActivity;
import com.torvidex.bean.InviteFriends;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ViewUtils;
import com.torvidex.view.LoadingDialog;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ViewInject;

public class InviteFriendsActivity extends TitleActivity implements PullToRefreshBase.OnRefreshListener2 {
    @ViewInject(R.id.lv_invite_code)
    private PullToRefreshListView lv_invite_code;
    private int page = 1;

    private InviteFriendsAdapter mAdapter;

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_invite_friends;
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        mAdapter = new InviteFriendsAdapter(this);
        lv_invite_code.setOnRefreshListener(this);
        lv_invite_code.setAdapter(mAdapter);
        // The empty view takes the list's place while the adapter has no rows.
        lv_invite_code.setEmptyView(ViewUtils.getEmptyView(this));

        showRightHeadView();
        setRightHeadText(getResString(R.string.buy));

        LoadingDialog.open(this);
        getCodes();
    }

    private void getCodes() {
        JsonCreator creator = new JsonCreator(UrlContant.my_invite_code);
        creator.put("agent_id", PreferencesHelper.getString(this, "agent_id"));
        creator.put("page_no", page);
        // page is read when the callback is created, so each request's callback keeps the page
        // number it asked for even if a later pull changes the field.
        HttpRequester.post(this, creator, true, false, InviteFriends.class,
                new HttpRequester.LoadableCallback(lv_invite_code, mAdapter, page));
    }

    @Override
    protected String onInitTitle() {
        return getResString(R.string.my_invite_code);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        page = 1;
        getCodes();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        page++;
        getCodes();
    }

    @Override
    protected void onTopRightClicked() {
        Intent intent = new Intent(this, PayBuyActivity.class);
        // The extras describe a one-unit purchase of type buy_code; amount and quantity are passed
        // as strings, with amount set to 0.00.
        intent.putExtra("type", "buy_code");
        intent.putExtra("goods_name", getResString(R.string.buy_code));
        intent.putExtra("amount", "0.00");
        intent.putExtra("quantity", "1");
        startActivity(intent);
    }
}
