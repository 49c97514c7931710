/*
 * Drives the settings screen under Robolectric against the test backend. It covers scanning an
 * activation code, refusing a code that is already used, and signing out. scanCode marks the
 * member as an agent's invitee, both on the stub member and in preferences, before it builds the
 * activity. It then confirms the dialog and answers the scanner intent itself, so each test only
 * checks what the backend and the screen did afterwards.
 */
package com.torvidex.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;

import com.example.zxingtest.zxing.activity.CaptureActivity;
import com.torvidex.TestBackend;
import com.torvidex.activity.SettingActivity;
import com.torvidex.stub.CardRoutes;
import com.torvidex.stub.Member;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.zhidaipay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings' activation code and signing out (the gesture switch: GestureTest). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** A new invite code of an agent. */
    private static String agentsCode() {
        // Asks the backend stub for one invite code for the shared test member and takes the code
        // string of the first entry returned.
        return CardRoutes.of(TestBackend.backend()).addInviteCodes(TestBackend.member(), 1).get(0).invitationcode;
    }

    /** An agent's invitee that is not yet active is sent to scan an activation code; the scanned code is sent. */
    private SettingActivity scanCode(Member member, String code) {
        // Both the stub member and the stored isAgentIn flag are set before the activity is built,
        // so the backend and the screen agree the member is an agent's invitee.
        member.agentIn = true;
        PreferencesHelper.putBoolean(Device.app(), "isAgentIn", true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_layout_Reset_trading_password).performClick();
        // The click raises a confirm dialog; it is taken as the latest dialog shown and its
        // positive button is pressed.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the queued work, so the scanner start is recorded before it
        // is read below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Hands back the code under the "result" extra as if the scanner finished with RESULT_OK.
        shadowOf(settings).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code));
        return settings;
    }

    @Test
    public void aScannedActivationCodeActivatesTheAccount() {
        Member member = Device.signedInPastTheGuide();
        SettingActivity settings = scanCode(member, agentsCode());
        // The screen finishes once activation succeeds, and grade 1 on the stub member shows the
        // backend applied it.
        TestBackend.await(settings::isFinishing);
        assertEquals(1, member.grade);
    }

    @Test
    public void aUsedCodeIsRefused() {
        String code = agentsCode();
        Member first = Device.signedInPastTheGuide();
        // The first member spends the code and the test waits until that screen finishes, so the
        // code is used before the second member tries it.
        TestBackend.await(scanCode(first, code)::isFinishing);
        Member second = Device.signedInPastTheGuide();
        SettingActivity settings = scanCode(second, code);
        // Waits for the refusal text in the dialog; the screen stays open and the second member's
        // grade stays 0.
        TestBackend.await(() -> "激活码无效或已使用".equals(TestBackend.dialogMessage()));
        assertFalse(settings.isFinishing());
        assertEquals(0, second.grade);
    }

    @Test
    public void signingOutForgetsTheMember() {
        Device.signedInPastTheGuide();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_exit).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(SettingActivity.RESULT_LOGOUT, shadowOf(settings).getResultCode());
        // member_id is emptied. isFirst is read with a default of true, so false means the stored
        // flag survives the sign-out.
        assertEquals("", PreferencesHelper.getString(settings, "member_id"));
        assertFalse(PreferencesHelper.getBoolean(settings, "isFirst", true));
    }
}
