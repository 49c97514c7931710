/*
 * Lists only the cards whose type is "1", mirroring CreditCardFragment. setList() filters the full
 * list it is given into this page's adapter.
 */
package com.torvidex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;

import com.torvidex.adaper.CardListAdapter;
import com.torvidex.bean.CardList;
import com.torvidex.zhidaipay.R;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_bank_card_listview)
public class DepositCardFragment extends BaseFragment {
    /**
     * Page index; the credit card page uses 1.
     */
    public static final int POSITION = 0;
    @ViewInject(R.id.bank_card_listview)
    private ListView bank_card_listview;

    CardListAdapter adapter;

    @Override
    protected void onInitData(@Nullable Bundle savedInstanceState) {
        adapter = new CardListAdapter(getActivity());
        bank_card_listview.setAdapter(adapter);
    }

    public void setList(List<CardList> Card_list) {
        adapter.clear();
        for (int i = 0; i < Card_list.size(); i++) {
            // Exact string match: a card is shown only if its type is "1", and every other type
            // goes to the credit card page.
            if (Card_list.get(i).getCardType().equals("1")) {
                adapter.add(Card_list.get(i));
            }
        }
        adapter.notifyDataSetChanged();
    }


}
