/*
 * Lists the credit cards offered by one bank, whose id comes from the "id" extra. It posts that id
 * to the credit list endpoint and appends the parsed cards to the adapter.
 */
package com.torvidex.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvidex.adaper.CreditCardAdapter;
import com.torvidex.base.TitleActivity;
import com.torvidex.config.UrlContant;
import com.torvidex.bean.CreditCard;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.ToastUtils;
import com.torvidex.zhidaipay.R;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class CreditCardActivity extends TitleActivity {

    @ViewInject(R.id.lv_credit_card_list)
    private ListView lv_credit_card_list;
    private CreditCardAdapter mAdapter;

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_credit_card;
    }

    @Override
    protected String onInitTitle() {
        return getResString(R.string.choose_credit_card);
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        String bankId = getIntent().getStringExtra("id");
        // With an empty id the method returns before the adapter is attached and before any
        // request is sent, so the list stays empty.
        if (bankId.equals("")) {
            ToastUtils.warning(this, "参数异常");
            return;
        }
        mAdapter = new CreditCardAdapter(this);
        lv_credit_card_list.setAdapter(mAdapter);

        JsonCreator creator = new JsonCreator(UrlContant.apply_credit_list);
        creator.put("bank_id", bankId);
        // The CreditCard class argument tells the requester which element type to build, so the
        // callback receives a List of CreditCard.
        HttpRequester.post(this, creator, true, false, CreditCard.class,new HttpRequester.HttpCallback<List<CreditCard>>() {
            @Override
            public void onSuccess(List<CreditCard> s) {
                // The new items are appended, and the list only redraws after
                // notifyDataSetChanged.
                mAdapter.add(s);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.lv_credit_card_list)
    private void onCreditCardItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
