/*
 * Shows the user's saved cards on a two-page pager, with deposit cards on page 0 and credit cards
 * on page 1, and the page is chosen by the "type" extra. Both fragments receive the full list from
 * one bankcard_list request. The add button opens the bind screen for the current type. The list
 * is requested again whenever a child screen returns BankCardInfoActivity.SUCCESS_SAVE.
 */
package com.torvidex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;

import com.torvidex.config.UrlContant;
import com.torvidex.adaper.LoginPagerAdapter;
import com.torvidex.base.TitleActivity;
import com.torvidex.bean.CardList;
import com.torvidex.fragment.CreditCardFragment;
import com.torvidex.fragment.DepositCardFragment;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.view.NoScrollViewpager;
import com.torvidex.zhidaipay.R;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class BankCardListActivity extends TitleActivity {

    @Override
    protected String onInitTitle() {
        // position is stored here and reused by initCardList to select the page and by onClick to
        // pick the bind screen; a missing extra defaults to deposit.
        position = getIntent().getIntExtra("type", TYPE_DEPOSIT);
        if (position == TYPE_DEPOSIT) {
            card_list_button_add_bank_card.setText(R.string.add_deposit_card);
            return getResString(R.string.deposit_card_list);
        } else if (position == TYPE_CREDIT) {
            card_list_button_add_bank_card.setText(R.string.add_credit_card);
            return getResString(R.string.credit_card_list);
        }
        // A type other than 0 or 1 gets the generic title and leaves the button text unchanged;
        // onClick then treats it as credit.
        return getResources().getString(R.string.Card_list);
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_card_list;
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        deposit_cardfragment = new DepositCardFragment();
        credit_cardfragment = new CreditCardFragment();
        initCardList();
        getCardList();
    }

    @Event(R.id.card_list_button_add_bank_card)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.card_list_button_add_bank_card:
                if (position == TYPE_DEPOSIT) {
                    Intent jump_to_add_bank_card = new Intent(BankCardListActivity.this,
                            BindDepositCardActivity.class);
                    startActivityForResult(jump_to_add_bank_card, 1);
                } else {
                    Intent jump_to_add_bank_card = new Intent(BankCardListActivity.this,
                            BindCreditCardActivity.class);
                    // card_type is position plus one, so TYPE_CREDIT (1) sends "2".
                    jump_to_add_bank_card.putExtra("card_type", "" + (position + 1));
                    jump_to_add_bank_card.putExtra("hidden_select", true);
                    startActivityForResult(jump_to_add_bank_card, 1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any child screen finishing with SUCCESS_SAVE (23)
        // triggers a reload.
        if (resultCode == BankCardInfoActivity.SUCCESS_SAVE) {
            getCardList();
        }
    }

    private void getCardList() {
        JsonCreator creator = new JsonCreator(UrlContant.bankcard_list);
        creator.put("member_id", PreferencesHelper.getString(this, "member_id"));
        HttpRequester.post(this, creator, true, false, CardList.class, new HttpRequester.HttpCallback<List<CardList>>() {
            @Override
            public void onSuccess(List<CardList> list) {
                // Both fragments get the same unfiltered list; notifyDataSetChanged then refreshes
                // the pager.
                deposit_cardfragment.setList(list);
                credit_cardfragment.setList(list);
                mAdapter.notifyDataSetChanged();
            }

            // A failed request leaves the previously shown list in place.
            @Override
            public void onFailure(int code) {

            }
        });
    }

    private void initCardList() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        mAdapter = new LoginPagerAdapter(fragmentManager);
        // The add order must match TYPE_DEPOSIT = 0 and TYPE_CREDIT = 1, since
        // setCurrentItem(position) uses the type as the page index.
        mAdapter.add(deposit_cardfragment);
        mAdapter.add(credit_cardfragment);
        card_list_vp_pager.setAdapter(mAdapter);
        card_list_vp_pager.setCurrentItem(position);
        card_list_vp_pager.setNoScroll(true);
    }

    @ViewInject(R.id.card_list_vp_pager)
    private NoScrollViewpager card_list_vp_pager;
    @ViewInject(R.id.card_list_button_add_bank_card)
    private Button card_list_button_add_bank_card;
    LoginPagerAdapter mAdapter;
    DepositCardFragment deposit_cardfragment;
    CreditCardFragment credit_cardfragment;
    public static final int TYPE_DEPOSIT = 0;
    public static final int TYPE_CREDIT = 1;
    int position;
}
