/*
 * Drives the liveness and face-compare steps end to end under Robolectric. Each test builds a run
 * with builder(results) and opens its SuperActivity, then feeds camera frames or stored photos
 * until the shared Results listener has heard a code. The first test also counts threads named
 * NativeFaceThread before and after a surface destroy and recreate, to check that only one extra
 * detector is left running. The second test stores both session photos before opening the
 * activity, so the compare step finds them when it starts.
 */
package com.lorritor.ui;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import com.lorritor.R;
import com.lorritor.api.AuthBuilder;
import com.lorritor.component.AuthComponentFactory;
import com.lorritor.component.CompareItemFactory;
import com.lorritor.component.CompareItemSession;
import com.lorritor.util.BitmapUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.lorritor.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The liveness and face-compare steps, from AuthBuilder to the listener. */
@RunWith(RobolectricTestRunner.class)
public class LivenessStepsTest {

    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty listener
     * and reads its first result at index 0.
     */
    private final Results results = new Results();

    @Before
    public void setUp() {
        // Grants the camera, phone and storage permissions, and registers back camera 0 and front
        // camera 1 after clearing any cameras left by an earlier test.
        device();
    }

    @Test
    public void actionsInTurnSendTheLivingPhoto() throws Exception {
        // Taken before the step starts because detector threads from earlier tests in the same JVM
        // may still be alive, so the check below compares against this baseline.
        long detectors = detectionThreads();
        // With the living component as the only follow, the liveness step is the newest fragment,
        // which step() returns after idling the looper.
        SuperActivity activity = start(builder(results).addFollow(AuthComponentFactory.getLivingComponent()));
        Fragment step = step(activity);
        surfaceCreated(step.getView().findViewById(R.id.udcredit_surfaceView_live));
        // the app goes to the background and back: one detection thread goes on
        surfaceDestroyed(step.getView().findViewById(R.id.udcredit_surfaceView_live));
        // Fires surfaceCreated a second time after surfaceDestroyed, as when the app returns to
        // the foreground.
        surfaceCreated(step.getView().findViewById(R.id.udcredit_surfaceView_live));
        // Exactly one thread over the baseline means the destroy and recreate cycle did not leave
        // a second detector running.
        assertEquals(detectors + 1, detectionThreads());
        // Frames are fed only after this click, so the step is already in its action phase when
        // they arrive.
        step.getView().findViewById(R.id.udcredit_tv_start_live).performClick();

        // The two frames alternate through frames[i % 2] (plain, changed, plain, ...), so
        // successive frames differ in the lower half of the face; feeding stops once a code is
        // heard, or fails after 60 seconds.
        feedUntil(step, new byte[][]{faceFrame(false), faceFrame(true)}, () -> !results.codes.isEmpty());

        assertEquals(AuthBuilder.OPTION_LIVENESS, (int) results.codes.get(0));
        JSONObject result = results.results.get(0);
        assertEquals("true", result.getString("success"));
        assertFalse(result.getString("living_photo").isEmpty());
    }

    /**
     * Counts the threads that are alive across the whole JVM, by name, from the keys of
     * getAllStackTraces.
     */
    private static long detectionThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> "NativeFaceThread".equals(t.getName())).count();
    }

    /** A photo: a light oval face on grey, lighter by the given amount. */
    private static byte[] photo(int lighter) {
        // 120 by 160 pixels in row-major order, so pixel (x, y) is at index y * 120 + x.
        int[] colors = new int[120 * 160];
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 120; x++) {
                // Normalises to an ellipse centred at (60, 80) with half-axes 45 and 60, so dx² +
                // dy² < 1 holds inside the face.
                double dx = (x - 60) / 45.0;
                double dy = (y - 80) / 60.0;
                // The face is 220 and the background 90, both raised by lighter and capped at 255:
                // with lighter 20 they become 240 and 110.
                int lum = Math.min(255, (dx * dx + dy * dy < 1 ? 220 : 90) + lighter);
                // Opaque grey, with the same lum in the red, green and blue bytes.
                colors[y * 120 + x] = 0xFF000000 | lum << 16 | lum << 8 | lum;
            }
        }
        return BitmapUtil.bitmap2Bytes(Bitmap.createBitmap(colors, 120, 160, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void comparedPhotosGiveTheirSimilarity() throws Exception {
        // Starting the builder without opening the activity leaves time to store the photos before
        // the compare step reads them.
        builder(results).addFollow(AuthComponentFactory.getCompareFaceComponent()
                .setCompareItemA(CompareItemFactory.getCompareItemBySessionId(CompareItemSession.SessionType.PHOTO_IDENTIFICATION))
                .setCompareItemB(CompareItemFactory.getCompareItemBySessionId(CompareItemSession.SessionType.PHOTO_LIVING)))
                .start(RuntimeEnvironment.getApplication());
        // the photos the session's ID-card and liveness steps would have taken
        CompareItemSession.putPhoto(CompareItemSession.SessionType.PHOTO_IDENTIFICATION, photo(0));
        // Twenty levels lighter, so the two photos differ but should still score above 0.9.
        CompareItemSession.putPhoto(CompareItemSession.SessionType.PHOTO_LIVING, photo(20));
        // Opens the SuperActivity from the intent that start queued.
        open();

        // No frames are fed, because the compare step works from the stored photos, so the looper
        // is only pumped until a result arrives.
        waitUntil(() -> !results.codes.isEmpty());

        assertEquals(AuthBuilder.OPTION_COMPARE_FACE, (int) results.codes.get(0));
        JSONObject result = results.results.get(0);
        assertEquals("true", result.getString("success"));
        // The similarity arrives as a string and is parsed before it is compared.
        assertTrue(Double.parseDouble(result.getString("similarity")) > 0.9);
    }
}
