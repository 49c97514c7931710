/*
 * Tests MainActivity: it fetches the member's auth state into preferences, switches among four
 * tabs, handles the back and volume keys, and compares the backend's release version. A newer
 * release shows a dialog with the release text and, on consent, downloads the apk. The apk is
 * deleted when its signature does not match; the same version shows nothing. The @After method
 * resets the backend release to version 1 and clears the static MyApp.VERSION flag, which would
 * otherwise carry into later tests in the same JVM.
 */
package com.torvidex.core;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.torvidex.HomeFragment;
import com.torvidex.MineFragment;
import com.torvidex.RepayplanFragment;
import com.torvidex.TestBackend;
import com.torvidex.activity.MainActivity;
import com.torvidex.config.UrlContant;
import com.torvidex.stub.CoreRoutes;
import com.torvidex.stub.Member;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.view.MessageDialog;
import com.torvidex.zhidaipay.MyApp;
import com.torvidex.zhidaipay.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs, the member's auth state, the version check and the update's download. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @After
    public void noUpdate() {
        TestBackend.backend().core.release(1, "", null);
        MyApp.VERSION = false;
    }

    private static Fragment shown(MainActivity main) {
        // Returns the first fragment that is added, not hidden and has a view, which is the tab in
        // front, or null if there is none.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void showsTheTabsAndTakesTheMembersAuthState() {
        Member member = Device.signedInPastTheGuide();
        member.face = true;
        member.depositCard = true;
        member.grade = 2;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // isFace appearing in preferences shows the auth fetch has finished; grade and the card
        // flags are checked after it.
        TestBackend.await(() -> PreferencesHelper.getBoolean(main, "isFace"));
        assertEquals(2, PreferencesHelper.getInt(main, "grade"));
        assertTrue(PreferencesHelper.getBoolean(main, "isDepositCard"));
        assertFalse(PreferencesHelper.getBoolean(main, "isCreditCard"));
        assertTrue(shown(main) instanceof HomeFragment);

        LinearLayout tabs = main.findViewById(R.id.tab);
        assertEquals(4, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        // Idling runs the pending fragment transaction before the test checks which tab is in
        // front.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof RepayplanFragment);
        tabs.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof MineFragment);

        // a volume key twice stays here; the back key twice goes to the home screen
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens started before
        }
        // The queue of started activities was drained above, so only activities from these key
        // presses can appear.
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        main.onKeyDown(volume.getKeyCode(), volume);
        main.onKeyDown(volume.getKeyCode(), volume);
        assertNull(shadowOf(main).getNextStartedActivity());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Two back presses in a row start an intent with CATEGORY_HOME, where two volume presses
        // started nothing.
        main.onKeyDown(back.getKeyCode(), back);
        main.onKeyDown(back.getKeyCode(), back);
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedButAnUnsignedApkIsNotInstalled() throws Exception {
        // Mounted external storage with registered free blocks gives the download a place to
        // write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 512, 512);
        // UrlContant keeps the storage path of the first test that loaded it; each test has its own storage
        new File(UrlContant.DOWNLOAD_PATH).mkdirs();
        Device.signedInPastTheGuide();
        byte[] apk = "not a signed apk".getBytes("UTF-8");
        // Release 7 comes with a change text and apk bytes that are not a signed package.
        TestBackend.backend().core.release(7, "修复若干问题", apk);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MyApp.VERSION becomes true once the check finds the newer version and shows the offer
        // dialog.
        TestBackend.await(() -> MyApp.VERSION);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("修复若干问题", ((android.widget.TextView) offer.findViewById(R.id.tv_dialog_message)).getText().toString());

        // The apk is fetched from DOWN_URL plus a file name built from the version number, here 7.
        String path = CoreRoutes.DOWN_URL + "zhidaihuan_7.apk";
        offer.findViewById(R.id.btn_dialog_yes).performClick();
        // The wait ends when the file was fetched exactly once and no dialog is showing any more.
        TestBackend.await(() -> TestBackend.backend().fetches(path) == 1 && !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // the download finished (its progress dialog is gone) but the apk carries no matching signature: deleted, not offered
        assertFalse(new File(UrlContant.DOWNLOAD_PATH, "zhidaihuan_7.apk").exists());
        // The version 7 stays in preferences even though the apk was removed.
        assertEquals("7", PreferencesHelper.getString(main, "version"));
    }

    @Test
    public void theSameVersionIsNotOffered() {
        Device.signedInPastTheGuide();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty version preference means the check has not finished. Once it is set, the flag
        // stays false and no MessageDialog was shown.
        TestBackend.await(() -> !"".equals(PreferencesHelper.getString(main, "version")));
        assertFalse(MyApp.VERSION);
        assertFalse(ShadowDialog.getLatestDialog() instanceof MessageDialog);
    }
}
