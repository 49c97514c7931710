/*
 * Runs the launcher through its countdown and checks which screen it opens next. A first run opens
 * the guide, a saved gesture password opens the gesture check, and otherwise the main screen
 * opens. afterCountdown advances the main looper by five seconds of virtual time, asserts the
 * launcher finished and returns the first activity it started. Each test sets up sign-in and
 * gesture state before calling it.
 */
package com.torvidex.core;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.LinearLayout;

import com.torvidex.activity.GesturePasswordActivity;
import com.torvidex.activity.MainActivity;
import com.torvidex.activity.WelcomeActivity;
import com.torvidex.activity.WelcomeGuideActivity;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.zhidaipay.MyApp;
import com.torvidex.zhidaipay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher counts down, then opens the guide (first run), the gesture check or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent afterCountdown() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Five seconds of fake clock time on the main looper lets the countdown run out, which the
        // finishing check below requires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheGuideThenTheMainScreen() {
        Intent next = afterCountdown();
        assertEquals(WelcomeGuideActivity.class.getName(), next.getComponent().getClassName());

        WelcomeGuideActivity guide = Robolectric.buildActivity(WelcomeGuideActivity.class, next).setup().get();
        LinearLayout dots = guide.findViewById(R.id.ll_dots);
        // The first dot is opaque white and the second is white at 0x80 alpha, marking page 0 as
        // the current page.
        assertEquals(0xFFFFFFFF, dotColour(dots, 0));
        assertEquals(0x80FFFFFF, dotColour(dots, 1));
        guide.findViewById(R.id.btn_start_now).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Pressing start clears isFirst; with a default of true, false can only come from the
        // stored value.
        assertFalse(PreferencesHelper.getBoolean(guide, "isFirst", true));
    }

    private static int dotColour(LinearLayout dots, int page) {
        // Takes the current state of the dot's background, which must be a GradientDrawable for
        // the cast, and reads its default colour.
        return ((GradientDrawable) dots.getChildAt(page).getBackground().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void withTheGestureLockOnTheGestureIsCheckedFirst() {
        Device.signedInPastTheGuide();
        ((MyApp) Device.app()).saveGesturePassword("12369");
        Intent next = afterCountdown();
        assertEquals(GesturePasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(GesturePasswordActivity.REQUEST_PROOF_GESTURE, next.getIntExtra(GesturePasswordActivity.KEY_GESTURE_TYPE, 0));
    }

    @Test
    public void laterRunsGoStraightToTheMainScreen() {
        // Signed in past the guide with no gesture saved, the launcher goes straight to the main
        // screen.
        Device.signedInPastTheGuide();
        assertEquals(MainActivity.class.getName(), afterCountdown().getComponent().getClassName());
    }
}
