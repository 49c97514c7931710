/*
 * Drives sign-in, registration, password recovery, area choice and the agent list through
 * LoginActivity's fragments, clicking real views and checking toasts, dialogs, preferences and the
 * backend's records. setUp builds a fresh LoginActivity for every test against the shared backend
 * from TestBackend. page() finds a fragment's view, and requestCode() fills a phone number plus
 * the SMS code the backend issued for it. TestBackend.await runs the main looper until answers
 * from worker threads arrive. Activities started for a result, the scanner and the area chooser,
 * are built from the started intent, and their result is handed back with receiveResult. Each test
 * draws a new mobile number from newMobile, so members made by other tests never collide.
 */
package com.torvidex;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.example.zxingtest.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.activity.ChooseAreaActivity;
import com.torvidex.activity.H5UrlPageActivity;
import com.torvidex.activity.LoginActivity;
import com.torvidex.activity.MyAgentActivity;
import com.torvidex.config.UrlContant;
import com.torvidex.fragment.ForgetPasswordFragment;
import com.torvidex.fragment.LoginFragment;
import com.torvidex.fragment.RegisterFragment;
import com.torvidex.stub.Backend;
import com.torvidex.stub.Member;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.zhidaipay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static com.torvidex.TestBackend.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The backend is shared by all tests in the run, so tests tell their data apart by fresh
     * mobile numbers, not by clearing it.
     */
    private Backend backend;
    private LoginActivity activity;

    @Before
    public void setUp() {
        // Calling backend() first starts the server and sets the host property before any activity
        // is built, so the first screen's requests reach it.
        backend = TestBackend.backend();
        // setup() takes the activity through create, start and resume, so the fragments' views
        // exist when page() looks for them.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Returns the view of the first fragment of the given type that the activity's fragment
     * manager holds; it can be null if that fragment has no view yet.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // No fragment of that type fails the test with its simple class name.
        throw new AssertionError(type.getSimpleName());
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * Reads the number of issued codes first, so the wait below ends only on a code this click
     * produced and not on one left by an earlier request.
     */
    private void requestCode(View page, String mobile) {
        final int before = backend.issuedCodes().size();
        type(page, R.id.et_phone, mobile);
        page.findViewById(R.id.btn_get_validate_code).performClick();
        // If the client sends no request, the count never grows and await fails after its
        // ten-second deadline.
        TestBackend.await(() -> backend.issuedCodes().size() > before);
        // Fills the code field with the latest code for this mobile, so callers only need to add
        // their other fields before submitting.
        type(page, R.id.et_validate_code, backend.lastCode(mobile));
    }

    @Test
    public void signsInWithSmsCode() {
        Member member = backend.addMember(TestBackend.newMobile(), "secret1");
        View login = page(LoginFragment.class);
        requestCode(login, member.mobile);
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        TestBackend.await(() -> activity.isFinishing());
        // A successful sign-in finishes the activity with LOGIN_SUCCESS and stores the member's id
        // under "member_id".
        assertEquals(LoginFragment.LOGIN_SUCCESS, shadowOf(activity).getResultCode());
        assertEquals(member.id, PreferencesHelper.getString(activity, "member_id"));
    }

    @Test
    public void refusesAWrongCodeAnEmptyOneAndAWrongPassword() {
        Member member = backend.addMember(TestBackend.newMobile(), "secret1");
        View login = page(LoginFragment.class);
        type(login, R.id.et_phone, member.mobile);
        // No code has been typed yet, so this click checks the empty-code case.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(activity.getString(R.string.please_input_code), ShadowToast.getTextOfLatestToast());
        // An empty code gets only a toast and no dialog, which shows the login is refused on the
        // client before any request is sent.
        assertNull(ShadowDialog.getLatestDialog());

        requestCode(login, member.mobile);
        type(login, R.id.et_password, "secret1");
        // Picks a code that always differs from the issued one: "111111" when the backend issued
        // "000000", otherwise "000000".
        type(login, R.id.et_validate_code, "000000".equals(backend.lastCode(member.mobile)) ? "111111" : "000000");
        login.findViewById(R.id.btn_login).performClick();
        // The backend's refusal comes back asynchronously and is shown as a dialog, so the test
        // polls the dialog's message.
        TestBackend.await(() -> "验证码错误".equals(dialogMessage()));

        // Now the code is right and only the password is wrong, so the second refusal can only
        // come from the password.
        type(login, R.id.et_password, "secret2");
        type(login, R.id.et_validate_code, backend.lastCode(member.mobile));
        login.findViewById(R.id.btn_login).performClick();
        TestBackend.await(() -> "密码错误".equals(dialogMessage()));
        // Neither refusal finishes the activity or stores a member id; an empty string is what the
        // preference reads back here.
        assertFalse(activity.isFinishing());
        assertEquals("", PreferencesHelper.getString(activity, "member_id"));
    }

    @Test
    public void registersWithAScannedInviteCode() {
        Member referrer = backend.addMember(TestBackend.newMobile(), "secret1");
        page(LoginFragment.class).findViewById(R.id.tv_register).performClick();
        View register = page(RegisterFragment.class);

        // The scan icon starts the scanner for a result; that intent is reused below both to build
        // the scanner and to route its result back.
        register.findViewById(R.id.iv_scan).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // Hands the scanner one 240 by 240 frame holding the referrer's invite code as a QR code,
        // with a camera whose preview size matches those dimensions.
        capture.onPreviewFrame(qrFrame(referrer.inviteCode, 240, 240), cameraWithPreview(240, 240));
        assertTrue(capture.isFinishing());
        // The scanner's result intent is delivered to LoginActivity under the original request,
        // which should put the decoded text into the invite code field.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals(referrer.inviteCode, ((EditText) register.findViewById(R.id.et_invite_code)).getText().toString());

        String mobile = TestBackend.newMobile();
        requestCode(register, mobile);
        type(register, R.id.et_password, "pass123");
        register.findViewById(R.id.btn_register).performClick();
        // Registering without ticking the agreement box gets this toast and no request, so the SMS
        // code stays unused for the next click.
        assertEquals("请查看并同意注册协议再进行注册", ShadowToast.getTextOfLatestToast());

        ((CheckBox) register.findViewById(R.id.cb_shouquan)).setChecked(true);
        // The same code is submitted again after the refused click, so a refused attempt must not
        // use the code up.
        register.findViewById(R.id.btn_register).performClick();
        TestBackend.await(() -> activity.isFinishing());
        Member member = backend.member(mobile);
        assertEquals("pass123", member.password);
        // The backend records the invite code the new member registered with, linking it to the
        // referrer.
        assertEquals(referrer.inviteCode, member.referrerCode);
        assertEquals(member.id, PreferencesHelper.getString(activity, "member_id"));
    }

    @Test
    public void refusesAnUnknownInviteCodeAndKeepsTheSmsCode() {
        page(LoginFragment.class).findViewById(R.id.tv_register).performClick();
        View register = page(RegisterFragment.class);
        String mobile = TestBackend.newMobile();
        requestCode(register, mobile);
        type(register, R.id.et_password, "pass123");
        // An invite code no member holds, so the backend refuses the registration.
        type(register, R.id.et_invite_code, "NOBODY");
        ((CheckBox) register.findViewById(R.id.cb_shouquan)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        // Waits for the refusal dialog; the check that follows shows no member was created for
        // this mobile.
        TestBackend.await(() -> "邀请码不存在".equals(dialogMessage()));
        assertNull(backend.member(mobile));
        // With the invite code cleared, registering again with the same SMS code succeeds, which
        // shows the failed attempt left the code valid.
        type(register, R.id.et_invite_code, "");
        register.findViewById(R.id.btn_register).performClick();
        TestBackend.await(() -> activity.isFinishing());
    }

    @Test
    public void opensTheAgreement() {
        // The register fragment's view is found without switching to it first, because page()
        // searches every fragment in the manager.
        page(RegisterFragment.class).findViewById(R.id.tv_shouquan).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        H5UrlPageActivity page = Robolectric.buildActivity(H5UrlPageActivity.class, intent).setup().get();
        // The agreement link opens H5UrlPageActivity, which loads UrlContant.agreement in its web
        // view and shows this title.
        assertEquals(UrlContant.agreement, shadowOf(page.getWebView()).getLastLoadedUrl());
        assertEquals("用户注册服务协议", ((TextView) page.findViewById(R.id.tv_activity_title)).getText().toString());
    }

    @Test
    public void recoversAPasswordWithTheSameCodeAfterAnEmptyOneAndGoesBackToSignIn() {
        Member member = backend.addMember(TestBackend.newMobile(), "old");
        // The link switches the pager to the recovery page instead of starting a new activity.
        page(LoginFragment.class).findViewById(R.id.tv_forget_password).performClick();
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.vp_pager);
        assertEquals(ForgetPasswordFragment.POSITION, pager.getCurrentItem());
        View forget = page(ForgetPasswordFragment.class);
        requestCode(forget, member.mobile);
        // Submitting with no new password gets a dialog asking for one and leaves the SMS code in
        // place for the next try.
        forget.findViewById(R.id.btn_find_password).performClick();
        TestBackend.await(() -> "请输入新密码".equals(TestBackend.dialogMessage()));
        type(forget, R.id.et_password, "new456");
        // The second submit reuses the same code; on success the pager returns to the sign-in page
        // at position 0.
        forget.findViewById(R.id.btn_find_password).performClick();
        TestBackend.await(() -> pager.getCurrentItem() == 0);
        // Reads the Member object returned by addMember, so it passes only when the backend
        // updates that object's password.
        assertEquals("new456", member.password);
    }

    @Test
    public void registersInTheChosenAreaAndIsFoundByTheAgentFilter() {
        Member agent = backend.addMember(TestBackend.newMobile(), "secret1");
        // A unique agent id makes the later agent filter match only the member this test made.
        agent.agentId = "A" + System.nanoTime();
        page(RegisterFragment.class).findViewById(R.id.register_choose_area).performClick();
        // The area chooser is started for a result; the same intent is used to build it and to
        // route its answer back.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ChooseAreaActivity area = Robolectric.buildActivity(ChooseAreaActivity.class, intent).setup().get();
        android.support.v4.view.ViewPager pager = area.findViewById(R.id.vp_pager);
        // Each pick waits for the list to load, then clicks the name; a pick moves the pager to
        // the next level, and the district pick finishes the chooser.
        pick(area, area.getProvinceFragment(), "广东省");
        TestBackend.await(() -> pager.getCurrentItem() == 1);
        pick(area, area.getCityFragment(), "深圳市");
        TestBackend.await(() -> pager.getCurrentItem() == 2);
        pick(area, area.getAreaFragment(), "南山区");
        assertTrue(area.isFinishing());
        // The chooser finishes with result code 56, and the same code is passed to receiveResult
        // below.
        assertEquals(56, shadowOf(area).getResultCode());

        // Hands the result to the register page, which shows the three names joined by three
        // spaces and stores "20201" under "dist_id".
        shadowOf(activity).receiveResult(intent, 56, shadowOf(area).getResultIntent());
        TextView chosen = page(RegisterFragment.class).findViewById(R.id.register_choose_area);
        assertEquals("广东省   深圳市   南山区", chosen.getText().toString());
        assertEquals("20201", PreferencesHelper.getString(activity, "dist_id"));

        View register = page(RegisterFragment.class);
        String mobile = TestBackend.newMobile();
        requestCode(register, mobile);
        type(register, R.id.et_password, "pass123");
        type(register, R.id.et_invite_code, agent.inviteCode);
        ((CheckBox) register.findViewById(R.id.cb_shouquan)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        TestBackend.await(() -> activity.isFinishing());
        // Gives the new member an agent id, so it can appear in the agent list of the member whose
        // invite code it used.
        backend.member(mobile).agentId = "B" + System.nanoTime(); // the new member becomes an agent in turn

        // Signs the device in as the referring agent, so MyAgentActivity lists that agent's
        // members.
        PreferencesHelper.putString(activity, "member_id", agent.id);
        PreferencesHelper.putString(activity, "agent_id", agent.agentId);
        MyAgentActivity agents = Robolectric.buildActivity(MyAgentActivity.class).setup().get();
        agents.findViewById(R.id.tv_choose_province).performClick();
        // The province menu is filled after an answer arrives, so the test waits until a popup
        // menu has been shown.
        TestBackend.await(() -> ShadowPopupMenu.getLatestPopupMenu() != null);
        PopupMenu provinces = ShadowPopupMenu.getLatestPopupMenu();
        agents.onMenuItemClick(provinces.getMenu().getItem(1)); // 广东省
        agents.findViewById(R.id.tv_choose_city).performClick();
        // Waits for a menu other than the province one, the city menu, before choosing from it.
        TestBackend.await(() -> ShadowPopupMenu.getLatestPopupMenu() != provinces);
        agents.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(1)); // 深圳市
        ListView list = ((PullToRefreshListView) agents.findViewById(R.id.ptrlv_agent)).getRefreshableView();
        // Subtracts the list's header views, so exactly one data row is expected, the member
        // registered above in the chosen city.
        TestBackend.await(() -> list.getCount() - list.getHeaderViewsCount() == 1);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The row shows the registration area joined by single spaces, unlike the three spaces of
        // the register page.
        assertEquals("广东省 深圳市 南山区", ((TextView) row.findViewById(R.id.tv_register_area)).getText().toString());
    }

    @Test
    public void leavingBeforeTheCodeArrivesStartsNoCountdown() {
        // Builds its own controller so the test can destroy the activity, and replaces the field
        // so page() looks in this activity.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        type(page(LoginFragment.class), R.id.et_phone, backend.addMember(TestBackend.newMobile(), "secret1").mobile);
        int toasts = ShadowToast.shownToastCount();
        page(LoginFragment.class).findViewById(R.id.btn_get_validate_code).performClick();
        // The activity is destroyed while the code request is still outstanding.
        controller.pause().stop().destroy();
        // The answer still arrives and shows a toast after the activity is gone, so the wait
        // watches the toast count.
        TestBackend.await(() -> ShadowToast.shownToastCount() > toasts); // the code's answer
        // Runs two seconds of posted tasks after the answer; with no assertion after it, the test
        // fails only if that throws or the await times out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void asksForAnElevenDigitPhoneBeforeSendingACode() {
        int before = backend.issuedCodes().size();
        View login = page(LoginFragment.class);
        // Seven digits, short of the eleven a phone number needs.
        type(login, R.id.et_phone, "1380000");
        login.findViewById(R.id.btn_get_validate_code).performClick();
        // A short number gets this toast at once, without any wait, so it is checked on the
        // client.
        assertEquals(activity.getString(R.string.please_input_right_phone), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.btn_get_validate_code).isEnabled());
        // An unchanged count shows the backend issued no code for the short number.
        assertEquals(before, backend.issuedCodes().size());
    }

    @Test
    public void filtersTheAreasByNameOrPinyin() {
        ChooseAreaActivity area = Robolectric.buildActivity(ChooseAreaActivity.class).setup().get();
        View province = area.getProvinceFragment().getView();
        android.widget.ListView list = province.findViewById(R.id.country_lvcountry);
        // Built without an intent, the chooser shows the province list; the wait covers its load
        // until it holds three entries.
        TestBackend.await(() -> list.getAdapter().getCount() == 3);
        assertEquals("北京市", ((com.torvidex.bean.SortModel) list.getAdapter().getItem(0)).getName());
        // Filtering is checked right after typing, with no wait, so it runs synchronously; "zhe"
        // matches one province by pinyin.
        type(province, R.id.filter_edit, "zhe");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("浙江省", ((com.torvidex.bean.SortModel) list.getAdapter().getItem(0)).getName());
        // A Chinese character filters by name; only the first row is checked, not the count.
        type(province, R.id.filter_edit, "广");
        assertEquals("广东省", ((com.torvidex.bean.SortModel) list.getAdapter().getItem(0)).getName());
    }

    /** Waits for the fragment's list to hold the name, then clicks it. */
    private static void pick(ChooseAreaActivity activity, Fragment fragment, String name) {
        // The list is found inside the fragment's view; this needs the fragment's view to exist.
        android.widget.ListView list = fragment.getView().findViewById(R.id.country_lvcountry);
        TestBackend.await(() -> position(list, name) >= 0);
        int position = position(list, name);
        // Clicks with a null view and the position used as the row id.
        list.performItemClick(null, position, position);
    }

    private static int position(android.widget.ListView list, String name) {
        // A list with no adapter yet returns -1, so the wait in pick keeps polling until data
        // arrives.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (name.equals(((com.torvidex.bean.SortModel) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** A camera whose preview frames are width x height. */
    private static Camera cameraWithPreview(int width, int height) {
        // Robolectric supplies the camera; the preview size is set so it matches the frame handed
        // over with it.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
        return camera;
    }

    /** An NV21 preview frame showing the text as a QR code. */
    private static byte[] qrFrame(String text, int width, int height) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            // An NV21 frame is a full-size luma plane followed by a half-size chroma plane: 240 by
            // 240 gives 57600 luma bytes plus 28800, 86400 in all.
            byte[] frame = new byte[width * height * 3 / 2];
            // Filling with 128 leaves the chroma bytes neutral, so only the luma plane written
            // below carries the image.
            Arrays.fill(frame, (byte) 128);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // A set module becomes black luma 0 and an unset one white 255, one byte per
                    // pixel in row order.
                    frame[y * width + x] = matrix.get(x, y) ? 0 : (byte) 255;
                }
            }
            return frame;
        } catch (Exception e) {
            // Encoding failures turn into an assertion error, so the caller needs no checked
            // exception.
            throw new AssertionError(e);
        }
    }
}
