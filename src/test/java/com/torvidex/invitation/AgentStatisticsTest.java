/*
 * Robolectric tests of the agent screens, run against the in-process test backend. They cover the
 * agents a signed-in agent referred, listed and then filtered by province with the mobile masked,
 * and a month's registrations and bills drawn as daily line charts. They also check that a member
 * who is no agent gets a refusal dialog. Each test seeds members and bills straight into the
 * backend, builds the activity, and then polls with TestBackend.await until the screen shows the
 * awaited rows.
 */
package com.torvidex.invitation;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.github.mikephil.charting.charts.LineChart;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.TestBackend;
import com.torvidex.activity.DataStatisticsActivity;
import com.torvidex.activity.MyAgentActivity;
import com.torvidex.activity.StatisticsChartActivity;
import com.torvidex.stub.InvitationRoutes;
import com.torvidex.stub.Member;
import com.torvidex.zhidaipay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Calendar;

import static com.torvidex.TestBackend.backend;
import static com.torvidex.TestBackend.member;
import static com.torvidex.TestBackend.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgentStatisticsTest {

    /**
     * Turns a member into an agent in place: referrerCode takes the referrer's inviteCode, or ""
     * when referrer is null. The same object is returned, so the call can be nested inside signIn.
     */
    private static Member agent(Member member, Member referrer, String agentId, int province, String region) {
        member.agentId = agentId;
        member.referrerCode = referrer == null ? "" : referrer.inviteCode;
        member.provinceId = province;
        member.region = region;
        return member;
    }

    @Test
    public void listsAgentsFilteredByProvince() {
        // System.nanoTime keeps agent ids distinct across tests that share the backend.
        Member me = signIn(agent(member(), null, "A" + System.nanoTime(), 1, "北京市"));
        agent(member(), me, "B" + System.nanoTime(), 1, "北京市");
        // Its middle four digits come again at its end: only the middle ones are masked.
        String mobile = TestBackend.newMobile();
        // For example "13812345678" becomes "138" + "5678" + "5678" = "13856785678", so the
        // expected masked form at the assertion below can only come from hiding characters 3 to 6.
        mobile = mobile.substring(0, 3) + mobile.substring(7) + mobile.substring(7);
        Member canton = agent(backend().addMember(mobile, "pw"), me, "C" + System.nanoTime(), 2, "广东省 广州市");
        // This member has no agentId, so it is not among the two rows the list must reach below.
        member().referrerCode = me.inviteCode; // a member who is no agent
        MyAgentActivity activity = Robolectric.buildActivity(MyAgentActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ptrlv_agent)).getRefreshableView();
        // Positions count data rows only: Lists unwraps the pull-to-refresh header adapter.
        TestBackend.await(() -> Lists.count(list) == 2);

        activity.findViewById(R.id.tv_choose_province).performClick();
        TestBackend.await(() -> ShadowPopupMenu.getLatestPopupMenu() != null);
        PopupMenu provinces = ShadowPopupMenu.getLatestPopupMenu();
        // The item is passed to the listener directly rather than clicked on the shadow popup.
        activity.onMenuItemClick(provinces.getMenu().getItem(1)); // 广东省
        TestBackend.await(() -> Lists.count(list) == 1);
        assertEquals("广东省 广州市", Lists.text(list, 0, R.id.tv_register_area));
        // Parentheses around the shown number are stripped before the compare, so only the digits
        // and the four-star mask are checked.
        assertEquals(canton.mobile.substring(0, 3) + "****" + canton.mobile.substring(7),
                Lists.text(list, 0, R.id.tv_phone).replaceAll("[()]", ""));
    }

    @Test
    public void chartsRegistrationsAndBillsOfAMonth() {
        Member me = signIn(agent(member(), null, "S" + System.nanoTime(), 1, "北京市"));
        Calendar day = Calendar.getInstance();
        // Day 3 of February 2024. The vip's registration falls on that day; the two bills below
        // fall on day 5.
        day.set(2024, Calendar.FEBRUARY, 3, 10, 0);
        Member vip = member();
        vip.referrerCode = me.inviteCode;
        vip.grade = 2;
        vip.registeredAt = day.getTimeInMillis();
        day.set(Calendar.DAY_OF_MONTH, 5);
        InvitationRoutes.addBill(backend(), vip, day.getTimeInMillis(), 300f, true);
        InvitationRoutes.addBill(backend(), vip, day.getTimeInMillis(), 200f, false);

        // The single row expected below is the month of that data.
        DataStatisticsActivity months = Robolectric.buildActivity(DataStatisticsActivity.class).setup().get();
        ListView list = months.findViewById(R.id.lv_statistics);
        TestBackend.await(() -> Lists.count(list) == 1);
        assertEquals("2024年2月数据统计", Lists.text(list, 0, R.id.tv_titile));
        // Row 0 opens the chart screen; the recorded intent is passed on to build it.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(months).getNextStartedActivity();

        StatisticsChartActivity charts = Robolectric.buildActivity(StatisticsChartActivity.class, opened).setup().get();
        LineChart users = charts.findViewById(R.id.lc_user_chart);
        LineChart fails = charts.findViewById(R.id.lc_failure_chart);
        LineChart bills = charts.findViewById(R.id.lc_bill_chart);
        TestBackend.await(() -> users.getData() != null && bills.getData() != null);
        // 2024 is a leap year, so February has 29 days and the set holds one entry per day.
        assertEquals(29, users.getData().getDataSetByIndex(1).getEntryCount());
        // Index 2 is day 3 (index = day − 1), where the vip registered: set 1 counts it and set 0
        // stays at 0.
        assertEquals(1f, users.getData().getDataSetByIndex(1).getEntryForIndex(2).getY(), 0);
        assertEquals(0f, users.getData().getDataSetByIndex(0).getEntryForIndex(2).getY(), 0);
        // Index 4 is day 5: the two bill amounts add up to 300 + 200 = 500.
        assertEquals(500f, bills.getData().getDataSetByIndex(1).getEntryForIndex(4).getY(), 0);
        // Of the two bills on day 5, only the one added with false is counted on the failure
        // chart.
        assertEquals(1f, fails.getData().getDataSetByIndex(1).getEntryForIndex(4).getY(), 0);
    }

    @Test
    public void aMemberWhoIsNoAgentHasNoStatistics() {
        signIn(member());
        Robolectric.buildActivity(DataStatisticsActivity.class).setup();
        // Only the dialog's text is checked; no list or chart is awaited.
        TestBackend.await(() -> "您还不是代理".equals(TestBackend.dialogMessage()));
    }
}
