/*
 * Exercises the account screens against the Backend test service: account info and head picture, a
 * credit card's info, the supported-bank picker, paged and filtered deal details, and setting then
 * checking the pay password. setUp gets the backend from TestBackend and signs in a fresh member
 * with a name and an ID number, which the card-info and pay-password screens compare against.
 * Screens load asynchronously, so tests poll with TestBackend.await until a view or the member
 * record shows the expected state, and reach private views and fragments by reflection. The card
 * flows share changeFirstCard and openCardInfo, which open the credit card list, tap the first
 * card's change and confirm the pay password dialog; openCardInfo then builds the info screen from
 * the intent the list started.
 */
package com.torvidex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.activity.AccountInfoActivity;
import com.torvidex.activity.BankCardListActivity;
import com.torvidex.activity.BankCardInfoActivity;
import com.torvidex.activity.DealDetailsActivity;
import com.torvidex.activity.ResetDealPasswordActivity;
import com.torvidex.activity.SupportBankActivity;
import com.torvidex.bean.CardList;
import com.torvidex.bean.SupportBank;
import com.torvidex.stub.Backend;
import com.torvidex.stub.Capital;
import com.torvidex.stub.Card;
import com.torvidex.stub.Member;
import com.torvidex.stub.Plan;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.view.WrapContentHeightViewPager;
import com.torvidex.zhidaipay.R;

