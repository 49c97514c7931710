/*
 * Drives identity verification, binding a deposit card with an SMS code, binding a credit card,
 * and the card list against the shared backend, checking the Member and Card records it keeps.
 * Each test signs a member in through TestBackend, opens a page, fills its fields through Cards
 * helpers and waits with TestBackend.await for the answer. depositPage and creditPage open a form,
 * wait until it shows the member's id number loaded from the backend, and fill every field but the
 * one a test varies. The card list is read through the fragments the activity holds in private
 * fields, found by reflection, with row counts that leave out header and footer views.
 */
package com.torvidex.cards;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.torvidex.MineFragment;
import com.torvidex.TestBackend;
import com.torvidex.activity.BankCardListActivity;
import com.torvidex.activity.BindCreditCardActivity;
import com.torvidex.activity.BindDepositCardActivity;
import com.torvidex.activity.MainActivity;
import com.torvidex.activity.RealNameAuthenticationActivity;
import com.torvidex.stub.Card;
import com.torvidex.stub.Member;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.zhidaipay.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.torvidex.TestBackend.backend;
import static com.torvidex.TestBackend.dialogMessage;
import static com.torvidex.TestBackend.member;
import static com.torvidex.TestBackend.signIn;
import static com.torvidex.cards.Cards.chooseBank;
import static com.torvidex.cards.Cards.open;
import static com.torvidex.cards.Cards.text;
import static com.torvidex.cards.Cards.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The real-name page, binding a deposit card (SMS confirm) and a credit card, the card list. */
@RunWith(RobolectricTestRunner.class)
public class CardBindingTest {

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        Cards.closeLoading();
    }

    /**
     * Opens the deposit form and fills it; the caller still has to request and type the SMS code.
     */
    private static BindDepositCardActivity depositPage(Member member) {
        final BindDepositCardActivity page = open(BindDepositCardActivity.class);
        // Waits until the page shows the member's id number, which shows the member's data has
        // been loaded before the form is filled.
        TestBackend.await(() -> member.idNo.equals(text(page, R.id.tv_id_no)));
        assertEquals(member.name, text(page, R.id.tv_name));
        chooseBank(page, R.id.tv_bank_name, "中国工商银行");
        type(page, R.id.et_phone, member.mobile);
        // The number is typed with spaces; the stored card number has none.
        type(page, R.id.et_deposit_card_no, "6222 0200 0000 1234");
        return page;
    }

    /**
     * Opens the credit card form and fills every field; cvn2 is a parameter so a test can give one
     * of the wrong length.
     */
    private static BindCreditCardActivity creditPage(Member member, String cvn2) {
        final BindCreditCardActivity page = open(BindCreditCardActivity.class);
        TestBackend.await(() -> member.idNo.equals(text(page, R.id.bind_bank_card_edittext_Id_card)));
        chooseBank(page, R.id.bind_bank_card_layout_bank, "招商银行");
        type(page, R.id.bind_bank_card_edittext_Bank_card, "6225880000005678");
        type(page, R.id.bind_bank_card_edittext_Mobile, member.mobile);
        // The expiry given as four digits, stored on the card as it was typed.
        type(page, R.id.bind_bank_card_edittext_Validity_period, "0526");
        type(page, R.id.bind_bank_card_edittext_cvn, cvn2);
        // The order day and repay day are stored as startDay and endDay.
        type(page, R.id.bank_card_order_day, "5");
        type(page, R.id.bank_card_repay_day, "23");
        return page;
    }

    @Test
    public void realNamePageSendsNameAndIdThenAsksForTheDepositCard() {
        // A new member signed in on the device, with no verification done yet.
        Member member = signIn(member());
        final RealNameAuthenticationActivity page = open(RealNameAuthenticationActivity.class);
        type(page, R.id.bind_bank_card_edittext_name, "李四");
        // An id number ending in a lowercase x; the backend ends up holding it in uppercase.
        type(page, R.id.edittext_Id_card, "11010119900307451x");
        page.findViewById(R.id.button_next).performClick();
        TestBackend.await(page::isFinishing);
        assertTrue(member.face);
        assertEquals("李四", member.name);
        assertEquals("11010119900307451X", member.idNo);
        assertTrue(PreferencesHelper.getBoolean(page, "isFace"));
        // Finishing the page starts the card binding page for a result, with card_type "1".
        android.content.Intent next = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(BindCreditCardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("card_type"));
    }

    @Test
    public void realNameRefusesABadIdNumber() {
        Member member = signIn(member());
        final RealNameAuthenticationActivity page = open(RealNameAuthenticationActivity.class);
        type(page, R.id.bind_bank_card_edittext_name, "李四");
        type(page, R.id.edittext_Id_card, "12345");
        page.findViewById(R.id.button_next).performClick();
        // A five-character id number is refused with a dialog, and the page stays open.
        TestBackend.await(() -> "身份证号格式不正确".equals(dialogMessage()));
        assertFalse(page.isFinishing());
        // The refusal leaves the member unverified.
        assertFalse(member.face);
    }

    @Test
    public void bindsADepositCardWithTheSmsCode() {
        // A member already verified by name and id number, as the card pages require.
        Member member = Cards.realNamed();
        final BindDepositCardActivity page = depositPage(member);
        page.findViewById(R.id.btn_get_code).performClick();
        // Waits until the backend has issued a code, then until the button shows the countdown.
        TestBackend.await(() -> backend().lastCode(member.mobile) != null);
        TestBackend.await(() -> text(page, R.id.btn_get_code).startsWith("重新获取("));
        // After the countdown, the code is asked for again and counts down again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        // Sixty idle seconds run the whole countdown, after which the button shows plain "重新获取"
        // again.
        assertEquals("重新获取", text(page, R.id.btn_get_code));
        // A second request restarts the countdown; the code typed next is the newest one.
        page.findViewById(R.id.btn_get_code).performClick();
        TestBackend.await(() -> text(page, R.id.btn_get_code).startsWith("重新获取("));
        // Types the latest code, so the first code is no longer the one being checked.
        type(page, R.id.et_sms_code, backend().lastCode(member.mobile));
        page.findViewById(R.id.btn_submit).performClick();
        TestBackend.await(page::isFinishing);
        // A successful binding finishes with result code 23 and records one deposit card.
        assertEquals(23, shadowOf(page).getResultCode());
        assertTrue(member.depositCard);
        assertEquals(1, member.cards.size());
        Card card = member.cards.get(0);
        assertEquals(Card.DEPOSIT, card.cardType);
        // Stored without the spaces that were typed.
        assertEquals("6222020000001234", card.cardno);
        assertEquals("中国工商银行", card.bankName);
        assertTrue(PreferencesHelper.getBoolean(page, "isDepositCard"));
    }

    @Test
    public void aWrongSmsCodeBindsNoCard() {
        Member member = Cards.realNamed();
        final BindDepositCardActivity page = depositPage(member);
        page.findViewById(R.id.btn_get_code).performClick();
        TestBackend.await(() -> backend().lastCode(member.mobile) != null);
        TestBackend.await(() -> text(page, R.id.btn_get_code).startsWith("重新获取("));
        // Always differs from the issued code: "111111" if the backend issued "000000", otherwise
        // "000000".
        type(page, R.id.et_sms_code, "000000".equals(backend().lastCode(member.mobile)) ? "111111" : "000000");
        page.findViewById(R.id.btn_submit).performClick();
        // A wrong code is refused with a dialog; no card is bound and the deposit flag stays
        // false.
        TestBackend.await(() -> "验证码错误".equals(dialogMessage()));
        assertFalse(page.isFinishing());
        assertTrue(member.cards.isEmpty());
        assertFalse(member.depositCard);
    }

    @Test
    public void aCardOfSomeoneElseIsRefused() {
        Member member = Cards.realNamed();
        final BindDepositCardActivity page = depositPage(member);
        ((android.widget.TextView) page.findViewById(R.id.tv_name)).setText("王五");
        // Requesting a code with another person's name in the name field triggers the holder
        // check.
        page.findViewById(R.id.btn_get_code).performClick();
        // The refusal names the rule that the cardholder must be the verified member.
        TestBackend.await(() -> "持卡人须为实名认证本人".equals(dialogMessage()));
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dismissing with the negative button enables the code button again for another try.
        TestBackend.await(() -> page.findViewById(R.id.btn_get_code).isEnabled());
        assertTrue(member.cards.isEmpty());
    }

    @Test
    public void bindsACreditCardAndGoesBackToTheMainScreen() {
        Member member = Cards.realNamed();
        // A three-digit cvn2, which passes the length check.
        final BindCreditCardActivity page = creditPage(member, "123");
        page.findViewById(R.id.bind_bank_card_button_next).performClick();
        TestBackend.await(page::isFinishing);
        assertTrue(member.creditCard);
        Card card = member.cards.get(0);
        assertEquals(Card.CREDIT, card.cardType);
        assertEquals("招商银行", card.bankName);
        assertEquals("5", card.startDay);
        assertEquals("23", card.endDay);
        assertEquals("0526", card.expiredTime);
        Intent next = shadowOf(page).getNextStartedActivity();
        // After binding, the page starts MainActivity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // the main screen opens on 我的 once; a later return keeps the tab the member chose
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Idling lets the main screen finish showing its first tab before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the MineFragment the main screen holds; get() fails the test if none exists.
        Fragment mine = main.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof MineFragment).findFirst().get();
        // Opened after binding, the main screen shows the mine tab.
        assertFalse(mine.isHidden());
        ((LinearLayout) main.get().findViewById(R.id.tab)).getChildAt(1).performClick();
        // Pause and resume stand for a later return to the screen; the mine tab must stay hidden
        // because another tab was chosen.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mine.isHidden());
    }

    @Test
    public void aShortCvn2IsAskedForAgain() {
        Member member = Cards.realNamed();
        // A two-digit cvn2, one short of the three required.
        final BindCreditCardActivity page = creditPage(member, "12");
        page.findViewById(R.id.bind_bank_card_button_next).performClick();
        // The toast appears without any wait, so the length check runs on the client and binds no
        // card.
        assertEquals("请输入3位cvn2码", ShadowToast.getTextOfLatestToast());
        assertTrue(member.cards.isEmpty());
    }

    @Test
    public void cardListShowsTheBoundCardsByKind() {
        Member member = Cards.realNamed();
        // One deposit and two credit cards, so the two lists can be told apart by their counts.
        member.addCard(new Card(Card.DEPOSIT, "中国银行", "6216610000001111", member.mobile));
        member.addCard(new Card(Card.CREDIT, "招商银行", "6225880000002222", member.mobile));
        member.addCard(new Card(Card.CREDIT, "交通银行", "6222530000003333", member.mobile));
        // Opened with type TYPE_CREDIT, which the pager also uses as its start page index.
        final BankCardListActivity list = open(BankCardListActivity.class, new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), BankCardListActivity.class)
                .putExtra("type", BankCardListActivity.TYPE_CREDIT));
        ViewPager pager = list.findViewById(R.id.card_list_vp_pager);
        // TYPE_CREDIT doubles as the page index of the credit list.
        assertEquals(BankCardListActivity.TYPE_CREDIT, pager.getCurrentItem());
        assertEquals(list.getString(R.string.add_credit_card), text(list, R.id.card_list_button_add_bank_card));
        // Waits for the credit list to hold two rows, then expects the deposit list to hold one.
        TestBackend.await(() -> rows(fragment(list, "credit_cardfragment")) == 2);
        assertEquals(1, rows(fragment(list, "deposit_cardfragment")));
        android.widget.ListView deposits = findList(fragment(list, "deposit_cardfragment"));
        // The deposit row's tv_change view is hidden.
        assertEquals(View.GONE, deposits.getAdapter().getView(0, null, deposits).findViewById(R.id.tv_change).getVisibility());

        list.findViewById(R.id.card_list_button_add_bank_card).performClick();
        android.content.Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(BindCreditCardActivity.class.getName(), add.getComponent().getClassName());
        // Adding from the credit page opens the credit card form with card_type "2".
        assertEquals("2", add.getStringExtra("card_type"));
    }

    /**
     * Reads the named fragment field by reflection and returns its view, which can be null before
     * the fragment has one.
     */
    private static View fragment(BankCardListActivity list, String name) {
        // The field name must match the activity's field exactly, or the reflection call fails.
        return org.robolectric.util.ReflectionHelpers.<android.support.v4.app.Fragment>getField(list, name).getView();
    }

    /** The rows of a card fragment's list. */
    private static int rows(View fragmentView) {
        // -1 stands for "not loaded yet", so an await that expects a count keeps polling.
        if (fragmentView == null) {
            return -1;
        }
        android.widget.ListView list = findList(fragmentView);
        // Counts data rows only: a list with one header, two cards and no footer gives 3 - 1 - 0 =
        // 2.
        return list == null || list.getAdapter() == null ? -1
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Depth-first search that returns the view itself if it is a ListView, else the first ListView
     * among its descendants, or null.
     */
    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        // Children are searched in index order, so when a fragment holds more than one list, the
        // first one found is returned.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
