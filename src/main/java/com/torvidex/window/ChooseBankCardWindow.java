/*
 * show() posts the stored member_id to the bank card list URL. On success it builds an AlertDialog
 * of labels. Each label is the bank name with the last four digits of the card number. Choosing an
 * item passes that card's id, bank name, last four digits and bank picture to the listener. A
 * failed request shows nothing.
 */
package com.torvidex.window;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.torvidex.bean.CardList;
import com.torvidex.config.UrlContant;
import com.torvidex.http.HttpRequester;
import com.torvidex.http.JsonCreator;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.zhidaipay.R;

import java.util.List;

/**
 * Lists the member's bound cards (/app/bankcardkft/list) as "bank name(last four digits)"; the card chosen goes
 * to the listener.
 */
public class ChooseBankCardWindow {

    public interface OnBankChooseListener {
        /** The card's id, its bank's name, the last four digits of its number and its bank logo's path. */
        void onBankChoose(String cardId, String bankName, String cardNumber, String icon);
    }

    private final Activity activity;
    private OnBankChooseListener listener;

    public ChooseBankCardWindow(Activity activity) {
        this.activity = activity;
    }

    public void setOnBankChooseListener(OnBankChooseListener listener) {
        this.listener = listener;
    }

    /** Loads the member's cards and shows them. */
    public void show() {
        // The member id is read from the preferences store under "member_id" each time show()
        // runs.
        JsonCreator creator = new JsonCreator(UrlContant.bankcard_list);
        creator.put("member_id", PreferencesHelper.getString(activity, "member_id"));
        HttpRequester.post(activity, creator, true, false, CardList.class, new HttpRequester.HttpCallback<List<CardList>>() {
            @Override
            public void onSuccess(List<CardList> cards) {
                show(cards);
            }

            // Left empty: a failed request shows no dialog and no message.
            @Override
            public void onFailure(int code) {
            }
        });
    }

    private void show(final List<CardList> cards) {
        // The response can arrive after the activity has started finishing, and a dialog shown on
        // a finishing activity can fail, so the list is dropped.
        if (activity.isFinishing()) {
            return;
        }
        String[] items = new String[cards.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = cards.get(i).getBankName() + "(" + tail(cards.get(i).getCardno()) + ")";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // With no cards, the dialog shows a message in place of an empty list.
        if (cards.isEmpty()) {
            builder.setMessage(R.string.no_bank_card);
        }
        builder
                .setTitle(R.string.choose_bank_card)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // which indexes items, which was built in the same order as cards, so it
                        // names the same card.
                        CardList card = cards.get(which);
                        if (listener != null) {
                            listener.onBankChoose(card.getId(), card.getBankName(), tail(card.getCardno()), card.getBankPicture());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private static String tail(String cardNo) {
        // Math.max keeps a number shorter than four characters whole: "...1234" gives "1234",
        // while "12" gives "12".
        return cardNo.substring(Math.max(0, cardNo.length() - 4));
    }
}
