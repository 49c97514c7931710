/*
 * Drives the certification screen, LaunchActivity, against the in-process test backend. Each test
 * signs a member in, sets that member's flags on the backend, opens the screen and then waits with
 * TestBackend.await until the backend's answer shows in the views. The real-name test follows the
 * screen into the identity SDK's SuperActivity and feeds generated camera frames through
 * SdkTestSupport until the backend records the face check. The activation test hands a scanned
 * invite code back to the screen as an activity result. After each test, tearDown clears the
 * loading dialog and MainActivity.code, which otherwise carry over into the next test.
 */
package com.torvidex.cards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lorritor.R;
import com.lorritor.SdkTestSupport;
import com.lorritor.ui.SuperActivity;
import com.torvidex.TestBackend;
import com.torvidex.activity.LaunchActivity;
import com.torvidex.activity.pay.PaymentDetailsActivity;
import com.torvidex.stub.CardRoutes;
import com.torvidex.stub.Member;
import com.torvidex.utils.PreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static com.torvidex.TestBackend.backend;
import static com.torvidex.TestBackend.member;
import static com.torvidex.TestBackend.signIn;
import static com.torvidex.cards.Cards.open;
import static com.torvidex.cards.Cards.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The certification centre - the member's steps, real name through the identity SDK, an activation code. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    /**
     * Runs after every test, failed ones included, so a dialog or tab code left by one test cannot
     * change what the next one sees.
     */
    @After
    public void tearDown() {
        Cards.closeLoading();
    }

    /**
     * The start button's text tells which step the screen offers next, and clicking it starts that
     * step, so every test reads and clicks this one id.
     */
    private static final int APP_R_START = com.torvidex.zhidaipay.R.id.launch_button_start;

    @Test
    public void showsTheMembersStepsFromTheBackend() {
        Member member = signIn(member());
        member.face = true;
        member.depositCard = true;
        final LaunchActivity launch = open(LaunchActivity.class);
        // The screen fills in only after the backend answers, so the step icons are checked only
        // once the button reads the activation string. With face and deposit card set, steps 1 and
        // 2 show as done while 3 and 4 stay hidden.
        TestBackend.await(() -> launch.getString(com.torvidex.zhidaipay.R.string.start_account_active).equals(text(launch, APP_R_START)));
        assertEquals(View.VISIBLE, launch.findViewById(com.torvidex.zhidaipay.R.id.launch_image_success_1).getVisibility());
        assertEquals(View.VISIBLE, launch.findViewById(com.torvidex.zhidaipay.R.id.launch_image_success_2).getVisibility());
        assertEquals(View.GONE, launch.findViewById(com.torvidex.zhidaipay.R.id.launch_image_success_3).getVisibility());
        assertEquals(View.GONE, launch.findViewById(com.torvidex.zhidaipay.R.id.launch_image_success_4).getVisibility());

        launch.findViewById(APP_R_START).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call would
        // see the next start, not this one.
        Intent pay = shadowOf(launch).getNextStartedActivity();
        assertEquals(PaymentDetailsActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("active_account", pay.getStringExtra("type"));
    }

    @Test
    public void realNameRunsTheSdkAndSendsItsResult() {
        SdkTestSupport.device();
        Member member = signIn(member());
        final LaunchActivity launch = open(LaunchActivity.class);
        // The wait ends on either sign that the screen has loaded: the button offers the bank-card
        // step, or the private type field, read by reflection, is 0.
        TestBackend.await(() -> launch.getString(com.torvidex.zhidaipay.R.string.start_bank_card).equals(text(launch, APP_R_START))
                || ReflectionHelpers.<Integer>getField(launch, "type") == 0);
        launch.findViewById(APP_R_START).performClick();
        // The SDK's activity may be started from the application context rather than from the
        // screen, so both queues are polled; the screen's queue is then taken first.
        TestBackend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || shadowOf(launch).peekNextStartedActivity() != null);
        Intent sdk = shadowOf(launch).getNextStartedActivity();
        if (sdk == null) {
            sdk = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Building SuperActivity from the captured intent gives the SDK the extras the app put on
        // it.
        SuperActivity activity = Robolectric.buildActivity(SuperActivity.class, sdk).setup().get();

        // the ID card, front then back, and the confirmation of what was read
        final Fragment ocr = SdkTestSupport.step(activity);
        // The OCR step's preview surface is reported as created before any frame reaches it.
        SdkTestSupport.surfaceCreated(SdkTestSupport.preview(ocr, R.id.udcredit_preview_id));
        // The front of the card, with the portrait box reworked by withPortrait, is fed until the
        // fragment's isScanningFront flag turns false, meaning it has moved on to the back.
        SdkTestSupport.feedUntil(ocr, withPortrait(SdkTestSupport.cardFrame("id_name=张三;id_number=110101199003074514")),
                () -> !ReflectionHelpers.<Boolean>getField(ocr, "isScanningFront"));
        // The back is fed until the SDK shows its confirmation dialog of what was read, which the
        // next line accepts.
        SdkTestSupport.feedUntil(ocr, SdkTestSupport.cardFrame("issue_authority=北京市公安局;valid_date=2015.01.01-2035.01.01"),
                () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // liveness, then the face compare of the two photos
        final Fragment live = SdkTestSupport.step(activity);
        SdkTestSupport.surfaceCreated(live.getView().findViewById(R.id.udcredit_surfaceView_live));
        live.getView().findViewById(R.id.udcredit_tv_start_live).performClick();
        // The no-face and face frames are fed until the step fragment changes or the backend
        // already has face set.
        SdkTestSupport.feedUntil(live, new byte[][]{SdkTestSupport.faceFrame(false), SdkTestSupport.faceFrame(true)},
                () -> live != SdkTestSupport.step(activity) || member.face);
        // Feeding can stop on a step change before the backend has stored the result, so this wait
        // holds until member.face is true.
        SdkTestSupport.waitUntil(() -> member.face);
        // The app keeps its own copy of the result in preferences; this covers the round trip back
        // to the screen.
        TestBackend.await(() -> PreferencesHelper.getBoolean(launch, "isFace"));
        assertEquals("张三", member.name);
        assertEquals("110101199003074514", member.idNo);
        assertEquals(launch.getString(com.torvidex.zhidaipay.R.string.Get_through),
                text(launch, com.torvidex.zhidaipay.R.id.launch_textview_status_1));
        // Nothing logged under the kmsg tag may contain the identity number read from the card.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("kmsg")) {
            assertFalse(item.msg.contains("110101199003074514"));
        }
    }

    /**
     * The card's portrait (the right third of the card) as the liveness photo shows the face: lit in the
     * middle, dark above, below and at the sides.
     */
    private static byte[] withPortrait(byte[] frame) {
        // The frame is one byte per pixel in rows, so pixel (x, y) sits at y * WIDTH + x. Inside
        // the box y 60..419, x 400..559, every pixel outside the inner rectangle y 150..329, x
        // 410..549 is set to 20. For example, (x 450, y 100) lies above 150 and turns dark, while
        // (x 450, y 200) keeps its value.
        for (int y = 60; y < 420; y++) {
            for (int x = 400; x < 560; x++) {
                if (y < 150 || y >= 330 || x < 410 || x >= 550) {
                    frame[y * SdkTestSupport.WIDTH + x] = 20;
                }
            }
        }
        // the card's outline stays lit, so that the card is still found whole
        for (int x = 400; x < 560; x++) {
            // Rows 60, 418 and 419 across x 400..559 are lit again. 240 is outside the byte range,
            // so the cast stores -16, which reads as 240 when taken unsigned.
            frame[60 * SdkTestSupport.WIDTH + x] = (byte) 240;
            frame[418 * SdkTestSupport.WIDTH + x] = (byte) 240;
            frame[419 * SdkTestSupport.WIDTH + x] = (byte) 240;
        }
        for (int y = 60; y < 420; y++) {
            // Columns 558 and 559 over rows 60..419 are lit again as the right edge.
            frame[y * SdkTestSupport.WIDTH + 558] = (byte) 240;
            frame[y * SdkTestSupport.WIDTH + 559] = (byte) 240;
        }
        return frame;
    }

    @Test
    public void anAgentsMemberActivatesWithAScannedCode() {
        Member member = signIn(member());
        member.face = true;
        member.depositCard = true;
        member.agentIn = true;
        // The code belongs to a second, newly added member; one code is made and the first entry
        // of the list is taken.
        CardRoutes.InviteCode code = Cards.cards().addInviteCodes(backend().addMember(TestBackend.newMobile(), "pw"), 1).get(0);
        final LaunchActivity launch = open(LaunchActivity.class);
        // The wait lasts until the app has stored the agent flag it read from the backend, so the
        // start button now leads to the scan dialog.
        TestBackend.await(() -> PreferencesHelper.getBoolean(launch, "isAgentIn"));
        launch.findViewById(APP_R_START).performClick();
        AlertDialog scan = ShadowAlertDialog.getLatestAlertDialog();
        scan.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the start that the dialog's button posted, so the capture
        // intent is queued before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent capture = shadowOf(launch).getNextStartedActivityForResult().intent;
        // The code comes back under the extra "result", in the shape the screen reads from its
        // capture screen.
        shadowOf(launch).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("result", code.invitationcode));
        // Activation must show both on the backend (grade 1) and in the app's stored grade, which
        // the screen sets after the backend answers.
        TestBackend.await(() -> member.grade == 1 && PreferencesHelper.getInt(launch, "grade") == 1);
        assertEquals(View.VISIBLE, launch.findViewById(com.torvidex.zhidaipay.R.id.launch_image_success_4).getVisibility());
        // The backend marks the scanned code as used with the value "2".
        assertEquals("2", code.isUsed);
    }
}
