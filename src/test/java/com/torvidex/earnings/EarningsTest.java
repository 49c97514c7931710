/*
 * Checks the earnings screens against income records put straight into the backend stub. It covers
 * the day's benefit list, the month totals with the month picker and day rows, and the switch to
 * invite awards. Each test signs in the shared member, seeds records with fixed or computed dates
 * and builds the activity. It then waits with TestBackend.await until the views show the expected
 * values. chooseMonth drives the date dialog that the calendar button opens.
 */
package com.torvidex.earnings;

import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.TestBackend;
import com.torvidex.activity.BalanceActivity;
import com.torvidex.activity.ShareDetailsActivity;
import com.torvidex.stub.Member;
import com.torvidex.zhidaipay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;

import static com.torvidex.TestBackend.backend;
import static com.torvidex.TestBackend.member;
import static com.torvidex.TestBackend.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EarningsTest {

    @Test
    public void listsTheDaysBenefitRecords() {
        Member member = signIn(member());
        Member from = backend().addMember(TestBackend.newMobile(), "pw");
        // Two benefit records fall on consecutive days; the screen is asked only for the 3rd, so
        // its list must hold exactly one row.
        Screens.earnings().addIncome(member, "benefit", 12.5, "2026-11-03 10:00:00", "张三", from);
        Screens.earnings().addIncome(member, "benefit", 3, "2026-11-04 10:00:00", "李四", from);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDetailsActivity.class)
                .putExtra("year", "2026").putExtra("month", 11).putExtra("day", 3);
        ShareDetailsActivity activity = Robolectric.buildActivity(ShareDetailsActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.share_Details_PullToRefreshListView)).getRefreshableView();
        // The pull-to-refresh list carries header views, so one data row means a count of headers
        // plus one, and that row is at the first position after the headers.
        TestBackend.await(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
        android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The payer name is masked to ** plus its last character, and the mobile to "*** ****"
        // plus its last four digits.
        assertEquals("**三", ((TextView) row.findViewById(R.id.item_share_details_tv1)).getText().toString());
        assertEquals("*** **** " + from.mobile.substring(from.mobile.length() - 4),
                ((TextView) row.findViewById(R.id.item_share_details_tv3)).getText().toString());
        // The 12.5 amount is shown with two decimals.
        assertEquals("12.50", ((TextView) row.findViewById(R.id.item_share_details_tv4)).getText().toString());
    }

    @Test
    public void showsTheBenefitAndProfitOfTheChosenMonth() {
        Member member = signIn(member());
        Calendar now = Calendar.getInstance();
        Calendar before = Calendar.getInstance();
        // Calendar.add moves the year too when going back two months, so the chosen month is
        // always a different month from the current one.
        before.add(Calendar.MONTH, -2);
        // Calendar months are zero-based, hence the +1; Locale.US keeps the digits ASCII.
        String thisMonth = String.format(Locale.US, "%d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        String chosen = String.format(Locale.US, "%d-%02d", before.get(Calendar.YEAR), before.get(Calendar.MONTH) + 1);
        // This month gets 20 benefit and 5 award; the chosen month gets 12.5 + 3 = 15.5 benefit
        // and 8 award.
        Screens.earnings().addIncome(member, "benefit", 20, thisMonth + "-01 09:00:00", "王五", member);
        Screens.earnings().addIncome(member, "benefit", 12.5, chosen + "-03 10:00:00", "张三", member);
        Screens.earnings().addIncome(member, "benefit", 3, chosen + "-04 10:00:00", "李四", member);
        Screens.earnings().addIncome(member, "award", 8, chosen + "-03 11:00:00", "李四", member);
        Screens.earnings().addIncome(member, "award", 5, thisMonth + "-01 11:00:00", "王五", member);
        final BalanceActivity activity = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        final TextView monthIncome = activity.findViewById(R.id.balance_This_month_income);
        // The month income first shows this month's benefit, 20.00; the balance shows 48.50, the
        // sum of all five records (20 + 12.5 + 3 + 8 + 5).
        TestBackend.await(() -> "20.00".equals(monthIncome.getText().toString()));
        assertEquals("48.50", ((TextView) activity.findViewById(R.id.balance_tv)).getText().toString());

        chooseMonth(activity, before);
        // After the earlier month is chosen, the income becomes 12.50 + 3 = 15.50 and the header
        // reads year年MM月.
        TestBackend.await(() -> "15.50".equals(monthIncome.getText().toString()));
        assertEquals(String.format(Locale.US, "%d年%02d月", before.get(Calendar.YEAR), before.get(Calendar.MONTH) + 1),
                ((TextView) activity.findViewById(R.id.tv_date)).getText().toString());
        final ListView days = activity.findViewById(R.id.balance_listview);
        // There is one row for each day with benefit, the 3rd and the 4th, so two rows, and the
        // first row is the 3rd.
        TestBackend.await(() -> days.getAdapter().getCount() == 2);
        android.view.View row = days.getAdapter().getView(0, null, days);
        // The day is written without a leading zero, so the label ends in "-3".
        assertEquals(chosen + "-3", ((TextView) row.findViewById(R.id.item_banlance_textview_time)).getText().toString());
        assertEquals("12.50", ((TextView) row.findViewById(R.id.item_banlance_textview_amount)).getText().toString());
        days.performItemClick(row, 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Clicking a day row opens the day details with that day as an int extra.
        assertEquals(3, details.getIntExtra("day", 0));

        // the invite awards: the switch shows this month's, then the month chosen
        activity.findViewById(R.id.rb_invite_award).performClick();
        // Under the award switch the income first shows this month's award of 5; choosing the
        // earlier month again then shows its award of 8.
        TestBackend.await(() -> "5.00".equals(monthIncome.getText().toString()));
        chooseMonth(activity, before);
        TestBackend.await(() -> "8.00".equals(monthIncome.getText().toString()));
    }

    private static void chooseMonth(BalanceActivity activity, Calendar month) {
        // Opens the date dialog, sets its year picker and its month picker (one-based), and
        // confirms; the dialog is taken as the latest one shown.
        activity.findViewById(R.id.balance_calendar).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_year)).setValue(month.get(Calendar.YEAR));
        ((NumberPicker) picker.findViewById(R.id.np_month)).setValue(month.get(Calendar.MONTH) + 1);
        picker.findViewById(R.id.btn_date_confirm).performClick();
    }
}
