/*
 * Tests recharging through the card window and the pay dialog. recharge builds a fresh screen,
 * chooses the first card, enters the amount and types the pay password, so each call is one
 * submit. The first submit makes an unpaid order and credits nothing. Only a submit after that
 * order is marked paid credits the balance and writes a capital record.
 */
package com.torvidex.earnings;

import android.widget.EditText;

import com.torvidex.TestBackend;
import com.torvidex.activity.RechargeActivity;
import com.torvidex.stub.Capital;
import com.torvidex.stub.EarningsRoutes;
import com.torvidex.stub.Member;
import com.torvidex.zhidaipay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.torvidex.TestBackend.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    private static RechargeActivity recharge(String amount, String payPassword) {
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        activity.findViewById(R.id.recharge_layout).performClick();
        // chooseFirstCard waits for the card window that the click opens before picking its first
        // row.
        Screens.chooseFirstCard();
        ((EditText) activity.findViewById(R.id.recharge_EditText)).setText(amount);
        activity.findViewById(R.id.recharge_Button).performClick();
        // No button is pressed after the password; callers go straight to waiting on the result.
        Screens.typePayPassword(payPassword);
        return activity;
    }

    @Test
    public void rechargesWithThePayPasswordAndIsToldItIsUnpaid() {
        final Member member = Screens.signInWithCard("135790");
        RechargeActivity activity = recharge("200", "135790");
        TestBackend.await(() -> !Screens.earnings().orders(member).isEmpty() && dialogMessage() != null);
        EarningsRoutes.Order order = Screens.earnings().orders(member).get(0);
        assertEquals("订单" + order.orderNo + "未支付，请完成支付后再提交", dialogMessage());
        assertEquals("recharge", order.kind);
        assertEquals("200", order.amount);
        assertFalse(order.paid);
        assertFalse(activity.isFinishing());
        // Nothing is credited while the order is unpaid, so the balance stays 0.
        assertEquals(0, Screens.earnings().balance(member, false), 0.001);

        // another amount is another order: paid, that amount is credited and recorded
        recharge("80", "135790");
        // Submitting 80 makes a second order; once it is marked paid, another submit of the same
        // 80 finishes the screen and credits 80.
        TestBackend.await(() -> Screens.earnings().orders(member).size() == 2);
        Screens.earnings().markPaid(Screens.earnings().orders(member).get(1).orderNo);
        final RechargeActivity paid = recharge("80", "135790");
        TestBackend.await(paid::isFinishing);
        assertEquals(80, Screens.earnings().balance(member, false), 0.001);
        // The first capital record is a recharge of 80.00.
        assertEquals(Capital.RECHARGE, member.capital.get(0).type);
        assertEquals("80.00", member.capital.get(0).amount);
    }

    @Test
    public void aWrongPayPasswordIsRefused() {
        final Member member = Screens.signInWithCard("135790");
        RechargeActivity activity = recharge("200", "135791");
        TestBackend.await(() -> "交易密码错误".equals(dialogMessage()));
        List<EarningsRoutes.Order> orders = Screens.earnings().orders(member);
        // With the wrong password no order is made at all.
        assertTrue(orders.isEmpty());
        assertFalse(activity.isFinishing());
    }
}
