package com.torvidex.core;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torvidex.TestBackend;
import com.torvidex.stub.Member;
import com.torvidex.utils.PreferencesHelper;

import org.robolectric.RuntimeEnvironment;

/** The app on this device, a member signed in on it past the first run, and a finger drawing a gesture on it. */
final class Device {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new member, signed in on this device, with the guide already seen. */
    static Member signedInPastTheGuide() {
        Member member = TestBackend.signIn(TestBackend.member());
        PreferencesHelper.putBoolean(app(), "isFirst", false);
        return member;
    }

    /** Draws the gesture (nodes numbered 1 to 9, row by row) on a laid-out lock view with one finger. */
    static void draw(View lock, String gesture) {
        // Every event shares one timestamp, used for both down time and event time.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < gesture.length(); i++) {
            // '1' maps to node 0 and '9' to node 8. Any other character lands off the 3x3 grid.
            int node = gesture.charAt(i) - '1';
            // Centre of the node's column. Node 5 (digit '6') is column 2, so x = width * 5 / 6.
            float x = lock.getWidth() * (node % 3 * 2 + 1) / 6f;
            float y = lock.getHeight() * (node / 3 * 2 + 1) / 6f;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            // Lifting the finger at the last node ends the gesture.
            if (i == gesture.length() - 1) {
                lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }
}
