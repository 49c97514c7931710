/*
 * Exercises the payment screens against the order store of the backend stub. It covers an
 * SMS-confirmed agent payment, the VIP QR code, manual activation, VIP pay and buying invite
 * codes. A submit creates an order that starts unpaid and is answered with the message built by
 * unpaid. Some tests then mark that order paid on the stub and submit again so it goes through.
 * unpaid reads the member's first order, so it only works once an order exists.
 */
package com.torvidex.earnings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.zxingtest.zxing.encoding.EncodingUtils;
import com.torvidex.TestBackend;
import com.torvidex.activity.AccountActiveActivity;
import com.torvidex.activity.BuyCodeActivity;
import com.torvidex.activity.PaymentConfirmActivity;
import com.torvidex.activity.VipPayActivity;
import com.torvidex.activity.code.QrCodeVipActivity;
import com.torvidex.stub.EarningsRoutes;
import com.torvidex.stub.Member;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.zhidaipay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.torvidex.TestBackend.backend;
import static com.torvidex.TestBackend.dialogMessage;
import static com.torvidex.TestBackend.member;
import static com.torvidex.TestBackend.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private static String unpaid(Member member) {
        // Builds the expected text from the first order's number; get(0) throws on an empty list,
        // which is why some callers check that an order exists first.
        return "订单" + Screens.earnings().orders(member).get(0).orderNo + "未支付，请完成支付后再提交";
    }

    @Test
    public void confirmsAnAgentPaymentBySmsForTheOrderWhoseCodeWasSent() {
        Member member = signIn(member());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentConfirmActivity.class)
                .putExtra("type", "agent").putExtra("agent_type", 2).putExtra("card_id", "c1").putExtra("amount", "3000.00");
        final PaymentConfirmActivity activity = Robolectric.buildActivity(PaymentConfirmActivity.class, intent).setup().get();
        // Opening the screen sends an SMS code; the test waits both for the code in the backend
        // and for the "sent" text before typing it.
        TestBackend.await(() -> backend().lastCode(member.mobile) != null);
        TestBackend.await(() -> activity.getString(R.string.sended).equals(
                ((android.widget.TextView) activity.findViewById(R.id.tv_sms_msg)).getText().toString()));
        ((EditText) activity.findViewById(R.id.et_sms_code)).setText(backend().lastCode(member.mobile));
        activity.findViewById(R.id.btn_pay).performClick();
        // The first pay is refused with the unpaid message, the screen stays open and isAgent is
        // not set.
        TestBackend.await(() -> unpaid(member).equals(dialogMessage()));
        assertFalse(activity.isFinishing());
        assertFalse(PreferencesHelper.getBoolean(activity, "isAgent"));

        Screens.earnings().markPaid(Screens.earnings().orders(member).get(0).orderNo);
        // After marking the order paid, a fresh code is requested and the test waits until more
        // codes have been issued, so the code typed next is the new one.
        final int sent = backend().issuedCodes().size();
        activity.findViewById(R.id.btn_resend).performClick();
        TestBackend.await(() -> backend().issuedCodes().size() > sent);
        ((EditText) activity.findViewById(R.id.et_sms_code)).setText(backend().lastCode(member.mobile));
        activity.findViewById(R.id.btn_pay).performClick();
        // Now the payment goes through: the screen finishes and isAgent is set. Only one order
        // exists, so the retry reused it; its amount is stored as "3000" from the 3000.00 extra,
        // and it is done.
        TestBackend.await(activity::isFinishing);
        assertTrue(PreferencesHelper.getBoolean(activity, "isAgent"));
        assertEquals(1, Screens.earnings().orders(member).size());
        assertEquals("3000", Screens.earnings().orders(member).get(0).amount);
        assertTrue(Screens.earnings().orders(member).get(0).done);
    }

    @Test
    public void showsTheQrCodeOfTheOrdersPayAddress() {
        Member member = signIn(member());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QrCodeVipActivity.class).putExtra("amount", "199");
        final QrCodeVipActivity activity = Robolectric.buildActivity(QrCodeVipActivity.class, intent).setup().get();
        final ImageView image = activity.findViewById(R.id.iv_qr_code_picture);
        TestBackend.await(() -> image.getDrawable() instanceof BitmapDrawable);
        EarningsRoutes.Order order = Screens.earnings().orders(member).get(0);
        // The stored qrCode is the backend host plus /repayapp/pay/ and the order number; showing
        // it leaves the order unpaid.
        assertEquals(backend().host() + "/repayapp/pay/" + order.orderNo, PreferencesHelper.getString(activity, "qrCode"));
        assertFalse(order.paid);
        // the same address as a QR picture with a logo in its middle
        Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Renders that address as a 300×300 QR picture with a blank 40×40 ARGB logo.
        assertNotNull(EncodingUtils.createQRCode(PreferencesHelper.getString(activity, "qrCode"), 300, 300, logo));
    }

    @Test
    public void aManualActivationIsRefusedUntilPaid() {
        Member member = signIn(member());
        AccountActiveActivity activity = Robolectric.buildActivity(AccountActiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountActiveActivity.class).putExtra("amount", "99")).setup().get();
        activity.findViewById(R.id.btn_submit_apply).performClick();
        // The order must exist before unpaid is called, since unpaid reads the first order.
        TestBackend.await(() -> !Screens.earnings().orders(member).isEmpty() && unpaid(member).equals(dialogMessage()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aVipOrderMarkedPaidGoesThrough() {
        Member member = signIn(member());
        final VipPayActivity first = Robolectric.buildActivity(VipPayActivity.class).setup().get();
        first.findViewById(R.id.btn_submit_apply).performClick();
        // The first submit creates the order and shows a dialog whose text is not checked.
        TestBackend.await(() -> !Screens.earnings().orders(member).isEmpty() && dialogMessage() != null);
        Screens.earnings().markPaid(Screens.earnings().orders(member).get(0).orderNo);
        // A fresh screen submits again after the order is marked paid; it finishes, isApplyingVip
        // is set and the order is done.
        final VipPayActivity second = Robolectric.buildActivity(VipPayActivity.class).setup().get();
        second.findViewById(R.id.btn_submit_apply).performClick();
        TestBackend.await(() -> second.isFinishing());
        assertTrue(PreferencesHelper.getBoolean(second, "isApplyingVip"));
        assertTrue(Screens.earnings().orders(member).get(0).done);
    }

    @Test
    public void buysInviteCodesAtTheAgentsPrice() {
        Member member = signIn(member());
        // Agent type 2 is set both on the stub member and in preferences, with agent_id stored as
        // "A" plus the member id.
        member.agentType = 2;
        PreferencesHelper.putString(RuntimeEnvironment.getApplication(), "agent_id", "A" + member.id);
        PreferencesHelper.putInt(RuntimeEnvironment.getApplication(), "agentType", 2);
        final BuyCodeActivity activity = Robolectric.buildActivity(BuyCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BuyCodeActivity.class).putExtra("quantity", "6")).setup().get();
        // Six codes at the type-2 price come to 540, that is 90 each, and the order below carries
        // the same amount.
        TestBackend.await(() -> "540".equals(((android.widget.TextView) activity.findViewById(R.id.code_tv_price)).getText().toString()));
        activity.findViewById(R.id.code_btn_submit_apply).performClick();
        TestBackend.await(() -> !Screens.earnings().orders(member).isEmpty() && unpaid(member).equals(dialogMessage()));
        assertEquals("540", Screens.earnings().orders(member).get(0).amount);
    }
}
