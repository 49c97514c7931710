/*
 * Lists the supported banks passed in as a parcelable list extra. When opened in choose mode, it
 * also lets the user filter them by name and returns the tapped bank to the caller as a result.
 * Filtering rebuilds the adapter's contents from either the full list or the currently shown
 * subset, depending on how the new query relates to the previous one kept in temp.
 */
package com.torvidex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torvidex.adaper.SupportBankAdapter;
import com.torvidex.base.TitleActivity;
import com.torvidex.bean.SupportBank;
import com.torvidex.zhidaipay.R;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

/**
 * 支持的银行列表
 */
public class SupportBankActivity extends TitleActivity {
    /**
     * IS_CHOOSE is read from the launching intent; BANK names the extra that holds the chosen bank
     * in the result.
     */
    public static final String IS_CHOOSE = "is_choose";
    public static final String BANK = "bank";
    @ViewInject(R.id.ll_search)
    private LinearLayout ll_search;
    @ViewInject(R.id.lv_support_bank)
    private ListView lv_support_bank;
    @ViewInject(R.id.et_search_content)
    private EditText et_search_content;
    private SupportBankAdapter adapter;
    private ArrayList<SupportBank> mBankCardLists; //所有银行
    private ArrayList<SupportBank> mTempBankCardLists;
    private boolean isChoose;
    /**
     * Previous query; starting empty means the first query always contains it, because
     * contains("") is true.
     */
    private String temp = "";

    @Override
    protected String onInitTitle() {
        return getResString(R.string.Support_for_the_bank);
    }

    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_support_bank;
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        initFunction();
        mBankCardLists = getIntent().getParcelableArrayListExtra("data");
        adapter = new SupportBankAdapter(this);
        adapter.add(mBankCardLists);
        lv_support_bank.setAdapter(adapter);
    }

    private void initFunction() {
        // Without the extra, choose mode is off: the search bar keeps its layout visibility and no
        // row click listener is set.
        isChoose = getIntent().getBooleanExtra(IS_CHOOSE, false);
        if (isChoose) {
            ll_search.setVisibility(View.VISIBLE);
            //搜索框
            et_search_content.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filters on every text change, deletions included.
                    String searchStr = s.toString();
                    sizerBanks(searchStr);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            //列表
            lv_support_bank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The chosen bank goes back under BANK with RESULT_OK, then the screen closes.
                    Intent i = new Intent();
                    i.putExtra(BANK, adapter.get(position));
                    setResult(RESULT_OK, i);
                    finish();
                }
            });
        }
    }

    /**
     * 对银行列表进行筛选
     *
     * @param searchStr 查询的字符串
     */
    private void sizerBanks(String searchStr) {
        // A query that does not hold the last one may match banks not shown, so filtering restarts
        // from the full list.
        if (!searchStr.contains(temp)) {
            mTempBankCardLists = mBankCardLists;
        } else {
            // A query that holds the last one can only narrow the match, so it filters what is already
            // shown. The list is copied first because adapter.clear() below empties it. If nothing
            // is shown, filtering falls back to the full list.
            mTempBankCardLists = adapter.getCount() > 0 ? (ArrayList<SupportBank>) ((ArrayList<SupportBank>) adapter.getDataList()).clone() : mBankCardLists;

        }
        // Example: typing "AB" after "A" checks only the banks shown for "A"; deleting back to "A"
        // fails the contains test, so the full list is checked again.
        adapter.clear();
        for (SupportBank card : mTempBankCardLists) {
            // Case-sensitive substring match on the bank name; an empty query matches every bank.
            if (card.getBankname().contains(searchStr)) {
                adapter.add(card);
            }
        }
        adapter.notifyDataSetChanged();
        // Kept so the next change can be compared with this query.
        this.temp = searchStr;
    }

}
