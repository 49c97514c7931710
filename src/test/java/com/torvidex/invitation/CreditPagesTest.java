/*
 * Robolectric tests of credit and outside pages. They check that a bank row either opens an H5
 * page, carrying the bank's title and URL as extras, or toasts that it is not open yet. They also
 * check the card list of one bank picked by an "id" extra, the WeChat repay screen echoing the
 * amount extra, and a web screen loading the exact URL it is handed.
 */
package com.torvidex.invitation;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torvidex.TestBackend;
import com.torvidex.activity.CreditBankActivity;
import com.torvidex.activity.CreditCardActivity;
import com.torvidex.activity.H5UrlPageActivity;
import com.torvidex.activity.RegisterMultipleActivity;
import com.torvidex.activity.pay.WechatActivity;
import com.torvidex.zhidaipay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreditPagesTest {

    @Test
    public void aBankOpensItsPageOrSaysItIsNotOpenYet() {
        CreditBankActivity banks = Robolectric.buildActivity(CreditBankActivity.class).setup().get();
        ListView list = banks.findViewById(R.id.lv_bank_list);
        // Position 0 is expected to open the bank's page in H5UrlPageActivity rather than show a
        // toast.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(banks).getNextStartedActivity();
        assertEquals(H5UrlPageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("交通银行", opened.getStringExtra("title"));
        // Only the host prefix of the URL is checked, not its full path.
        assertTrue(opened.getStringExtra("url").startsWith("https://creditcardapp.bankcomm.com/"));

        list.performItemClick(null, 4, 0); // 兴业银行 has no page
        // The toast replaces any started activity for a bank without a page.
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsTheCardsOfABank() {
        // The "id" extra chooses the bank whose cards are loaded; two rows are awaited, and row 1
        // is checked by its name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreditCardActivity.class).putExtra("id", "301290000007");
        CreditCardActivity cards = Robolectric.buildActivity(CreditCardActivity.class, intent).setup().get();
        ListView list = cards.findViewById(R.id.lv_credit_card_list);
        TestBackend.await(() -> Lists.count(list) == 2);
        assertEquals("交通银行Y-POWER卡", Lists.text(list, 1, R.id.tv_bank_name));
    }

    @Test
    public void outsidePagesShowTheirContent() {
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), WechatActivity.class).putExtra("amount", "120.00");
        WechatActivity wechat = Robolectric.buildActivity(WechatActivity.class, pay).setup().get();
        // The amount extra is shown as given, behind a ￥ sign.
        assertEquals("￥120.00", ((TextView) wechat.findViewById(R.id.id_repay_money)).getText().toString());

        // The page lives on the test backend's host, so the WebView load can be compared with the
        // exact string.
        String page = TestBackend.backend().host() + "/repayapp/wap/invite/quick";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RegisterMultipleActivity.class).putExtra("url", page);
        RegisterMultipleActivity multiple = Robolectric.buildActivity(RegisterMultipleActivity.class, open).setup().get();
        assertEquals(page, shadowOf(multiple.getWebView()).getLastLoadedUrl());
        assertEquals("业务开通", ((TextView) multiple.findViewById(R.id.tv_activity_title)).getText().toString());
    }
}
