/*
 * Drives the VIP upgrade, agent and invitation-code purchase screens up to the quick-pay web page,
 * and checks the orders the backend records on the way. Each test seeds a member with payer(),
 * opens a screen with Cards.open and waits with TestBackend.await for data that loads
 * asynchronously. It then clicks and follows the started activity with Cards.next.
 * Cards.payWithCard carries a pay page through the card choice to an XinanActivity, whose WebView
 * URL is parsed for the order's number, card and amount. Orders stay unpaid unless a test calls
 * markPaid itself, and the loading dialog is closed after every test.
 */
package com.torvidex.cards;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.widget.EditText;

import com.torvidex.TestBackend;
import com.torvidex.activity.BecomeAgentActivity;
import com.torvidex.activity.BuyCodeOnlineActivity;
import com.torvidex.activity.UpVipActivity;
import com.torvidex.activity.XinanActivity;
import com.torvidex.activity.code.QrCodeAgentActivity;
import com.torvidex.activity.pay.PayAgentActivity;
import com.torvidex.activity.pay.PayAgentTypeActivity;
import com.torvidex.activity.pay.PayVipActivity;
import com.torvidex.activity.pay.PayBuyActivity;
import com.torvidex.config.UrlContant;
import com.torvidex.stub.Capital;
import com.torvidex.stub.Card;
import com.torvidex.stub.EarningsRoutes;
import com.torvidex.stub.Member;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.zhidaipay.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.torvidex.TestBackend.backend;
import static com.torvidex.TestBackend.dialogMessage;
import static com.torvidex.cards.Cards.next;
import static com.torvidex.cards.Cards.open;
import static com.torvidex.cards.Cards.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Become an agent, upgrade to VIP, buy codes - the payment pages reach the quick-pay page, unpaid. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @After
    public void tearDown() {
        // Runs after each test so that a loading dialog left open by one test does not carry into
        // the next.
        Cards.closeLoading();
    }

    /** A member with a deposit card and a pay password. */
    private static Member payer() {
        Member member = Cards.realNamed();
        // The grade is set on the backend member and mirrored into the "grade" preference below,
        // so both sides start at 1.
        member.grade = 1;
        member.payPassword = "135790";
        // The VIP test expects this deposit card's number as the quick-pay URL's bankCardNo.
        member.addCard(new Card(Card.DEPOSIT, "中国银行", "6216610000009876", member.mobile));
        // Marks the pay password as set locally, to match the payPassword given to the member.
        PreferencesHelper.putBoolean(RuntimeEnvironment.getApplication(), "isPayPassword", true);
        PreferencesHelper.putInt(RuntimeEnvironment.getApplication(), "grade", 1);
        return member;
    }

    @Test
    public void vipUpgradeReachesTheQuickPayPageAndStaysUnpaid() {
        Member member = payer();
        final UpVipActivity up = open(UpVipActivity.class);
        // The price text and the private isGetBillData flag, read by reflection, show that the
        // screen's loads have finished; the click comes only after both waits.
        TestBackend.await(() -> "199.00".equals(text(up, R.id.tv_real_price_vip)));
        TestBackend.await(() -> Boolean.TRUE.equals(org.robolectric.util.ReflectionHelpers.getField(up, "isGetBillData")));
        up.findViewById(R.id.btn_update).performClick();
        PayVipActivity pay = next(up, PayVipActivity.class);
        assertEquals("199.00", text(pay, R.id.pay_amount_tv));

        // After the card is chosen via choose_card_rl, exactly one order must exist, of kind vip
        // and unpaid.
        XinanActivity quickPay = Cards.payWithCard(pay, R.id.choose_card_rl);
        List<EarningsRoutes.Order> orders = Cards.earnings().orders(member);
        assertEquals(1, orders.size());
        EarningsRoutes.Order order = orders.get(0);
        assertEquals("vip", order.kind);
        assertFalse(order.paid);
        // The order number must appear both in the path and in BillNo. Amount is the whole number
        // 199, while the pay page showed 199.00.
        Uri page = Uri.parse(shadowOf(quickPay.mWebView).getLastLoadedUrl());
        assertTrue(page.toString().startsWith(UrlContant.head + "/quickPay/" + order.orderNo + "?"));
        assertEquals(order.orderNo, page.getQueryParameter("BillNo"));
        assertEquals("6216610000009876", page.getQueryParameter("bankCardNo"));
        assertEquals("199", page.getQueryParameter("Amount"));

        // only the test's own call pays it: then the upgrade goes through and the auth state says so
        Cards.earnings().markPaid(order.orderNo);
        // With the order paid, submitting on VipPayActivity finishes the screen, marks the member
        // as applying for VIP and makes the first capital entry of type VIP.
        final com.torvidex.activity.VipPayActivity submit = open(com.torvidex.activity.VipPayActivity.class);
        submit.findViewById(R.id.btn_submit_apply).performClick();
        TestBackend.await(submit::isFinishing);
        assertTrue(member.applyingVip);
        assertEquals(Capital.VIP, member.capital.get(0).type);
        // LaunchActivity reads the auth state back and stores isApplyingVip in preferences, which
        // the await polls for.
        final com.torvidex.activity.LaunchActivity launch = open(com.torvidex.activity.LaunchActivity.class);
        TestBackend.await(() -> PreferencesHelper.getBoolean(launch, "isApplyingVip"));
    }

    @Test
    public void anOpenPlanBlocksTheVipUpgrade() throws Exception {
        Member member = payer();
        // A credit card on channel 2 with a signed repayment plan gives the member an unfinished
        // plan.
        Card card = member.addCard(new Card(Card.CREDIT, "招商银行", "6225880000001234", member.mobile));
        card.channels.add("2");
        // The plan starts one day from now and runs one day; 24L * 3600 * 1000 = 86,400,000 ms,
        // computed in long.
        long start = System.currentTimeMillis() + 24L * 3600 * 1000;
        backend().repay.build(member, card.id, start, start + 24L * 3600 * 1000, "2000", "5000", 1, "2").signed = true;
        final UpVipActivity up = open(UpVipActivity.class);
        // The bill and VIP data must both be loaded, so the open plan is known before the button
        // is pressed.
        TestBackend.await(() -> Boolean.TRUE.equals(org.robolectric.util.ReflectionHelpers.getField(up, "isGetBillData"))
                && Boolean.TRUE.equals(org.robolectric.util.ReflectionHelpers.getField(up, "isGetVipData")));
        up.findViewById(R.id.btn_update).performClick();
        // The blocking dialog's message is checked, and no pay activity was started.
        assertEquals("您目前还存在未完成还款计划账单，暂时无法申请VIP", dialogMessage());
        assertNull(shadowOf(up).getNextStartedActivity());
    }

    @Test
    public void agentAndCodePurchasesReachTheirPayPages() {
        Member member = payer();
        final BecomeAgentActivity agent = open(BecomeAgentActivity.class);
        // The gold price shows as 1000.00 once loaded. The apply button then starts
        // PayAgentTypeActivity for a result, with agent_type 1.
        TestBackend.await(() -> "1000.00".equals(text(agent, R.id.tv_real_price_gold)));
        agent.findViewById(R.id.gold_apply_button).performClick();
        Intent pay = shadowOf(agent).getNextStartedActivityForResult().intent;
        assertEquals(PayAgentTypeActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, pay.getIntExtra("agent_type", 0));
        // Robolectric only records started intents, so the intent is replayed into a new
        // PayAgentTypeActivity to continue the flow.
        XinanActivity quickPay = Cards.payWithCard(open(PayAgentTypeActivity.class, pay), R.id.pay_Order_details);
        EarningsRoutes.Order order = Cards.earnings().orders(member).get(0);
        assertEquals("agent", order.kind);
        // The order keeps its amount as the whole-number string "1000".
        assertEquals("1000", order.amount);
        assertFalse(order.paid);
        assertEquals(order.orderNo, Uri.parse(shadowOf(quickPay.mWebView).getLastLoadedUrl()).getQueryParameter("BillNo"));

        // agentType 1 is put into preferences before BuyCodeOnlineActivity opens, matching the
        // gold agent order just made.
        PreferencesHelper.putInt(RuntimeEnvironment.getApplication(), "agentType", 1);
        final BuyCodeOnlineActivity buy = open(BuyCodeOnlineActivity.class);
        // The count starts at 1. Setting 3 updates the price at once to 3 × 100 = 300.00.
        TestBackend.await(() -> "1".equals(text(buy, R.id.code_et_count)));
        ((EditText) buy.findViewById(R.id.code_et_count)).setText("3");
        assertEquals("300.00", text(buy, R.id.code_tv_price));
        buy.findViewById(R.id.code_btn_submit_apply).performClick();
        final PayBuyActivity codes = next(buy, PayBuyActivity.class);
        TestBackend.await(() -> "300.00".equals(text(codes, R.id.pay_amount_tv)));
        quickPay = Cards.payWithCard(codes, R.id.pay_into_card);
        // Orders come back in creation order: index 0 is the agent order and index 1 the code
        // purchase.
        EarningsRoutes.Order bought = Cards.earnings().orders(member).get(1);
        assertEquals("buy_code", bought.kind);
        assertEquals("300", bought.amount);
        assertEquals("300", Uri.parse(shadowOf(quickPay.mWebView).getLastLoadedUrl()).getQueryParameter("Amount"));

        // a higher level's QR order, while the gold one is open, is an order of its own at its own price
        agent.findViewById(R.id.gold_company1_button).performClick();
        // The company button's intent opens PayAgentActivity. The WeChat icon leads asynchronously
        // to QrCodeAgentActivity, so the await only peeks, and next() then takes the intent.
        final PayAgentActivity company = open(PayAgentActivity.class, shadowOf(agent).getNextStartedActivityForResult().intent);
        company.findViewById(R.id.pay_pay_weixin_iv).performClick();
        TestBackend.await(() -> {
            Intent started = shadowOf(company).peekNextStartedActivity();
            return started != null && QrCodeAgentActivity.class.getName().equals(started.getComponent().getClassName());
        });
        final QrCodeAgentActivity qr = next(company, QrCodeAgentActivity.class);
        // The QR screen stores its code in the qrCode preference. The code must end with /pay/ and
        // the third order's number, whose amount is 10000.
        TestBackend.await(() -> !PreferencesHelper.getString(qr, "qrCode").isEmpty());
        EarningsRoutes.Order third = Cards.earnings().orders(member).get(2);
        assertEquals("10000", third.amount);
        assertTrue(PreferencesHelper.getString(qr, "qrCode").endsWith("/pay/" + third.orderNo));
    }

    @Test
    public void theAgentPayPageAsksForItsLevelAndPricesTheCodesItIsOpenedWith() {
        Member member = payer();
        PreferencesHelper.putInt(RuntimeEnvironment.getApplication(), "agentType", 1);
        // Builds the diamond-level order directly, with agent_type 3 and amount 10000, without
        // going through the agent screen.
        Intent diamond = new Intent(RuntimeEnvironment.getApplication(), PayAgentTypeActivity.class).putExtra("type", "agent")
                .putExtra("agent_type", 3).putExtra("amount", "10000").putExtra("goods_name", "钻石代理商").putExtra("quantity", "1");
        XinanActivity quickPay = Cards.payWithCard(open(PayAgentTypeActivity.class, diamond), R.id.pay_Order_details);
        assertEquals("10000", Cards.earnings().orders(member).get(0).amount);
        // The quick-pay WebView must never allow mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, quickPay.mWebView.getSettings().getMixedContentMode());

        // A buy_code intent with amount 100 and quantity 3 must show 300.00 and put 3 in the
        // quantity field.
        final PayAgentTypeActivity codes = open(PayAgentTypeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PayAgentTypeActivity.class).putExtra("type", "buy_code").putExtra("amount", "100").putExtra("goods_name", "邀请码")
                .putExtra("quantity", "3"));
        TestBackend.await(() -> "300.00".equals(text(codes, R.id.pay_amount_tv)));
        assertEquals("3", text(codes, R.id.pay_quantity_et));
    }

    @Test
    public void thePayPageAsksForACardFirst() {
        payer();
        // With no card chosen, tapping pay only shows a toast asking for a bank card first.
        PayVipActivity pay = open(PayVipActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayVipActivity.class)
                .putExtra("type", "vip").putExtra("amount", "199").putExtra("quantity", "1").putExtra("goods_name", "VIP"));
        pay.findViewById(R.id.btn_pay_into).performClick();
        assertEquals("请先选择银行卡", ShadowToast.getTextOfLatestToast());
    }
}
