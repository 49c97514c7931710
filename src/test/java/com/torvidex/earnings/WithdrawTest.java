/*
 * Tests settlement and withdrawal of earnings against the backend stub. The settlement tests pick
 * a proof picture and submit, then check the balance, the capital record and the withdraw records
 * list. The withdrawal tests choose the member's card, enter an amount and type the pay password
 * in the dialog that shows it. Each test seeds income with addIncome before building the screen.
 * The record screens are built after the submit, so they list what it stored.
 */
package com.torvidex.earnings;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.TestBackend;
import com.torvidex.activity.SettlementActivity;
import com.torvidex.activity.WithdrawActivity;
import com.torvidex.activity.WithdrawRecordActivity;
import com.torvidex.stub.Capital;
import com.torvidex.stub.Member;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.zhidaipay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.torvidex.TestBackend.dialogMessage;
import static com.torvidex.TestBackend.member;
import static com.torvidex.TestBackend.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    @Test
    public void settlesAnAgentsBenefitAndListsIt() throws Exception {
        Member member = signIn(member());
        // agent_id is stored as "A" plus the member id, and agent income of 150 is seeded to match
        // the AGENT_SETTLEMENT amount of 150.00.
        PreferencesHelper.putString(RuntimeEnvironment.getApplication(), "agent_id", "A" + member.id);
        Screens.earnings().addIncome(member, "agent", 150, "2026-11-03 10:00:00", "张三", member);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettlementActivity.class)
                .putExtra("type", SettlementActivity.AGENT_SETTLEMENT).putExtra("amount", "150.00");
        final SettlementActivity settlement = Robolectric.buildActivity(SettlementActivity.class, intent).setup().get();
        settlement.findViewById(R.id.iv_upload).performClick();
        // The upload click starts the pick that pickPicture answers, so it must come first; submit
        // follows.
        Screens.pickPicture(settlement);
        settlement.findViewById(R.id.btn_submit_apply).performClick();
        TestBackend.await(() -> settlement.isFinishing());
        // The whole 150 is settled, so the balance read with the flag true is 0, and the first
        // capital record is a PROFIT of 150.00.
        assertEquals(0, Screens.earnings().balance(member, true), 0.001);
        assertTrue(PreferencesHelper.getBoolean(settlement, "isAgentWithdrawals"));
        assertEquals(Capital.PROFIT, member.capital.get(0).type);
        assertEquals("150.00", member.capital.get(0).amount);

        // isAgent is set before the records screen is built, and the list is read after
        // tv_right_text is clicked.
        PreferencesHelper.putBoolean(RuntimeEnvironment.getApplication(), "isAgent", true);
        WithdrawRecordActivity records = Robolectric.buildActivity(WithdrawRecordActivity.class).setup().get();
        records.findViewById(R.id.tv_right_text).performClick();
        final ListView list = ((PullToRefreshListView) records.findViewById(R.id.ptl_withdraw_record)).getRefreshableView();
        // A count of headers plus one means exactly one record row.
        TestBackend.await(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("150.00", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
    }

    @Test
    public void refusesToSettleAnEmptyBalance() throws Exception {
        signIn(member());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettlementActivity.class)
                .putExtra("type", SettlementActivity.MEMBER_SETTLEMENT).putExtra("amount", "120.00");
        SettlementActivity settlement = Robolectric.buildActivity(SettlementActivity.class, intent).setup().get();
        settlement.findViewById(R.id.iv_upload).performClick();
        Screens.pickPicture(settlement);
        settlement.findViewById(R.id.btn_submit_apply).performClick();
        TestBackend.await(() -> "暂无可结算的分润".equals(dialogMessage()));
        assertTrue(!settlement.isFinishing());
    }

    @Test
    public void withdrawsToTheChosenCardWithThePayPassword() {
        Member member = Screens.signInWithCard("246810");
        // With 300 of benefit, withdrawing 120 leaves 180.
        Screens.earnings().addIncome(member, "benefit", 300, "2026-11-03 10:00:00", "张三", member);
        final WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        activity.findViewById(R.id.withdraw_layout).performClick();
        Screens.chooseFirstCard();
        ((EditText) activity.findViewById(R.id.withdraw_EditText)).setText("120");
        activity.findViewById(R.id.withdraw_Button).performClick();
        // The pay dialog shows the entered amount as ¥120, without decimals, before the password
        // is typed.
        assertEquals("¥120", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pay_dialog_money)).getText().toString());
        // Typing the password alone completes the withdrawal; no button is pressed.
        Screens.typePayPassword("246810");
        TestBackend.await(() -> activity.isFinishing());
        assertEquals(180, Screens.earnings().balance(member, false), 0.001);
        assertEquals(Capital.WITHDRAW, member.capital.get(0).type);
        // The capital record points at the card chosen in the window.
        assertEquals(member.cards.get(0).id, member.capital.get(0).cardId);

        WithdrawRecordActivity records = Robolectric.buildActivity(WithdrawRecordActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) records.findViewById(R.id.ptl_withdraw_record)).getRefreshableView();
        TestBackend.await(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("120.00", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());
        // The record names the bank and the card's tail in brackets.
        assertEquals("中国工商银行(" + member.cards.get(0).tail() + ")", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void refusesToWithdrawMoreThanTheBalance() {
        Member member = Screens.signInWithCard("246810");
        Screens.earnings().addIncome(member, "benefit", 50, "2026-11-03 10:00:00", "张三", member);
        final WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        activity.findViewById(R.id.withdraw_layout).performClick();
        Screens.chooseFirstCard();
        ((EditText) activity.findViewById(R.id.withdraw_EditText)).setText("50.01");
        activity.findViewById(R.id.withdraw_Button).performClick();
        Screens.typePayPassword("246810");
        TestBackend.await(() -> "余额不足".equals(dialogMessage()));
        assertFalse(activity.isFinishing());
        assertEquals(50, Screens.earnings().balance(member, false), 0.001);
    }
}
