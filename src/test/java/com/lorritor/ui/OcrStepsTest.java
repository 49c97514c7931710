/*
 * Runs the card-reading steps (ID card, bank card, driving licence, vehicle licence) end to end.
 * Each test starts a run with one OCR component, brings up its preview surface and hands cardFrame
 * images carrying QR-encoded fields to the camera, until a side switches, a dialog shows or the
 * listener hears a code. Two-sided steps are watched through their private isScanningFront field,
 * which turns false once the front is read. resumeAndReconfigure checks that a surface cycle
 * leaves the sample line's top margin unchanged, then pushes a different camera config. The
 * failure paths cover an unreadable card, which sets a tip while scanning goes on, and a back
 * press, which ends the whole run with an error.
 */
package com.lorritor.ui;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.api.AuthBuilder;
import com.lorritor.component.AuthComponentFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.lorritor.SdkTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card steps, from AuthBuilder to the listener, with frames handed to the camera. */
@RunWith(RobolectricTestRunner.class)
public class OcrStepsTest {

    /**
     * A new instance per test, so codes.get(0) is the first result of this test only.
     */
    private final Results results = new Results();

    @Before
    public void setUp() {
        // Sets up the permissions and the two cameras that the card steps open.
        device();
    }

    /**
     * Read before and after a surface cycle, to show that reopening the surface does not move the
     * demo view.
     */
    private static int demoMargin(Fragment step, int demoId) {
        return ((ViewGroup.MarginLayoutParams) step.getView().findViewById(demoId).getLayoutParams()).topMargin;
    }

    /**
     * The app goes to the background and back, and then the service's camera config differs from
     * the cached one: the sample line stays where it was put, and the camera opens again.
     */
    private static void resumeAndReconfigure(Fragment step, int previewId, int demoId) {
        // Captured while the surface is up, so the comparison uses the margin from the first
        // layout.
        int demoMargin = demoMargin(step, demoId);
        surfaceDestroyed(preview(step, previewId));
        surfaceCreated(preview(step, previewId));
        assertEquals(demoMargin, demoMargin(step, demoId));
        // Comes after the surface cycle, so the frames fed later go to the camera as it stands
        // after the config change.
        cameraConfigChanged(step);
    }

    private static boolean scanningFront(Fragment step) {
        // Read by reflection from the step's private field; the feeding loops wait for it to turn
        // false before switching to back-side frames.
        return ReflectionHelpers.<Boolean>getField(step, "isScanningFront");
    }

