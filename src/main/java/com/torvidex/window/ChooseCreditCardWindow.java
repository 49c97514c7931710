/*
 * Builds a focusable PopupWindow around a ListView once, in the constructor. show() posts the
 * stored member_id to the credit card list URL. On success it refills both the adapter's labels
 * and the parallel cards list, then opens the popup at the bottom of the screen. A tap closes the
 * popup and passes the matching CardList to the listener. A failed request opens nothing.
 */
package com.torvidex.window;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torvidex.bean.CardList;
import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.zhidaipay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择信用卡：弹出前从服务器取回会员的信用卡，点选一张后关闭并交给监听者。
 */
public class ChooseCreditCardWindow implements AdapterView.OnItemClickListener {

    public interface OnBankChooseListener {
        void onBankChoose(CardList bankCard);
    }

    private final Activity activity;
    private final PopupWindow window;
    private final ArrayAdapter<String> adapter;
    /**
     * Kept in the same order as the adapter's rows, so a list position picks the matching card in
     * onItemClick.
     */
    private final List<CardList> cards = new ArrayList<>();
    private OnBankChooseListener listener;

    public ChooseCreditCardWindow(Activity activity) {
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.window_choose_credit_card, null);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        ListView list = (ListView) view.findViewById(R.id.lv_credit_card);
        list.setAdapter(adapter);
        // The no-card text replaces the list when the adapter is empty.
        list.setEmptyView(view.findViewById(R.id.tv_no_credit_card));
        list.setOnItemClickListener(this);
        // The popup is focusable, so it takes key input, including back, while it is open.
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set; older platform versions need one for the popup to close on
        // a touch outside it.
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setOnBankChooseListener(OnBankChooseListener listener) {
        this.listener = listener;
    }

    public void show() {
        JsonCreator creator = new JsonCreator(UrlContant.credit_card_list);
        creator.put("member_id", PreferencesHelper.getString(activity, "member_id"));
        HttpRequester.post(activity, creator, true, false, CardList.class, new HttpRequester.HttpCallback<List<CardList>>() {
            @Override
            public void onSuccess(List<CardList> data) {
                // Both lists are cleared before refilling, so calling show() again replaces the
                // cards and does not add them twice.
                cards.clear();
                cards.addAll(data);
                adapter.clear();
                for (CardList card : data) {
                    String cardNo = card.getCardno();
                    // Each row reads as the bank name, the label string, then the last four digits
                    // in brackets, e.g. a number ending 5678 shows "5678".
                    adapter.add(card.getBankName() + "(" + activity.getString(R.string.card_number_four_behind2)
                            + cardNo.substring(cardNo.length() - 4) + ")");
                }
                // The popup opens only after a successful response, anchored to the bottom of the
                // activity's decor view.
                window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }

            @Override
            public void onFailure(int code) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup closes before the listener runs.
        window.dismiss();
        if (listener != null) {
            listener.onBankChoose(cards.get(position));
        }
    }
}
