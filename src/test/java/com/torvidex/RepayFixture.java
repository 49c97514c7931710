package com.torvidex;

import android.app.Dialog;
import android.view.View;

import com.torvidex.stub.Backend;
import com.torvidex.stub.Card;
import com.torvidex.stub.Member;
import com.torvidex.stub.Plan;
import com.torvidex.utils.PreferencesHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;

/** A signed-in activated member with a credit card, and plans built on the stand-in. */
final class RepayFixture {

    /**
     * Static, so every fixture in the run gets a different card number.
     */
    private static int next;

    final Backend backend = TestBackend.backend();
    final Member member;
    final Card card;

    RepayFixture() {
        int n = ++next;
        member = TestBackend.signIn(TestBackend.member());
        member.grade = 1;
        // %04d pads n to four digits: n = 7 gives "6225880012340007", 16 digits in all.
        card = backend.addCard(member, Card.CREDIT, "招商银行", String.format("622588001234%04d", n));
        card.channels.add("2");
        card.startDay = "5";
        card.endDay = "25";
        // The app reads the grade from preferences, so it is kept in step with the member's.
        PreferencesHelper.putInt(RuntimeEnvironment.getApplication(), "grade", member.grade);
    }

    /** Midnight of the day this many days from today. */
    static long day(int fromToday) {
        // Uses the system zone, so the midnight falls on the device's calendar day.
        return LocalDate.now().plusDays(fromToday).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** A plan on a new credit card of the member, from tomorrow for the days given. */
    Plan plan(int days, String amount, int count, boolean signed) throws Backend.Refused {
        // Swapping the prefix gives a number unlike the fixture card's: "6225880012340001" becomes
        // "6226880012340001".
        Card other = backend.addCard(member, Card.CREDIT, "中信银行", card.cardno.replace("6225", "6226"));
        other.channels.add("2");
        Plan plan = backend.repay.build(member, other.id, day(1), day(days), amount, "5000", count, "2");
        // Signed plans are also marked paid, as confirming an unpaid plan is refused.
        plan.paid = signed;
        plan.signed = signed;
        return plan;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }
}