    @Test
    public void idCardFrontBackAndConfirmReachListener() throws Exception {
        // showConfirm(true) makes the step ask for confirmation in a dialog before reporting. With
        // mosaicIdNumber(true) and mosaicIdName(false), that dialog masks the number but not the
        // name, as checked below.
        SuperActivity activity = start(builder(results).addFollow(AuthComponentFactory.getOcrComponent()
                .showConfirm(true).mosaicIdName(false).mosaicIdNumber(true)));
        final Fragment step = step(activity);
        // preview() takes child 0 of the step's preview frame, so the step's view must already
        // exist, which step() ensures by idling first.
        surfaceCreated(preview(step, R.id.udcredit_preview_id));
        resumeAndReconfigure(step, R.id.udcredit_preview_id, R.id.udcredit_tv_demo_id);

        // The front and back frames carry different fields, and cardFrame draws each QR code on
        // the light left half of the card.
        byte[] front = cardFrame("id_name=张三;id_number=110101199003074514");
        byte[] back = cardFrame("issue_authority=北京市公安局;valid_date=2015.01.01-2035.01.01");
        feedUntil(step, front, () -> !scanningFront(step));
        // The back completes the card, and with showConfirm a dialog appears instead of a result.
        feedUntil(step, back, () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // rescan once: a new step scans both sides again
        final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button starts a rescan, and step() then returns the newest fragment, the
        // replacement step.
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        final Fragment rescan = step(activity);
        // The new step has its own preview, whose surface must come up before its camera gets
        // frames.
        surfaceCreated(preview(rescan, R.id.udcredit_preview_id));
        feedUntil(rescan, front, () -> !scanningFront(rescan));
        // Waits for a dialog other than the first one, because the first stays the latest dialog
        // until a new one shows.
        feedUntil(rescan, back, () -> ShadowAlertDialog.getLatestAlertDialog() != first);

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The 18-digit number keeps its first 4 and last 4 digits and masks the 10 between them;
        // the name is shown unmasked.
        assertEquals("姓名：张三\n身份证号：1101**********4514", shadowOf(confirm).getMessage().toString());
        // Nothing reaches the listener while the confirm dialog is open.
        assertTrue(results.codes.isEmpty());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the result is delivered and the activity finishes.
        idle();

        assertEquals(AuthBuilder.OPTION_OCR, (int) results.codes.get(0));
        JSONObject result = results.results.get(0);
        assertEquals("true", result.getString("success"));
        assertEquals("张三", result.getString("id_name"));
        assertEquals("110101199003074514", result.getString("id_number"));
        // valid_date comes from the back frame and the name from the front one, so the result
        // merges both sides.
        assertEquals("2015.01.01-2035.01.01", result.getString("valid_date"));
        assertFalse(result.getString("idcard_front_photo").isEmpty());
        assertFalse(result.getString("idcard_back_photo").isEmpty());
        assertFalse(result.getString("idcard_portrait_photo").isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bankCardReachesListener() throws Exception {
        // Single-sided: there is no isScanningFront wait, and feeding stops as soon as the
        // listener hears a code.
        SuperActivity activity = start(builder(results).addFollow(AuthComponentFactory.getOcrBankComponent()));
        Fragment step = step(activity);
        surfaceCreated(preview(step, R.id.udcredit_preview_bank));
        resumeAndReconfigure(step, R.id.udcredit_preview_bank, R.id.udcredit_tv_demo_bank);

        // One frame holds both fields, which come back as separate keys in the result.
        feedUntil(step, cardFrame("bank_card_no=6222020200112233445;bank_name=工商银行"), () -> !results.codes.isEmpty());

        assertEquals(AuthBuilder.OPTION_OCR_BANK, (int) results.codes.get(0));
        JSONObject result = results.results.get(0);
        assertEquals("6222020200112233445", result.getString("bank_card_no"));
        assertEquals("工商银行", result.getString("bank_name"));
        assertFalse(result.getString("bank_front_photo").isEmpty());
    }

    @Test
    public void drivingLicenceBothSidesReachListener() throws Exception {
        SuperActivity activity = start(builder(results).addFollow(AuthComponentFactory.getOcrDriveComponent()));
        final Fragment step = step(activity);
        surfaceCreated(preview(step, R.id.udcredit_preview_drive));
        resumeAndReconfigure(step, R.id.udcredit_preview_drive, R.id.udcredit_tv_demo_drive);

        // Front fields first; back-side frames are fed only once the step leaves front scanning.
        feedUntil(step, cardFrame("name=李四;license_no=320102198001011234;class=C1"), () -> !scanningFront(step));
        feedUntil(step, cardFrame("file_no=320100123456"), () -> !results.codes.isEmpty());

        assertEquals(AuthBuilder.OPTION_OCR_DRIVE, (int) results.codes.get(0));
        JSONObject result = results.results.get(0);
        assertEquals("李四", result.getString("name"));
        assertEquals("C1", result.getString("class"));
        // file_no is only in the back frame, so its presence shows that the back was read.
        assertEquals("320100123456", result.getString("file_no"));
        assertFalse(result.getString("drive_portrait_photo").isEmpty());
        assertFalse(result.getString("drive_back_photo").isEmpty());
    }

    @Test
    public void vehicleLicenceBothSidesReachListener() throws Exception {
        SuperActivity activity = start(builder(results).addFollow(AuthComponentFactory.getOcrVehicleComponent()));
        final Fragment step = step(activity);
        surfaceCreated(preview(step, R.id.udcredit_preview_vehicle));
        resumeAndReconfigure(step, R.id.udcredit_preview_vehicle, R.id.udcredit_tv_demo_vehicle);

        // Same two-phase feeding as the driving licence, with the plate and owner on the front.
        feedUntil(step, cardFrame("plate_no=京A12345;owner=王五"), () -> !scanningFront(step));
        feedUntil(step, cardFrame("approved_load=5人"), () -> !results.codes.isEmpty());

        assertEquals(AuthBuilder.OPTION_OCR_VEHICLE, (int) results.codes.get(0));
        JSONObject result = results.results.get(0);
        assertEquals("京A12345", result.getString("plate_no"));
        assertEquals("5人", result.getString("approved_load"));
        assertFalse(result.getString("vehicle_front_photo").isEmpty());
        assertFalse(result.getString("vehicle_back_photo").isEmpty());
    }

    @Test
    public void unreadableCardIsRefusedAndScanningGoesOn() throws Exception {
        SuperActivity activity = start(builder(results).addFollow(AuthComponentFactory.getOcrBankComponent()));
        Fragment step = step(activity);
        surfaceCreated(preview(step, R.id.udcredit_preview_bank));
        // The step's tip text view; the loop below waits for its text to start with an error code
        // prefix.
        final TextView tip = step.getView().findViewById(R.id.udcredit_tv_tip_long_time_bank);

        // a card with no text the service can read: it answers 500003
        feedUntil(step, cardFrame(null), () -> tip.getText().toString().startsWith("410004:"));
        // The refused frame sends nothing to the listener; the error shows in the tip only.
        assertTrue(results.codes.isEmpty());

        // A readable card fed afterwards still completes the step, which shows scanning went on
        // after the refusal.
        feedUntil(step, cardFrame("bank_card_no=6222020200112233445"), () -> !results.codes.isEmpty());
        assertEquals(AuthBuilder.OPTION_OCR_BANK, (int) results.codes.get(0));
    }

    @Test
    public void leavingAStepEndsTheRunAsCancelled() throws Exception {
        // Two steps are queued, and backing out of the first ends the run without reaching
        // liveness.
        SuperActivity activity = start(builder(results).addFollow(AuthComponentFactory.getOcrComponent())
                .addFollow(AuthComponentFactory.getLivingComponent()));
        // Called only to idle the looper until the first step is in place before the back press.
        step(activity);

        activity.onBackPressed();
        idle();

        // Exactly one code: the cancellation is reported once for the run.
        assertEquals(1, results.codes.size());
        assertEquals(AuthBuilder.OPTION_ERROR, (int) results.codes.get(0));
        assertEquals("false", results.results.get(0).getString("success"));
        assertEquals("410201", results.results.get(0).getString("errorcode"));
        // The whole activity finishes, not just the current step.
        assertTrue(activity.isFinishing());
    }
}
