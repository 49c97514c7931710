package com.torvidex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvidex.activity.MainActivity;
import com.torvidex.activity.WelcomeGuideActivity;
import com.torvidex.zhidaipay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does (README): the backend stand-in on this machine, then MyApp and the manifest's
 * launcher, follows it (countdown, the guide of a first run) to the main screen, and prints what that screen shows. Not part of the test run (see the pom's surefire excludes).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("backend: " + TestBackend.backend().host());
        // The manifest's launcher activity, found as the system finds it.
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        // Follows each screen to the one it starts, until the main screen or until a screen starts
        // nothing.
        while (next != null && !(screen instanceof MainActivity)) {
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            System.out.println("screen: " + screen.getClass().getSimpleName());
            if (screen instanceof WelcomeGuideActivity) {
                // The guide moves on only by its button. Other screens move on after a timer, so
                // five seconds of looper time are run.
                screen.findViewById(R.id.btn_start_now).performClick();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            }
            // Null when the screen started nothing. The loop then ends on that screen.
            next = shadowOf(screen).getNextStartedActivity();
        }
        // the main screen's first requests (version, carousel, notices, rates) are answered
        long until = System.currentTimeMillis() + 2000;
        // Wall-clock time, because the answers come on worker threads and are posted back only
        // while the looper runs.
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(screen.getWindow().getDecorView());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Every intent followed here names its component. One without a component fails here.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // A hidden view and all its children are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint in brackets.
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