import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account, the cards, the deals and the pay password, each from its screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountCardsTest {


    /**
     * The backend the screens talk to; tests set fields on its Member and Card objects directly
     * and read them back after saves.
     */
    private Backend backend;
    private Member member;

    @Before
    public void setUp() {
        backend = TestBackend.backend();
        // Signs in a newly created member, so cards, deals and passwords from other tests do not
        // show up.
        member = TestBackend.signIn(TestBackend.member());
        member.name = "张三";
        // The ID number typed in the pay-password test and expected in the card info's ID field.
        member.idNo = "110101199003071234";
    }

    // ---- account info

    @Test
    public void accountInfoShowsTheMemberAndSavesNickNameAndPicture() throws Exception {
        // A second member whose invite code becomes the signed-in member's referrer code, so the
        // screen can show the referrer's nick name.
        Member referrer = backend.addMember(TestBackend.newMobile(), "secret1");
        referrer.nickName = "老李";
        member.referrerCode = referrer.inviteCode;
        member.nickName = "小张";
        AccountInfoActivity activity = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        final EditText nick = activity.findViewById(R.id.et_nick_name);
        // The nick name fills in only when the asynchronous load finishes, so the other fields are
        // read after this wait.
        TestBackend.await(() -> nick.getText().toString().equals("小张"));
        assertEquals(member.mobile, text(activity, R.id.et_phone));
        assertEquals("老李", text(activity, R.id.et_recommend_man));

        // A picture from the album, cropped by the crop screen into the app's folder.
        activity.findViewById(R.id.ll_head_icon).performClick();
        // The chooser dialog; its list item at position 1 starts the album pick.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The album answers with a content URI, after which the screen starts a crop.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop's output URI is a file path, and the test writes the picture bytes there, as a
        // crop app would.
        Uri output = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        byte[] picture = "head picture".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(picture);
        }
        // An OK result with no data: the screen takes the picture from that output file.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        // another picture, whose crop is cancelled: the cropped one stays
        activity.findViewById(R.id.ll_head_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/2")));
        crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled second crop: the picture from the first crop must be the one saved.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, null);

        nick.setText("大张");
        // Save sends the nick name and the picture, and the screen finishes once the answer
        // arrives.
        activity.findViewById(R.id.btn_save).performClick();
        TestBackend.await(activity::isFinishing);
        assertEquals("大张", member.nickName);
        // The file stored under capPhoto holds exactly the bytes written, so the cancelled crop
        // replaced nothing.
        assertArrayEquals(picture, backend.file(member.capPhoto));
    }

    // ---- change a card's info

    @Test
    public void cardInfoLoadsTheCardAndSavesTheChange() {
        // A credit card carrying a bill day, a repay day, a CVN2 and an expiry, all of which the
        // screen shows and saves.
        Card card = member.addCard(new Card(Card.CREDIT, "招商银行", "6225880000003333", member.mobile));
        card.startDay = "5";
        card.endDay = "23";
        card.cvn2 = "123";
        card.expiredTime = "0528";
        // Goes through the card list and the pay password check, as the app does, before building
        // the info screen.
        BankCardInfoActivity activity = openCardInfo(card);
        assertEquals("5", text(activity, R.id.et_order_day));
        assertEquals("0528", text(activity, R.id.et_deadline));
        assertEquals("6225880000003333", text(activity, R.id.tv_bank_card_no));
        // The CVN2 row is shown for this credit card.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_cvn2).getVisibility());

        type(activity, R.id.et_order_day, "8");
        type(activity, R.id.et_repay_day, "26");
        type(activity, R.id.et_cvn2, "456");
        type(activity, R.id.et_deadline, "3009"); // year first: the screen turns it into 0930
        activity.findViewById(R.id.btn_save).performClick();
        TestBackend.await(activity::isFinishing);
        // Besides finishing, the screen sets SUCCESS_SAVE as its result code.
        assertEquals(BankCardInfoActivity.SUCCESS_SAVE, shadowOf(activity).getResultCode());
        // The four fields in order: bill day, repay day, CVN2 and the expiry as the screen
        // reordered it.
        assertEquals(Arrays.asList("8", "26", "456", "0930"),
                Arrays.asList(card.startDay, card.endDay, card.cvn2, card.expiredTime));
    }

    @Test
    public void cardInfoRefusesAnEmptyBillDay() {
        Card card = member.addCard(new Card(Card.CREDIT, "招商银行", "6225880000004444", member.mobile));
        card.startDay = "5";
        card.endDay = "23";
        BankCardInfoActivity activity = openCardInfo(card);
        // An empty bill day, which the screen must refuse with a toast, staying open.
        type(activity, R.id.et_order_day, "");
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入账单日", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The refused save left the stored bill day unchanged.
        assertEquals("5", card.startDay);
    }

    // ---- supported banks

    @Test
    public void supportedBanksFilterAndHandTheChosenBankBack() {
        // The third constructor argument is the flag the rows read: row 1, the only bank with "2",
        // shows the note checked below.
        ArrayList<SupportBank> banks = new ArrayList<>(Arrays.asList(new SupportBank("中国工商银行", "/b/1.png", "1"),
                new SupportBank("招商银行", "/b/2.png", "2"), new SupportBank("中国银行", "/b/3.png", "1")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupportBankActivity.class)
                .putParcelableArrayListExtra("data", banks).putExtra(SupportBankActivity.IS_CHOOSE, true);
        SupportBankActivity activity = Robolectric.buildActivity(SupportBankActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.lv_support_bank);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("(仅支持单一商户)", ((TextView) row(list, 1).findViewById(R.id.tv_multiple)).getText().toString());

        // Filtering by substring: the first query appears in two of the three names and the longer
        // one in only one.
        type(activity, R.id.et_search_content, "中国");
        assertEquals(2, list.getAdapter().getCount());
        type(activity, R.id.et_search_content, "中国银");
        assertEquals(1, list.getAdapter().getCount());
        // Switching to another query and back gives one match each time, so every filter starts
        // from the full list and not from the previous result.
        type(activity, R.id.et_search_content, "招商银");
        assertEquals(1, list.getAdapter().getCount());
        type(activity, R.id.et_search_content, "中国银");
        assertEquals(1, list.getAdapter().getCount());
        // Row 0 of the filtered list is the only match, so that bank comes back in the result
        // intent.
        list.performItemClick(row(list, 0), 0, 0);
        assertTrue(activity.isFinishing());
        SupportBank chosen = shadowOf(activity).getResultIntent().getParcelableExtra(SupportBankActivity.BANK);
        assertEquals("中国银行", chosen.getBankname());
    }

    // ---- deal details

    @Test
    public void dealDetailsPageFilterAndShowOne() throws Exception {
        Card card = member.addCard(new Card(Card.CREDIT, "招商银行", "6225880000005555", member.mobile));
        card.channels.add("2");
        member.grade = 1;
        // a plan's six periods run: a consumption, then a repayment, each
        Plan plan = backend.repay.build(member, card.id, RepayFixture.day(1), RepayFixture.day(6), "1200", "5000", 1, "2");
        plan.signed = true;
        plan.run(6);
        for (int i = 0; i < 3; i++) {
            member.addCapital(Capital.WITHDRAW, 50, Capital.SUCCESS, "", "");
        }
        // Added last, so it is the newest deal and heads the list.
        member.addCapital(Capital.AGENT, 650, Capital.SUCCESS, "黄金代理商", "");
        DealDetailsActivity activity = Robolectric.buildActivity(DealDetailsActivity.class).setup().get();
        PullToRefreshListView ptr = activity.findViewById(R.id.ptr_deal_details);
        final ListAdapter adapter = unwrapped(ptr.getRefreshableView());
        // The first page holds 10 of the 16 deals: 12 card deals, 3 withdrawals and the agent
        // payment.
        TestBackend.await(() -> adapter.getCount() == 10);

        // The newest first: the agent payment, with its detail in the title.
        View first = adapter.getView(0, null, ptr.getRefreshableView());
        assertEquals("升级代理商(黄金代理商)", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        first.findViewById(R.id.btn_check_details).performClick();
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        // The amount 650 is shown with two decimals in the detail dialog's message.
        assertTrue(((TextView) details.findViewById(android.R.id.message)).getText().toString().contains("650.00元"));
        details.dismiss();

        // The second page.
        TestBackend.pullUp(ptr);
        TestBackend.await(() -> adapter.getCount() == 16);

        // Only the withdrawals.
        activity.findViewById(R.id.tv_type).performClick();
        // choose finds the menu item by title and calls the popup's listener with it directly.
        choose(ShadowPopupMenu.getLatestPopupMenu(), "提现");
        // Only the three withdrawals match this type.
        TestBackend.await(() -> adapter.getCount() == 3);
        assertEquals("提现", text(activity, R.id.tv_type));

        // All types, and the card: its repayments only.
        activity.findViewById(R.id.tv_type).performClick();
        choose(ShadowPopupMenu.getLatestPopupMenu(), "全部类型");
        // Back to all types, so the first page of 10 again.
        TestBackend.await(() -> adapter.getCount() == 10);
        // The first click only starts loading the cards; the popup can list them only after that
        // load.
        activity.findViewById(R.id.tv_bank).performClick(); // loads the cards
        // Clicks again on each poll until a popup shows with two items, because a click before the
        // cards arrive shows no usable menu.
        TestBackend.await(() -> {
            activity.findViewById(R.id.tv_bank).performClick();
            return ShadowPopupMenu.getLatestPopupMenu() != null
                    && ShadowPopupMenu.getLatestPopupMenu().getMenu().size() == 2;
        });
        // The item's title is the card's bank name followed by its last four digits.
        choose(ShadowPopupMenu.getLatestPopupMenu(), "招商银行(5555)");
        // The card's 12 deals, first page of 10, newest a repayment followed below by its
        // consumption.
        TestBackend.await(() -> adapter.getCount() == 10
                && ((TextView) adapter.getView(0, null, ptr.getRefreshableView()).findViewById(R.id.tv_deal_type)).getText().toString().equals("还款"));
        assertEquals("消费", ((TextView) adapter.getView(1, null, ptr.getRefreshableView()).findViewById(R.id.tv_deal_type)).getText().toString());
        TestBackend.pullUp(ptr);
        // Pulling up adds the card's last 2 deals, 12 in all.
        TestBackend.await(() -> adapter.getCount() == 12);
    }

    // ---- pay password

    @Test
    public void payPasswordIsSetAfterIdNumberAndSmsCodeAndKeptForLaterChecks() {
        ResetDealPasswordActivity activity = Robolectric.buildActivity(ResetDealPasswordActivity.class).setup().get();
        WrapContentHeightViewPager pager = activity.findViewById(R.id.vp_pager);
        type(activity, R.id.password_edittext_id_card, member.idNo);
        activity.findViewById(R.id.password_button_get_code).performClick();
        // lastCode becomes non-null once the backend has sent the SMS code to the member's mobile.
        TestBackend.await(() -> backend.lastCode(member.mobile) != null);
        type(activity, R.id.password_edittext_validate_code, backend.lastCode(member.mobile));
        // The next button on page 0, found through its fragment, because both pages use the same
        // button id.
        page(activity, 0).findViewById(R.id.password_next_bt).performClick();
        // The pager moves to the set-password page only after the ID number and the code are
        // accepted.
        TestBackend.await(() -> pager.getCurrentItem() == 1);

        View set = page(activity, 1);
        ((EditText) set.findViewById(R.id.password_edittext_password)).setText("246810");
        ((EditText) set.findViewById(R.id.password_edittext_password_2)).setText("246810");
        set.findViewById(R.id.password_next_bt).performClick();
        TestBackend.await(activity::isFinishing);
        assertEquals("246810", member.payPassword);
        // Besides the member's password, the screen stores the flag the card list reads before
        // asking for the password.
        assertTrue(PreferencesHelper.getBoolean(activity, "isPayPassword"));

        // Later checks, as a card's change asks: a wrong password is refused, the right one opens the card.
        Card card = member.addCard(new Card(Card.CREDIT, "招商银行", "6225880000006666", member.mobile));
        // A wrong password: the backend's answer shows as a dialog message.
        BankCardListActivity list = changeFirstCard("111111");
        TestBackend.await(() -> "交易密码错误".equals(TestBackend.dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // No info screen was started after the wrong password.
        assertNull(shadowOf(list).getNextStartedActivityForResult());
        // The right password opens the info of the only card.
        assertEquals(card.id, opened(changeFirstCard("246810")).getId());
    }

    @Test
    public void leavingBeforeTheCodeArrivesStartsNoCountdown() {
        // The controller is kept so the activity can be torn down while the code request is still
        // running.
        ActivityController<ResetDealPasswordActivity> controller = Robolectric.buildActivity(ResetDealPasswordActivity.class).setup();
        type(controller.get(), R.id.password_edittext_id_card, member.idNo);
        int toasts = ShadowToast.shownToastCount();
        controller.get().findViewById(R.id.password_button_get_code).performClick();
        // Destroyed before the code's answer arrives.
        controller.pause().stop().destroy();
        // The toast count is compared with the count taken before the click, since earlier toasts
        // stay counted.
        TestBackend.await(() -> ShadowToast.shownToastCount() > toasts); // the code's answer
        // Runs two seconds of main-looper time so any countdown step posted after the answer would
        // run against the destroyed activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aWrongIdNumberIsRefusedAndNoCodeIsSent() {
        ResetDealPasswordActivity activity = Robolectric.buildActivity(ResetDealPasswordActivity.class).setup().get();
        // An ID number that differs from the member's.
        type(activity, R.id.password_edittext_id_card, "110101199003079999");
        activity.findViewById(R.id.password_button_get_code).performClick();
        TestBackend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("身份证号与实名认证信息不一致", message.getText().toString());
        // The refused ID number means no SMS code was recorded for the mobile.
        assertNull(backend.lastCode(member.mobile));

        // Nor does a made-up code let the member set the password.
        type(activity, R.id.password_edittext_validate_code, "000000");
        // Dismissed so the wait below can only be met by the dialog the next button shows.
        ShadowDialog.getLatestDialog().dismiss();
        page(activity, 0).findViewById(R.id.password_next_bt).performClick();
        TestBackend.await(() -> ShadowDialog.getLatestDialog().isShowing());
        // The pager stays on page 0, so the set-password page was never reached.
        assertEquals(0, ((WrapContentHeightViewPager) activity.findViewById(R.id.vp_pager)).getCurrentItem());
        assertNull(member.payPassword);
    }

    // ---- helpers

    /** Opens the card's info as the card list's change does, after the pay password. */
    private BankCardInfoActivity openCardInfo(Card card) {
        // A known password plus the preference flag make the list ask for it before opening the
        // card.
        member.payPassword = "135790";
        PreferencesHelper.putBoolean(RuntimeEnvironment.getApplication(), "isPayPassword", true);
        BankCardListActivity list = changeFirstCard("135790");
        assertEquals(card.id, opened(list).getId());
        // opened only peeked, so the same intent is still there to take and build the info screen
        // from.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        BankCardInfoActivity activity = Robolectric.buildActivity(BankCardInfoActivity.class, intent).setup().get();
        // Waits until the ID field shows the member's number and the private mBankList is filled,
        // so both asynchronous loads are done.
        TestBackend.await(() -> text(activity, R.id.tv_id_no).equals(member.idNo)
                && !((java.util.List<?>) ReflectionHelpers.getField(activity, "mBankList")).isEmpty());
        return activity;
    }

    /** Opens the credit card list, taps the change of its first card and confirms it with the pay password. */
    private static BankCardListActivity changeFirstCard(String password) {
        // TYPE_CREDIT opens the list on its credit cards.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BankCardListActivity.class)
                .putExtra("type", BankCardListActivity.TYPE_CREDIT);
        BankCardListActivity list = Robolectric.buildActivity(BankCardListActivity.class, intent).setup().get();
        // The private fragment that holds the credit card list.
        Fragment credits = ReflectionHelpers.getField(list, "credit_cardfragment");
        // Waits for the fragment's view and for at least one card row before tapping.
        TestBackend.await(() -> credits.getView() != null
                && ((ListView) credits.getView().findViewById(R.id.bank_card_listview)).getCount() > 0);
        // Row 0 is built from the unwrapped adapter and its change control clicked, which brings
        // up the pay password dialog.
        row(credits.getView().findViewById(R.id.bank_card_listview), 0).findViewById(R.id.tv_change).performClick();
        enterPayPassword(password);
        return list;
    }

    /** The card whose info the list opened, left for the test to open. */
    private static CardList opened(BankCardListActivity list) {
        // Peeks rather than takes, so the intent is left for the caller to start.
        TestBackend.await(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        return (CardList) shadowOf(list).peekNextStartedActivityForResult().intent.getSerializableExtra("data");
    }

    /** Types the password into the pay password dialog and confirms it. */
    private static void enterPayPassword(String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The password field is found by searching the dialog's views, since the test does not use
        // an id for it.
        editText(dialog.getWindow().getDecorView()).setText(password);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search that returns the first EditText met, or null when the tree holds none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void choose(PopupMenu menu, String title) {
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                // Calls the popup's listener directly with the item, as a tap on it would.
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        // Fails with the title when no item has it.
        throw new AssertionError(title);
    }

    private static View page(ResetDealPasswordActivity activity, int position) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Matched by simple class name: position 0 is the authentication page, any other
            // position the set-password page.
            if (fragment.getClass().getSimpleName().equals(position == 0 ? "AuthenticationFragment" : "SetDealPasswordFragment")) {
                return fragment.getView();
            }
        }
        throw new AssertionError(position);
    }

    private static View row(ListView list, int position) {
        // Builds a fresh view for the row from the adapter instead of reading a laid-out child.
        return unwrapped(list).getView(position, null, list);
    }

    /** The list's own adapter, without the pull-to-refresh header. */
    private static ListAdapter unwrapped(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Unwraps only when the list added header or footer views; otherwise the adapter is the
        // list's own.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String text(Activity activity, int id) {
        // Reads the view's text as a String for comparison.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
