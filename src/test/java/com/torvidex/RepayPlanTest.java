/*
 * Robolectric tests of building and confirming a repayment plan. They cover the add-plan form with
 * its card popup, date pickers and fee preview; the two ways the channel screen opens a channel;
 * and the plan details screen grouped by period. Activities are chained by capturing the intent
 * one starts and handing a result back through receiveResult. SMS codes are read from the codes
 * the backend has issued.
 */
package com.torvidex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvidex.activity.AddRepayPlanActivity;
import com.torvidex.activity.ChooseChannelActivity;
import com.torvidex.activity.H5CodeParserActivity;
import com.torvidex.activity.RepayPlanDetailsActivity;
import com.torvidex.bean.RepayPlanDetails;
import com.torvidex.stub.Plan;
import com.torvidex.view.EvaluateDialog;
import com.torvidex.window.SmsSignDialog;
import com.torvidex.zhidaipay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.torvidex.RepayFixture.click;
import static com.torvidex.RepayFixture.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RepayPlanTest {

    /**
     * A new fixture per test gives each test its own member and card, with no plans until a test
     * builds one.
     */
    private final RepayFixture fixture = new RepayFixture();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Opens the date picker behind the label and sets the day this many days from today. */
    private static void pickDate(Activity activity, int label, int fromToday) {
        // DatePickerDialog months run from 0, while LocalDate.getMonthValue runs from 1, hence the
        // minus one below.
        click(activity.getWindow().getDecorView(), label);
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        java.time.LocalDate day = java.time.LocalDate.now().plusDays(fromToday);
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the main looper lets any work posted by the date listener or the dismiss run
        // before the next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits for the alert that shows the stand-in's refusal. */
    private static void awaitAlert(String message) {
        TestBackend.await(() -> {
            // The latest dialog may be one without a message view, such as a date picker, so a
            // null view means keep waiting.
            TextView shown = (TextView) latestDialog().findViewById(android.R.id.message);
            return shown != null && shown.getText().toString().equals(message);
        });
    }

    @Test
    public void addsAPlanForACardAndConfirmsItThroughTheSmsSigning() {
        AddRepayPlanActivity activity = Robolectric.buildActivity(AddRepayPlanActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The minimum-amount hint comes from the backend, so the form is ready only once it shows
        // 200.
        TestBackend.await(() -> text(activity, R.id.tv_repay_min_money_msg).contains("200"));

        click(root, R.id.btn_build_repay_plan);
        // Building before choosing a card is refused with a toast.
        assertEquals(activity.getString(R.string.non_choose_bank_card), ShadowToast.getTextOfLatestToast());

        click(root, R.id.ll_choose_credit_card);
        TestBackend.await(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != null);
        ListView cards = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_credit_card);
        // Only the fixture's own card is offered, because no plan has added another card in this
        // test.
        assertEquals(1, cards.getCount());
        cards.performItemClick(null, 0, 0);
        Intent channel = shadowOf(activity).getNextStartedActivity();
        assertEquals(fixture.card.id, channel.getStringExtra("card_id"));
        shadowOf(activity).receiveResult(channel, ChooseChannelActivity.CHOOSE_CHANNEL_SINGLE, null);
        // The card number has 16 digits, so substring(12) is its last four.
        assertEquals("尾号" + fixture.card.cardno.substring(12), text(activity, R.id.tv_card_number));

        pickDate(activity, R.id.tv_start_date, 1);
        // Starting tomorrow and ending five days out gives five periods, which the details intent
        // confirms below.
        pickDate(activity, R.id.tv_end_date, 5);
        type(root, R.id.et_credit_balance, "1000");
        // A lone "." is typed first, so the amount watcher must handle text that does not parse as
        // a number.
        type(root, R.id.et_repay_money, ".");
        type(root, R.id.et_repay_money, "500");
        click(root, R.id.btn_build_repay_plan);
        // 500 over five periods is 100 each, below the 200 minimum, so the backend refuses with
        // this alert.
        awaitAlert("每期应还金额不能小于200元");
        latestDialog().dismiss();

        type(root, R.id.et_repay_money, "2000");
        // The real amount is the 2000 entered plus the 21.20 fee that the details intent carries.
        assertEquals("2021.20", text(activity, R.id.tv_real_repay_money));
        click(root, R.id.btn_build_repay_plan);
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(5, ((List<?>) details.getSerializableExtra("data_list")).size());
        assertEquals(21.20, details.getDoubleExtra("fee", 0), 0.001);
        // The plan that the build stored, kept so its paid and signed flags can be checked after
        // each confirmation.
        Plan plan = fixture.backend.repay.plans(fixture.member).get(0);

        // Confirmed on the details screen: the channel's SMS signing, then its billing.
        confirmWithSms(activity, details);
        // An unpaid plan fails at billing after the SMS signing, and stays unsigned.
        awaitAlert("订单未支付");
        assertFalse(plan.signed);

        // With the plan marked paid, the same confirmation succeeds and the form finishes with
        // CONFIRM_REPAY_PLAN.
        plan.paid = true;
        confirmWithSms(activity, details);
        TestBackend.await(activity::isFinishing);
        assertEquals(RepayPlanDetailsActivity.CONFIRM_REPAY_PLAN, shadowOf(activity).getResultCode());
        assertTrue(plan.signed);
    }

    /** The details screen confirms the plan; the SMS code sent for the signing is typed into its dialog. */
    private void confirmWithSms(AddRepayPlanActivity activity, Intent details) {
        // Counting the issued codes first lets the wait tell a newly sent code from one left by an
        // earlier attempt.
        int sent = fixture.backend.issuedCodes().size();
        shadowOf(activity).receiveResult(details, RepayPlanDetailsActivity.CONFIRM_REPAY_PLAN, null);
        TestBackend.await(() -> fixture.backend.issuedCodes().size() > sent && latestDialog() instanceof SmsSignDialog);
        Dialog sign = latestDialog();
        // The code is the last one sent to the card's mobile number.
        type(sign.getWindow().getDecorView(), R.id.et_real_code, fixture.backend.lastCode(fixture.card.mobile));
        click(sign.getWindow().getDecorView(), R.id.tv_sure);
    }

    private ChooseChannelActivity chooseChannel(String merchantType) {
        // merchantType decides which way the channel screen opens a channel.
        Intent intent = new Intent().putExtra("card_id", fixture.card.id).putExtra("merchantType", merchantType);
        return Robolectric.buildActivity(ChooseChannelActivity.class, intent).setup().get();
    }

    @Test
    public void opensTheLargeChannelWithTheSmsCodeItAsksFor() {
        ChooseChannelActivity activity = chooseChannel("2");
        int sent = fixture.backend.issuedCodes().size();
        click(activity.getWindow().getDecorView(), R.id.tv_multiple1);
        // For type "2" the screen first sends an SMS code, then shows the dialog that takes it.
        TestBackend.await(() -> fixture.backend.issuedCodes().size() > sent && latestDialog() instanceof EvaluateDialog);
        View sms = latestDialog().getWindow().getDecorView();
        click(sms, R.id.yes);
        // Confirming with an empty code is refused with a toast, before any request is made.
        assertEquals("请先输入验证码", ShadowToast.getTextOfLatestToast());
        type(sms, R.id.pl_ET, fixture.backend.lastCode(fixture.card.mobile));
        click(sms, R.id.yes);
        TestBackend.await(activity::isFinishing);
        assertEquals(ChooseChannelActivity.CHOOSE_CHANNEL_MULTIPLE_CHAN, shadowOf(activity).getResultCode());
        // The channel opened this way is recorded on the card as "5", and the screen returns
        // CHOOSE_CHANNEL_MULTIPLE_CHAN.
        assertTrue(fixture.card.channels.contains("5"));
    }

    @Test
    public void opensTheMultipleChannelThroughItsH5Page() {
        ChooseChannelActivity activity = chooseChannel("3");
        click(activity.getWindow().getDecorView(), R.id.tv_multiple);
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        // For type "3" the screen starts an H5 page whose HTML is carried in the "code" extra.
        assertTrue(page.getStringExtra("code").contains("业务开通"));

        H5CodeParserActivity h5 = Robolectric.buildActivity(H5CodeParserActivity.class, page).setup().get();
        WebView web = h5.getWebView();
        // Sending the web view to another URL is what makes the H5 screen report RESULT_OK.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.zhihu.com/");
        assertEquals(Activity.RESULT_OK, shadowOf(h5).getResultCode());
        // That RESULT_OK, handed back to the channel screen, records channel "3" on the card.
        shadowOf(activity).receiveResult(page, Activity.RESULT_OK, null);
        assertEquals(ChooseChannelActivity.CHOOSE_CHANNEL_MULTIPLE, shadowOf(activity).getResultCode());
        assertTrue(fixture.card.channels.contains("3"));
    }

    @Test
    public void showsThePlanGroupedByPeriodAndConfirmsIt() throws Exception {
        // A three-day plan with two bills a day, left unsigned; its fee is kept in hundredths and
        // divided by 100.0 for the screen.
        Plan plan = fixture.plan(3, "900", 2, false);
        Intent intent = new Intent().putExtra("card_set_id", plan.id)
                .putExtra("total_money", 900.0).putExtra("fee", plan.fee / 100.0);
        RepayPlanDetailsActivity activity = Robolectric.buildActivity(RepayPlanDetailsActivity.class, intent).setup().get();
        ExpandableListView periods = (ExpandableListView) activity.findViewById(R.id.lv_repay_plan);
        // One group for each of the three days, each with two bills.
        TestBackend.await(() -> periods.getExpandableListAdapter().getGroupCount() == 3);
        assertEquals(2, periods.getExpandableListAdapter().getChildrenCount(0));
        // Called for the second group without an assertion, so it must not throw.
        periods.getExpandableListAdapter().getChildrenCount(1);
        View bill = periods.getExpandableListAdapter().getChildView(0, 0, false, null, periods);
        // A bill's time is its period's day followed by " 09:00".
        assertEquals(plan.periods.get(0).day + " 09:00", ((TextView) bill.findViewById(R.id.tv_date_time)).getText().toString());
        View first = periods.getExpandableListAdapter().getGroupView(0, false, null, periods);
        assertEquals("第1期", ((TextView) first.findViewById(R.id.tv_terms)).getText().toString());
        // The total is 900 plus the fee, shown with two decimals.
        assertEquals(String.format("%.2f", 900 + plan.fee / 100.0), text(activity, R.id.tv_total_money));

        // a period with no consumption, in place of the list held
        RepayPlanDetails none = new com.google.gson.Gson().fromJson("{consumeBills:'[]',creditMoney:'100.00'}", RepayPlanDetails.class);
        com.torvidex.adaper.RepayPlanDetailsAdapter2 adapter = (com.torvidex.adaper.RepayPlanDetailsAdapter2) periods.getExpandableListAdapter();
        adapter.clear();
        adapter.add(none);
        adapter.notifyDataSetChanged();
        assertEquals(0, adapter.getChildrenCount(0));

        // In preview mode with an empty list, the confirm button returns CONFIRM_REPAY_PLAN at
        // once, so no wait is needed before the assertion.
        intent.putExtra("type", RepayPlanDetailsActivity.TYPE_PREVIEW)
                .putExtra("data_list", new ArrayList<RepayPlanDetails>());
        RepayPlanDetailsActivity preview = Robolectric.buildActivity(RepayPlanDetailsActivity.class, intent).setup().get();
        click(preview.getWindow().getDecorView(), R.id.btn_repay_plan_confirm);
        assertEquals(RepayPlanDetailsActivity.CONFIRM_REPAY_PLAN, shadowOf(preview).getResultCode());
    }
}
