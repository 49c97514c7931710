/*
 * Tests the repayment plans tab, RepayplanFragment, in a plain host activity against the test
 * backend. plan() gives a member grade 1, a credit card and a plan marked as signed, so the plan
 * is listed among running plans. Each test waits for the list to load, then works on the first
 * data row: opening the plan's details, turning its switch off, or backing out of the confirm
 * dialog. The outcome is checked through the backend plan's isClose field.
 */
package com.torvidex.cards;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.RepayplanFragment;
import com.torvidex.TestBackend;
import com.torvidex.activity.AddRepayPlanActivity;
import com.torvidex.activity.RepayPlanDetailsActivity;
import com.torvidex.stub.Card;
import com.torvidex.stub.Member;
import com.torvidex.stub.Plan;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.zhidaipay.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.torvidex.TestBackend.backend;
import static com.torvidex.TestBackend.member;
import static com.torvidex.TestBackend.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The plans tab - the member's plans by status, adding one, a plan's details, closing a plan. */
@RunWith(RobolectricTestRunner.class)
public class PlansTabTest {

    /**
     * Clears the shared loading dialog and tab code after each test.
     */
    @After
    public void tearDown() {
        Cards.closeLoading();
    }

    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * The card ends in 1234 and has channel "2"; the plan starts one day from now and ends two
     * days after that start. The "3000" passed to build shows on the row as the total, "3000.00".
     */
    private static Plan plan(Member member) throws Exception {
        member.grade = 1;
        Card card = member.addCard(new Card(Card.CREDIT, "招商银行", "6225880000001234", member.mobile));
        card.channels.add("2");
        long start = System.currentTimeMillis() + DAY;
        Plan plan = backend().repay.build(member, card.id, start, start + 2 * DAY, "3000", "5000", 2, "2");
        plan.signed = true; // as its channel signs it once paid: only then is it listed under 还款中
        return plan;
    }

    /**
     * The fragment's list sits inside a PullToRefreshListView.
     */
    private static ListView list(RepayplanFragment tab) {
        return ((PullToRefreshListView) tab.getView().findViewById(R.id.lv_repay_plan)).getRefreshableView();
    }

    private static int rows(ListView list) {
        // Returns -1 until the adapter is set, so a wait for 0 rows cannot pass before the list
        // has loaded at all.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void plansByStatusDetailsAndClosing() throws Exception {
        Member member = signIn(member());
        Plan plan = plan(member);
        final RepayplanFragment tab = Cards.show(new RepayplanFragment());
        final ListView list = list(tab);
        // One row appears once the backend's plans reach the tab.
        TestBackend.await(() -> rows(list) == 1);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The row shows only the card's last four digits, in brackets.
        assertEquals("(尾号1234)", ((TextView) row.findViewById(R.id.tv_card_number_four)).getText().toString());
        assertEquals("3000.00", ((TextView) row.findViewById(R.id.tv_total_money)).getText().toString());
        assertEquals("第1期还款中", ((TextView) row.findViewById(R.id.tv_current_term)).getText().toString());

        // The click uses the header-offset position, and the plan's id travels to the details page
        // as "card_set_id".
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        Intent details = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(RepayPlanDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(plan.id, details.getStringExtra("card_set_id"));
        // the plan's details: each day's repayment with the consumptions that fund it
        RepayPlanDetailsActivity page = Cards.open(RepayPlanDetailsActivity.class, details);
        final android.widget.ExpandableListView periods = page.findViewById(R.id.lv_repay_plan);
        // The details page shows one group per plan period, and the first group has one child per
        // consumption in that period.
        TestBackend.await(() -> periods.getExpandableListAdapter() != null
                && periods.getExpandableListAdapter().getGroupCount() == plan.periods.size());
        assertEquals(plan.periods.get(0).consumes.length, periods.getExpandableListAdapter().getChildrenCount(0));

        SwitchCompat toggle = row.findViewById(R.id.sc_plan_switch);
        // An open plan's switch starts checked.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming closes the plan on the backend (isClose 1), and it then drops off this status
        // list.
        TestBackend.await(() -> plan.isClose == 1 && rows(list) == 0);

        ((RadioButton) tab.getView().findViewById(R.id.rb_canceled)).setChecked(true);
        // Choosing the cancelled filter reloads the list, which now shows the closed plan.
        TestBackend.await(() -> rows(list) == 1);
    }

    @Test
    public void addingAPlanNeedsAnActiveMemberWithACreditCard() {
        signIn(member());
        // Adding a plan needs both the credit-card flag and grade 1 in preferences; with them, the
        // add button opens AddRepayPlanActivity for a result.
        PreferencesHelper.putBoolean(RuntimeEnvironment.getApplication(), "isCreditCard", true);
        PreferencesHelper.putInt(RuntimeEnvironment.getApplication(), "grade", 1);
        RepayplanFragment tab = Cards.show(new RepayplanFragment());
        tab.getView().findViewById(R.id.tv_add).performClick();
        Intent add = shadowOf(tab.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(AddRepayPlanActivity.class.getName(), add.getComponent().getClassName());
    }

    @Test
    public void aCancelledSwitchLeavesThePlanOpen() throws Exception {
        // A plan whose close is turned down, first with the negative button and then by cancelling
        // the dialog.
        Member member = signIn(member());
        Plan plan = plan(member);
        final RepayplanFragment tab = Cards.show(new RepayplanFragment());
        final ListView list = list(tab);
        TestBackend.await(() -> rows(list) == 1);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        SwitchCompat toggle = row.findViewById(R.id.sc_plan_switch);
        toggle.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any posted work, so the switch's state is read after the
        // dialog's handling has finished.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(toggle.isChecked());
        // nor does dismissing the dialog with back
        toggle.performClick();
        // cancel() dismisses the dialog the way the back key does.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(toggle.isChecked());
        // The backend plan stays open, with isClose still 0.
        assertEquals(0, plan.isClose);
    }
}
