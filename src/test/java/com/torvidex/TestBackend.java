package com.torvidex;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.stub.Backend;
import com.torvidex.stub.Member;
import com.torvidex.utils.PreferencesHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The in-process backend stand-in that UrlContant points at, a member signed in on it, a wait for answers and
 *  the message of the dialog shown, and a finger's pull up. */
public final class TestBackend {

    /**
     * Created once and shared by every test of the run.
     */
    private static Backend backend;
    private static final AtomicInteger mobiles = new AtomicInteger();

    /**
     * Synchronized so two first callers do not start two backends.
     */
    public static synchronized Backend backend() {
        if (backend == null) {
            try {
                backend = new Backend(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            backend.start();
            // Set only once the backend runs, so the host is known.
            System.setProperty("repayapp.host", backend.host());
        }
        return backend;
    }

    /** A mobile number that no other test of this run has used. */
    public static String newMobile() {
        // 138 then the counter padded to 8 digits: the first call gives 13800000001. Past 99999999
        // the number grows beyond 11 digits.
        return String.format("138%08d", mobiles.incrementAndGet());
    }

    /** A new member, with a mobile no other test uses. */
    public static Member member() {
        return backend().addMember(newMobile(), "pw");
    }

    /** Signs the member in on this device, as the sign-in and the auth state leave it: its id, mobile and agent id. */
    public static Member signIn(Member member) {
        PreferencesHelper.putString(RuntimeEnvironment.getApplication(), "member_id", member.id);
        PreferencesHelper.putString(RuntimeEnvironment.getApplication(), "mobile", member.mobile);
        PreferencesHelper.putString(RuntimeEnvironment.getApplication(), "agent_id", member.agentId);
        return member;
    }

    /** The message of the dialog shown, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so a wait for a message ends only on a dialog still
        // showing.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // A dialog without the standard message view gives null.
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Runs the main looper until the condition holds: requests are answered on worker threads. */
    public static void await(Callable<Boolean> condition) {
        // Ten seconds of wall-clock time, as the answers come from worker threads.
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < deadline) {
                // Runs what the workers posted to the main thread. The sleep gives them time to
                // post more.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // An exception from the condition, or an interrupted sleep, fails the test.
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /** Scrolls the list to its end and drags it up there in small steps, as a finger pulls for the next page. */
    public static void pullUp(PullToRefreshListView ptr) {
        // Scrolls to the last row and lays it out, so the list is at its end before the drag.
        ptr.getRefreshableView().setSelection(ptr.getRefreshableView().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
        // From y 297 to 102 in steps of 3 gives 66 moves. The finger then lifts at 100, a
        // 200-pixel pull.
        for (int y = 297; y >= 100; y -= 3) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 100, 0));
    }
}
