/*
 * Shows a fixed list of banks for credit card applications and opens the chosen bank's application
 * page in an in-app web view. The table below is loaded into the adapter once, in
 * onInitContentData. A click reads the row back from the adapter by position. A row without a page
 * is refused with a toast.
 */
package com.torvidex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvidex.adaper.CreditBankAdapter;
import com.torvidex.base.TitleActivity;
import com.torvidex.bean.CreditBank;
import com.torvidex.utils.ToastUtils;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 信用卡办理
 */
public class CreditBankActivity extends TitleActivity {
    @ViewInject(R.id.lv_bank_list)
    private ListView lv_bank_list;
    private CreditBankAdapter mBankAdapter;
    /**
     * Each row holds four values in the order the CreditBank constructor takes them: bank name,
     * bank code, application page, and a fourth field that is empty in every row. A row with an
     * empty page value still appears in the list but cannot be opened.
     */
    private String[][] data = new String[][]{
            {"交通银行", "301290000007", "https://creditcardapp.bankcomm.com/applynew/front/apply/track/record.html?trackCode=A0428102250686", ""},
            {"浦发银行", "310290000013", "https://ecentre.spdbccc.com.cn/creditcard/indexActivity.htm?data=I2751161&itemcode=tjxs00022", ""},
            {"光大银行", "303100000006", "https://xyk.cebbank.com/cebmms/apply/ps/card-list.htm?pro_code=FHTG067633SA0715HEZZ", ""},
            {"中信银行", "302100011000", "https://creditcard.ecitic.com/h5/shenqing/?sid=SJUAISAASP", ""},
            {"兴业银行", "309391000011", "", ""},
            {"平安银行", "307584007998", "https://c.pingan.com/ca/index?sign=48369f95d54ff4ad401788428d629bc5&versionNo=R10310&scc=950000698&channel=WX&onlineSQFlag=N&isDisplayRecommend=N&isDisplaySales=N&ccp=1a2a3a4a5a7a8a9a10a11a12a13a15a16a20a21a30", ""},
            {"上海银行", "325290000012", "https://mbank.bankofshanghai.com/Latte/#/CreditHot?YLLink=430224", ""},
            {"招商银行", "308584000013", "http://xyk.cmbchina.com/Latte/card/cardList?WT.mc_id=N3700MM2064G684700YL", ""}
    };


    @Override
    protected int onContentViewCreated() {
        return R.layout.activity_credit_bank;
    }

    @Override
    protected String onInitTitle() {
        return getResString(R.string.apply_credit_card);
    }

    @Override
    protected void onInitContentData(@Nullable Bundle savedInstanceState) {
        mBankAdapter = new CreditBankAdapter(this);
        lv_bank_list.setAdapter(mBankAdapter);
        // Rows keep the table order, so a list position maps straight to a table row.
        for (String[] s : data) {
            mBankAdapter.add(new CreditBank(s[0], s[1], s[2], s[3]));
        }
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.lv_bank_list)
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String url = mBankAdapter.get(position).getUrl();
        // Catches both a null and an empty page, so such rows give the "not yet open" toast
        // instead of loading a blank page.
        if (url == null || url.equals("")) {
            ToastUtils.info(this, "暂未开放");
            return;
        }
        Intent intent = new Intent(this, H5UrlPageActivity.class);
        intent.putExtra("url", url);
        // The bank name becomes the page title.
        intent.putExtra("title", mBankAdapter.get(position).getBankName());
        startActivity(intent);
    }
}
