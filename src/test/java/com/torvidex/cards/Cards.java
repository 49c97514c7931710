package com.torvidex.cards;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvidex.TestBackend;
import com.torvidex.activity.SupportBankActivity;
import com.torvidex.stub.CardRoutes;
import com.torvidex.stub.EarningsRoutes;
import com.torvidex.stub.Member;
import com.torvidex.utils.PreferencesHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import static org.robolectric.Shadows.shadowOf;

/** Screens and fragments opened as the app opens them, a real-named member, a bank chosen and a card paid with. */
final class Cards {


    /**
     * Holds only static helpers and is never instantiated.
     */
    private Cards() {
    }

    /** Closes the loading dialog that a screen left open and resets the tab the card pages ask the main screen
     *  for: both are kept across tests. */
    static void closeLoading() {
        com.torvidex.view.LoadingDialog.close();
        com.torvidex.activity.MainActivity.code = 0;
    }

    static CardRoutes cards() {
        return CardRoutes.of(TestBackend.backend());
    }

    static EarningsRoutes earnings() {
        return EarningsRoutes.of(TestBackend.backend());
    }

    /** A member that has passed the real-name check. */
    static Member realNamed() {
        // Marks the backend member and the stored "isFace" flag, so a screen sees the member as
        // face-checked whichever one it reads.
        Member member = TestBackend.signIn(TestBackend.member());
        member.name = "张三";
        member.idNo = "110101199003074514";
        member.face = true;
        PreferencesHelper.putBoolean(RuntimeEnvironment.getApplication(), "isFace", true);
        return member;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume, so its views exist and its
        // first requests have started when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the activity that the screen started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent off the started-activity queue, so a second call sees the next start.
        // If nothing was started, this fails rather than opening the wrong screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent + ", not " + type.getSimpleName());
        }
        return open(type, intent);
    }

    /** Shows a tab's fragment in a plain host, as MainActivity shows it. */
    static <T extends Fragment> T show(T fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow() runs the transaction at once, so the fragment's view exists on return.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the bank field of a card page, picks the named bank on the supported-bank page and hands it back. */
    static void chooseBank(Activity page, int field, String bankName) {
        page.findViewById(field).performClick();
        // This intent goes back to receiveResult() below, which matches it to the request code the
        // page used.
        Intent choose = shadowOf(page).getNextStartedActivityForResult().intent;
        SupportBankActivity banks = open(SupportBankActivity.class, choose);
        ListView list = banks.findViewById(com.torvidex.zhidaipay.R.id.lv_support_bank);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, since the list may not have laid out its
            // children.
            View row = list.getAdapter().getView(i, null, list);
            if (bankName.equals(((TextView) row.findViewById(com.torvidex.zhidaipay.R.id.tv_bank_name)).getText().toString())) {
                list.performItemClick(row, i, i);
                // Delivers what the bank page set as its result to the card page's
                // onActivityResult().
                shadowOf(page).receiveResult(choose, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
                return;
            }
        }
        // Fails when no row carries the name, instead of continuing with no bank chosen.
        throw new AssertionError("no bank " + bankName);
    }

    /** Picks the member's first card on the pay page, confirms with the pay password and opens the quick-pay page. */
    static com.torvidex.activity.XinanActivity payWithCard(Activity page, int chooser) {
        // Empties the started-activity queue, so next() at the end sees only the start caused by
        // the payment.
        while (shadowOf(page).getNextStartedActivity() != null) {
            // the screens started before this page
        }
        page.findViewById(chooser).performClick();
        // Waits until the card dialog has loaded at least one card from the backend.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() > 0);
        AlertDialog cards = (AlertDialog) ShadowDialog.getLatestDialog();
        cards.getListView().performItemClick(cards.getListView().getChildAt(0), 0, 0);
        // The page shows the chosen card's bank once the pick is applied.
        TestBackend.await(() -> text(page, com.torvidex.zhidaipay.R.id.tv_bank_name).equals("中国银行"));

        page.findViewById(com.torvidex.zhidaipay.R.id.btn_pay_into).performClick();
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        // The password dialog's field has no known id, so the first EditText in its window is
        // used.
        findEdit(password.getWindow().getDecorView()).setText("135790");
        password.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity() leaves the intent queued for next(), which then checks its
        // type.
        TestBackend.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        return next(page, com.torvidex.activity.XinanActivity.class);
    }

    /**
     * Searches depth first and returns the first EditText found, or null if the tree has none.
     */
    private static EditText findEdit(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
