/*
 * Shows a paged list of the member's transactions, filterable by transaction type and by bank
 * card. onInitContentData reads the member id from preferences, connects the pull-to-refresh list
 * to the adapter and starts the first queryRecord. Every later load also goes through queryRecord,
 * which builds its request from the shared fields page, type and cardId. The two popup menus and
 * the pull gestures only change those fields and then call queryRecord again. The type menu comes
 * from a menu resource; the bank menu is built from a card-list request the first time the bank
 * filter is tapped.
 */
package com.torvidex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.config.UrlContant;
import com.torvidex.adaper.DealDetailsAdapter;
import com.torvidex.base.TitleActivity;
import com.torvidex.bean.CardList;
import com.torvidex.bean.DealDetails;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ViewUtils;
import com.torvidex.view.LoadingDialog;
import com.torvidex.zhidaipay.R;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 交易明细
 */

public class DealDetailsActivity extends TitleActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    @ViewInject(R.id.ptr_deal_details)
    private PullToRefreshListView ptr_deal_details;

    @ViewInject(R.id.tv_type)
    private TextView tv_type;
    @ViewInject(R.id.tv_bank)
    private TextView tv_bank;

    private PopupMenu mTypeMenu;
    private PopupMenu mBankMenu;

    private DealDetailsAdapter mAdapter;

    /**
     * 1-based page number sent as page_no. It is reset to 1 whenever a filter changes or the list
     * is pulled down.
     */
    private int page = 1;
    /**
     * An empty string means no filter. Both values are copied from the condensed title of the
     * chosen menu item.
     */
    private String type = "";
    private String cardId = "";
    private String memberId;

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        // Must be read before any request, because both queryRecord and initBankMenu send it as
        // member_id.
        memberId = PreferencesHelper.getString(this, "member_id");

        initTypeMenu();

        mAdapter = new DealDetailsAdapter(this);
        ptr_deal_details.setAdapter(mAdapter);
        ptr_deal_details.setOnRefreshListener(this);
        ptr_deal_details.setEmptyView(ViewUtils.getEmptyView(this));

        // Only the first load and type-menu changes open the loading dialog; pull-to-refresh uses
        // the list's own indicator.
        LoadingDialog.open(this);
        queryRecord();
    }

    private void initTypeMenu() {
        mTypeMenu = new PopupMenu(this, tv_type);
        mTypeMenu.inflate(R.menu.deal_type);
        mTypeMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                tv_type.setText(item.getTitle());
                // A new filter starts again from the first page.
                page = 1;
                // The condensed title carries the filter value, not the label. queryRecord parses
                // a non-empty value with Integer.parseInt, so each item in the type menu resource
                // needs an empty or an integer condensed title.
                type = item.getTitleCondensed().toString();
                LoadingDialog.open(DealDetailsActivity.this);
                queryRecord();
                return true;
            }
        });
    }

    private void initBankMenu() {
        JsonCreator creator = new JsonCreator(UrlContant.bankcard_list);
        creator.put("member_id", memberId);
        HttpRequester.post(this, creator, true, false, CardList.class, new HttpRequester.HttpCallback<List<CardList>>() {
            @Override
            public void onSuccess(List<CardList> result) {
                mBankMenu = new PopupMenu(DealDetailsActivity.this, tv_bank);
                // This first entry has an empty condensed title, which queryRecord treats as no
                // card filter.
                mBankMenu.getMenu().add(R.string.all_bank).setTitleCondensed("");
                for (CardList orderInfo : result) {
                    String cardNo = orderInfo.getCardno();
                    // The label is the bank name plus the last four characters of the card number,
                    // so a card ending in 2222 shows as "BankName(2222)".
                    String card = orderInfo.getBankName() + "(" + cardNo.substring(cardNo.length() - 4, cardNo.length()) + ")";
                    // The card id goes into the condensed title so the click handler below can
                    // read it back into cardId.
                    mBankMenu.getMenu().add(card).setTitleCondensed(orderInfo.getId());
                }
                mBankMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        tv_bank.setText(item.getTitle());
                        page = 1;
                        cardId = item.getTitleCondensed().toString();
                        queryRecord();
                        return true;
                    }
                });
            }

            @Override
            public void onFailure(int errorId) {
            }
        });
    }

    private void queryRecord() {
        JsonCreator creator = new JsonCreator(UrlContant.deal_details);
        creator.put("member_id", memberId);
        creator.put("page_no", page);
        if (!type.equals("")) {
            creator.put("type", Integer.parseInt(type));
        }
        if (!cardId.equals("")) {
            creator.put("card_id", cardId);
        }
        // The callback receives the list view, the adapter and the page number as it was when this
        // request was made.
        HttpRequester.post(this, creator, false, false, DealDetails.class, new HttpRequester.LoadableCallback(ptr_deal_details, mAdapter, page));
    }

    private void showOfflineData() {
        DealDetails details01 = new DealDetails();
        details01.setOrderNo("201712181737");
        details01.setType("升级Vip");
        details01.setAmount("120.00");
        details01.setState("交易成功");
        details01.setInfo("无");
        details01.setCreateDate("2017-12-18 17:37");

        DealDetails details02 = new DealDetails();
        details02.setOrderNo("201712230955");
        details02.setType("升级代理商");
        details02.setAmount("650.00");
        details02.setState("交易成功");
        details02.setInfo("黄金代理商");
        details02.setCreateDate("2017-12-23 09:55");

        mAdapter.add(details01);
        mAdapter.add(details02);
        mAdapter.notifyDataSetChanged();
    }

    @Event({R.id.tv_type, R.id.tv_bank})
    private void onSizerClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_type:
                mTypeMenu.show();
                break;
            case R.id.tv_bank:
                // mBankMenu stays null until the card-list request succeeds, so the first tap only
                // starts that request and builds the menu, and a later tap shows it. If the
                // request fails, the field stays null and the next tap requests the list again.
                if (mBankMenu == null) {
                    initBankMenu();
                } else {
                    mBankMenu.show();
                }
                break;
        }
    }

    @Override
    protected String onInitTitle() {
        return getResString(R.string.deal_details);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reloads the first page with the current filters.
        page = 1;
        queryRecord();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up asks for the next page with the same filters.
        page += 1;
        queryRecord();
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_deal_details;
    }
}
