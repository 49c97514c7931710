/*
 * Exercises the invite tab fragment, hosted in a plain activity, and the agent's invite-code list
 * page, both against the test backend. agent() makes a real-named member an agent on the backend
 * and also in preferences, since the screens decide what to show from those stored flags. The
 * started() helper clicks one entry and reports which activity that click started. The nested
 * shadow stands in for MediaStore's insert-from-file, and it applies only to the test that saves a
 * code's QR picture.
 */
package com.torvidex.cards;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torvidex.InviteFriends2Fragment;
import com.torvidex.TestBackend;
import com.torvidex.activity.BalanceActivity;
import com.torvidex.activity.InvitationRecordActivity;
import com.torvidex.activity.InviteFriendsActivity;
import com.torvidex.activity.LaunchActivity;
import com.torvidex.activity.WithdrawRecordActivity;
import com.torvidex.activity.pay.PayBuyActivity;
import com.torvidex.config.UrlContant;
import com.torvidex.stub.CardRoutes;
import com.torvidex.stub.Member;
import com.torvidex.utils.BitmapUtils;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.zhidaipay.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static com.torvidex.TestBackend.backend;
import static com.torvidex.TestBackend.member;
import static com.torvidex.TestBackend.signIn;
import static com.torvidex.cards.Cards.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The invite tab and my invite codes. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * Clears the loading dialog and the main screen's tab code, which would otherwise carry over
     * between tests.
     */
    @After
    public void tearDown() {
        Cards.closeLoading();
    }

    /**
     * The agent flag and id go both onto the backend record and into preferences. The id is "A"
     * followed by the member id; for example, member 7 gets "A7".
     */
    private static Member agent() {
        Member member = Cards.realNamed();
        member.agent = true;
        member.agentId = "A" + member.id;
        PreferencesHelper.putBoolean(RuntimeEnvironment.getApplication(), "isAgent", true);
        PreferencesHelper.putString(RuntimeEnvironment.getApplication(), "agent_id", member.agentId);
        return member;
    }

    /**
     * Each call takes the started intent off the queue, so consecutive calls see only the activity
     * started by their own click. The result is null when the click started nothing.
     */
    private static String started(InviteFriends2Fragment tab, int entry) {
        tab.getView().findViewById(entry).performClick();
        Intent intent = shadowOf(tab.getActivity()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void inviteTabOpensItsEntriesAndSharesTheInvitePage() {
        Member member = agent();
        InviteFriends2Fragment tab = Cards.show(new InviteFriends2Fragment());
        View view = tab.getView();
        // For an agent, both code entries (my code and buying codes) are visible.
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_my_qr_code).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.rl_buy_qr_code).getVisibility());

        assertEquals(InvitationRecordActivity.class.getName(), started(tab, R.id.rl_invitation_record));
        assertEquals(InviteFriendsActivity.class.getName(), started(tab, R.id.rl_my_qr_code));
        assertEquals(BalanceActivity.class.getName(), started(tab, R.id.rl_my_award));
        assertEquals(WithdrawRecordActivity.class.getName(), started(tab, R.id.rl_withdraw_record));
        // The buy entry also has to say what is being bought, so its type extra is checked for
        // "buy_code".
        view.findViewById(R.id.rl_buy_qr_code).performClick();
        Intent buy = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(PayBuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("buy_code", buy.getStringExtra("type"));

        // The rules link only opens a dialog, so the check is just that some dialog is showing.
        view.findViewById(R.id.tv_invite_friends_rules).performClick();
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());

        view.findViewById(R.id.rl_invite_friends).performClick();
        // The share dialog appears only after an asynchronous step, so the wait is for an alert
        // whose title matches the share text. A dialog left over from the rules tap does not end
        // the wait.
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "邀请您一起用信用卡智能还款".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        // The share dialog lists exactly three targets; picking the first one brings up the toast
        // checked next.
        assertEquals(3, share.getListView().getAdapter().getCount());
        shadowOf(share).clickOnItem(0);
        assertEquals("分享成功{}", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inviteTabHidesTheCodeEntriesFromMembersAndSendsTheUncertifiedToCertify() {
        // A signed-in member without real name or agent flags.
        signIn(member());
        InviteFriends2Fragment tab = Cards.show(new InviteFriends2Fragment());
        // The code entry is hidden from a plain member.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.rl_my_qr_code).getVisibility());
        // For a member without real name, the invite entry opens the certification screen and asks
        // for the real-name check first.
        assertEquals(LaunchActivity.class.getName(), started(tab, R.id.rl_invite_friends));
        assertEquals("请先完成实名认证", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theShareTabOpensMyInvitationForACertifiedActiveMember() {
        // Real name comes from realNamed(); grade 1 is set only in preferences, and that is what
        // the share tab reads.
        Cards.realNamed();
        PreferencesHelper.putInt(RuntimeEnvironment.getApplication(), "grade", 1);
        com.torvidex.fragment.InviteFriendsFragment tab = Cards.show(new com.torvidex.fragment.InviteFriendsFragment());
        tab.getView().findViewById(R.id.btn_share).performClick();
        assertEquals(com.torvidex.activity.MyInvitationActivity.class.getName(),
                shadowOf(tab.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * MediaStore.Images.Media.insertImage(resolver, path, ...) reads the file through ImageDecoder, which
     * Robolectric's native graphics here (runtime 1.0.19) can't do from a file: it reads the file with
     * BitmapFactory instead and inserts that picture.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class InsertImageFromFile {
        /**
         * Only the overload that takes a file path is replaced. The Bitmap overload called inside
         * it keeps its normal behaviour, so the call does not loop back into this method, and its
         * result is returned unchanged.
         */
        @Implementation
        protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description) {
            return MediaStore.Images.Media.insertImage(resolver, BitmapFactory.decodeFile(imagePath), name, description);
        }
    }

    /**
     * The shadow is installed for this test only.
     */
    @Test
    @Config(shadows = InsertImageFromFile.class)
    public void myInviteCodesListsTheAgentsCodes() {
        Member member = agent();
        // The agent gets three codes, and the first is marked used with "2".
        List<CardRoutes.InviteCode> codes = Cards.cards().addInviteCodes(member, 3);
        codes.get(0).isUsed = "2";
        // A second member, whose mobile number is the agent's with its first three digits replaced
        // by 135, gets one code. The list must not show that code.
        Cards.cards().addInviteCodes(backend().addMember("135" + member.mobile.substring(3), "x"), 1);
        final InviteFriendsActivity page = open(InviteFriendsActivity.class);
        // The pull-to-refresh widget wraps the ListView that actually holds the rows.
        final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) page.findViewById(R.id.lv_invite_code)).getRefreshableView();
        // Exactly three data rows, not four, proves that only the agent's own codes are listed.
        TestBackend.await(() -> list.getAdapter() != null && rows(list) == 3);
        // The first data row comes right after the header views, so its position is the header
        // count.
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(codes.get(0).invitationcode, ((TextView) first.findViewById(R.id.tv_code)).getText().toString());
        // The code marked "2" shows the used label.
        assertEquals(page.getString(R.string.used), ((TextView) first.findViewById(R.id.tv_status)).getText().toString());

        // the code's QR picture, saved from the row's menu; not before it has loaded
        ImageView picture = first.findViewById(R.id.iv_code_picture);
        // The menu is opened before the QR picture has loaded, so saving fails with the failure
        // toast.
        first.findViewById(R.id.tv_copy_code).performClick();
        PopupMenu early = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(early).getOnMenuItemClickListener().onMenuItemClick(early.getMenu().getItem(0));
        assertEquals("二维码保存失败", ShadowToast.getTextOfLatestToast());
        // The picture loads asynchronously, and the second save runs only once the ImageView has
        // its drawable.
        TestBackend.await(() -> picture.getDrawable() != null);
        first.findViewById(R.id.tv_copy_code).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem save = menu.getMenu().getItem(0);
        assertEquals("保存二维码", save.getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(save);
        assertEquals("二维码已保存", ShadowToast.getTextOfLatestToast());
        // The saved file is named after the code, under COMMON_DIRECTORY plus "inviteCode/", with
        // a .png extension, and it must not be empty.
        assertTrue(new File(UrlContant.COMMON_DIRECTORY + "inviteCode/" + codes.get(0).invitationcode + ".png").length() > 0);
        // the picture with the code written under it
        assertNotNull(BitmapUtils.getBitmapWithText(page, ((BitmapDrawable) picture.getDrawable()).getBitmap(), codes.get(0).invitationcode));

        // The title bar's right text opens the page for buying codes.
        page.findViewById(R.id.tv_right_text).performClick();
        Intent buy = shadowOf(page).getNextStartedActivity();
        assertEquals(PayBuyActivity.class.getName(), buy.getComponent().getClassName());
    }

    /**
     * Counts only the data rows. For example, 5 adapter items with one header and one footer give
     * 3.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
