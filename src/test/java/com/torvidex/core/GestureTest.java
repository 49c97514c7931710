/*
 * Tests the nine-dot gesture lock in its set and check modes, and the settings switch that turns
 * it off. gesture() builds GesturePasswordActivity with the mode in KEY_GESTURE_TYPE and runs it
 * to the resumed state, so its lock view is laid out. Device.draw can then turn dot numbers into
 * touch positions on that view. Setting needs at least four dots and the same drawing twice before
 * it saves to MyApp; checking compares a drawing with the gesture MyApp holds.
 */
package com.torvidex.core;

import android.content.Intent;
import android.view.View;

import com.torvidex.activity.GesturePasswordActivity;
import com.torvidex.activity.MainActivity;
import com.torvidex.activity.SettingActivity;
import com.torvidex.zhidaipay.MyApp;
import com.torvidex.zhidaipay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setting the gesture lock (drawn twice), checking it at start, turning it off in the settings. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    private static GesturePasswordActivity gesture(int type) {
        Intent intent = new Intent(Device.app(), GesturePasswordActivity.class).putExtra(GesturePasswordActivity.KEY_GESTURE_TYPE, type);
        // setup() takes the activity through create, start, resume and visible, so the lock view
        // has a size before any drawing.
        return Robolectric.buildActivity(GesturePasswordActivity.class, intent).setup().get();
    }

    @Test
    public void setsTheGestureDrawnTwice() {
        Device.signedInPastTheGuide();
        GesturePasswordActivity activity = gesture(GesturePasswordActivity.REQUEST_SETTING_GESTURE);
        View lock = activity.findViewById(R.id.lock_9_view);
        // The first drawing only prompts for a repeat. The matching second one finishes with
        // RESULT_SUCCESS and saves and enables the gesture.
        Device.draw(lock, "1478");
        assertEquals(activity.getString(R.string.please_draw_gesture_again), ((android.widget.TextView) activity.findViewById(R.id.tv_notice)).getText().toString());
        Device.draw(lock, "1478");
        assertTrue(activity.isFinishing());
        assertEquals(GesturePasswordActivity.RESULT_SUCCESS, shadowOf(activity).getResultCode());
        MyApp app = (MyApp) Device.app();
        assertEquals("1478", app.getGesturePassword());
        assertTrue(app.isOpenGesture());
    }

    @Test
    public void theCheckAtStartLetsOnlyTheSavedGestureIn() {
        Device.signedInPastTheGuide();
        ((MyApp) Device.app()).saveGesturePassword("2589");
        GesturePasswordActivity activity = gesture(GesturePasswordActivity.REQUEST_PROOF_GESTURE);
        View lock = activity.findViewById(R.id.lock_9_view);
        // 2587 differs from 2589 only in its last dot, yet it is refused with a toast and nothing
        // starts. The exact 2589 opens MainActivity and finishes the lock.
        Device.draw(lock, "2587");
        assertEquals(activity.getString(R.string.gesture_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        Device.draw(lock, "2589");
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSettingsSwitchTurnsItOff() {
        Device.signedInPastTheGuide();
        MyApp app = (MyApp) Device.app();
        app.saveGesturePassword("3578");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The switch turns the lock off but keeps the saved gesture, 3578.
        settings.findViewById(R.id.setting_ToggleButton_Gesture_switch).performClick();
        assertFalse(app.isOpenGesture());
        assertEquals("3578", app.getGesturePassword());
    }

    @Test
    public void fewerThanFourDotsOrAMismatchedRepeatAreNotSaved() {
        Device.signedInPastTheGuide();
        GesturePasswordActivity activity = gesture(GesturePasswordActivity.REQUEST_SETTING_GESTURE);
        View lock = activity.findViewById(R.id.lock_9_view);
        // Three dots are refused with a toast and do not count as a first drawing.
        Device.draw(lock, "123");
        assertEquals(activity.getString(R.string.at_least_four_dot), ShadowToast.getTextOfLatestToast());
        Device.draw(lock, "1235");
        // 1236 does not match the first drawing, 1235, so nothing is saved and the screen stays
        // open.
        Device.draw(lock, "1236");
        assertEquals(activity.getString(R.string.two_gesture_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After the mismatch the first drawing is kept, so one more 1235 matches it, finishes the
        // screen and saves 1235.
        Device.draw(lock, "1235");
        assertTrue(activity.isFinishing());
        assertEquals("1235", ((MyApp) Device.app()).getGesturePassword());
    }
}
