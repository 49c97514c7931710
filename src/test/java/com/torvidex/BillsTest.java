/*
 * Robolectric tests that drive the bill screens against a backend seeded through RepayFixture.
 * They cover the plan list and its status tabs, a plan's movement list, the bill fragment in a
 * bare host, and the repayment pager after the activity is recreated. Screens load asynchronously,
 * so each check polls with TestBackend.await rather than asserting at once. Rows are read by
 * inflating adapter views and taking the text of one view id.
 */
package com.torvidex;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.activity.BillActivity;
import com.torvidex.activity.BillDetailsActivity;
import com.torvidex.activity.MyRepaymentActivity;
import com.torvidex.fragment.BillFragment;
import com.torvidex.stub.Plan;
import com.torvidex.zhidaipay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.torvidex.RepayFixture.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own signed-in member
     * and card, whose number differs through the fixture's static counter.
     */
    private final RepayFixture fixture = new RepayFixture();

    /** The plan list's own adapter, inside the pull header's wrapper. */
    private static Adapter plans(PullToRefreshListView list) {
        // The pull header also sits at position 0 of the ListView itself, which is why item clicks
        // below use position 1 for the first plan.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private static void awaitCount(Adapter adapter, int count) {
        // Waits for an exact count, because the adapter fills only after the screen's asynchronous
        // load.
        TestBackend.await(() -> adapter.getCount() == count);
    }

    private static String row(Adapter adapter, ListView list, int position, int id) {
        // Passing null as convertView makes the adapter inflate a fresh row, so the text read is
        // what the adapter formats for that position, such as "300.00".
        return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsThePlansByStatusAndAPlansCapitalMovements() throws Exception {
        // One plan per status tab: the running plan has run one period and is the only in-progress
        // row, with 300.00 repaid; the complete plan has run both its periods; the closed plan is
        // unsigned and marked closed.
        Plan running = fixture.plan(3, "900", 2, true);
        running.run(1);
        Plan complete = fixture.plan(2, "600", 1, true);
        complete.run(2);
        Plan closed = fixture.plan(2, "800", 1, false);
        closed.isClose = 1;

        BillActivity bills = Robolectric.buildActivity(BillActivity.class).setup().get();
        View root = bills.getWindow().getDecorView();
        PullToRefreshListView list = (PullToRefreshListView) bills.findViewById(R.id.bill_PullToRefreshListView);
        Adapter adapter = plans(list);
        awaitCount(adapter, 1);
        assertEquals("300.00", row(adapter, list.getRefreshableView(), 0, R.id.tv_repaid_money));
        click(root, R.id.rb_completed);
        // The count is already 1 from the previous tab, so the check also waits for the completed
        // plan's 600.00 total; waiting on the count alone would pass before the reload.
        TestBackend.await(() -> adapter.getCount() == 1 && row(adapter, list.getRefreshableView(), 0, R.id.tv_total_money).equals("600.00"));
        click(root, R.id.rb_canceled);
        TestBackend.await(() -> adapter.getCount() == 1 && row(adapter, list.getRefreshableView(), 0, R.id.tv_total_money).equals("800.00"));
        // Position 1 rather than 0 because of the pull header, so this clicks the closed plan, the
        // only row in this tab.
        list.getRefreshableView().performItemClick(null, 1, 0);
        Intent details = shadowOf(bills).getNextStartedActivity();
        assertEquals(closed.id, details.getStringExtra("card_set_id"));

        // The captured intent is reused with the running plan's id, so the details screen loads
        // that plan's two movements.
        details.putExtra("card_set_id", running.id);
        BillDetailsActivity movements = Robolectric.buildActivity(BillDetailsActivity.class, details).setup().get();
        ListView moves = (ListView) movements.findViewById(R.id.bill_details_listview);
        awaitCount(moves.getAdapter(), 2);
        assertEquals("-152.22", row(moves.getAdapter(), moves, 0, R.id.bill_item_textview_4));
        // The same radio id filters the movements on the details screen, leaving one row, a credit
        // shown with a plus sign.
        click(movements.getWindow().getDecorView(), R.id.rb_completed);
        TestBackend.await(() -> moves.getAdapter().getCount() == 1);
        assertEquals("+300.00", row(moves.getAdapter(), moves, 0, R.id.bill_item_textview_4));

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BillFragment fragment = new BillFragment();
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line;
        // the fragment then loads the same one-row in-progress list.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        awaitCount(plans((PullToRefreshListView) fragment.getView().findViewById(R.id.bill_PullToRefreshListView)), 1);
    }

    @Test
    public void showsTheEmptyViewWhenTheMemberHasNoPlans() {
        BillActivity bills = Robolectric.buildActivity(BillActivity.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) bills.findViewById(R.id.bill_PullToRefreshListView);
        // Checking isRefreshing as well keeps the test from reading an empty view that is still
        // showing before the first load has ended.
        TestBackend.await(() -> !list.isRefreshing() && list.getRefreshableView().getEmptyView().getVisibility() == View.VISIBLE);
        assertEquals(0, plans(list).getCount());
    }

    @Test
    public void listsMyRepaymentsInProgressAndCompleted() throws Exception {
        // A three-day plan left in progress and a two-day plan run to completion, one for each
        // pager page.
        fixture.plan(3, "900", 1, true).run(1);
        fixture.plan(2, "600", 1, true).run(2);
        org.robolectric.android.controller.ActivityController<MyRepaymentActivity> controller = Robolectric.buildActivity(MyRepaymentActivity.class).setup();
        // Both pages must exist before recreating, so the new activity has their fragments to
        // restore.
        TestBackend.await(() -> controller.get().getSupportFragmentManager().getFragments().size() == 2);
        MyRepaymentActivity activity = controller.recreate().get(); // as a rotation does
        ViewPager pager = (ViewPager) activity.findViewById(R.id.my_repayment_viewpager);
        // The restored activity re-adds its fragments, so the wait repeats on the new instance.
        TestBackend.await(() -> activity.getSupportFragmentManager().getFragments().size() == 2);
        String[] terms = {"3期", "2期"};
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // The tag a FragmentPagerAdapter gives a page ends with its position, so a tag ending
            // in '1' gives 1 and selects "2期"; this holds only for single-digit positions.
            int position = page.getTag().charAt(page.getTag().length() - 1) - '0';
            PullToRefreshListView list = (PullToRefreshListView) ((ViewGroup) page.getView()).getChildAt(0);
            assertEquals(1, plans(list).getCount());
            // Page 0 shows the in-progress three-day plan and page 1 shows the completed two-day
            // plan.
            assertEquals(terms[position], row(plans(list), list.getRefreshableView(), 0, R.id.my_repayment_textview_term));
        }
        assertEquals("已完成", pager.getAdapter().getPageTitle(1));
    }
}
