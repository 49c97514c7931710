package com.torvidex.invitation;

import android.app.AlertDialog;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.TestBackend;
import com.torvidex.activity.InvitationRecordActivity;
import com.torvidex.activity.MyInvitationActivity;
import com.torvidex.stub.Member;
import com.torvidex.zhidaipay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

    @Test
    public void sharesTheInvitation() {
        G6.signIn(G6.member());
        MyInvitationActivity activity = Robolectric.buildActivity(MyInvitationActivity.class).setup().get();
        activity.findViewById(R.id.rl_invite_friends).performClick();
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog);
        AlertDialog sheet = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("邀请您一起用信用卡智能还款", shadowOf(sheet).getTitle().toString());
        shadowOf(sheet).clickOnItem(0);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsTheMembersInvited() {
        Member referrer = G6.signIn(G6.member());
        Member active = G6.member();
        active.referrerCode = referrer.inviteCode;
        active.grade = 1;
        Member other = G6.member();
        other.referrerCode = "Y1";
        InvitationRecordActivity activity = Robolectric.buildActivity(InvitationRecordActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.invitataion_PullToRefreshListView)).getRefreshableView();
        TestBackend.await(() -> G6.count(list) == 1);
        assertEquals(active.name + "\n" + active.mobile, G6.text(list, 0, R.id.invitation_tv_users));
        assertEquals("已激活", G6.text(list, 0, R.id.invitation_tv_state));
    }
}
