/*
 * A Robolectric test of the invitation record screen: only the members whose referrerCode matches
 * the signed-in member's inviteCode are listed. Each row shows name and mobile, plus a state. A
 * pull past the last page ends its refresh with the rows kept and the empty-state text still
 * hidden.
 */
package com.torvidex.invitation;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.TestBackend;
import com.torvidex.activity.InvitationRecordActivity;
import com.torvidex.stub.Member;
import com.torvidex.zhidaipay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.torvidex.TestBackend.member;
import static com.torvidex.TestBackend.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

    @Test
    public void listsTheMembersInvited() {
        Member referrer = signIn(member());
        Member active = member();
        active.referrerCode = referrer.inviteCode;
        active.grade = 1;
        Member other = member();
        // A different referrer code keeps this member out, so exactly one row is awaited.
        other.referrerCode = "Y1";
        InvitationRecordActivity activity = Robolectric.buildActivity(InvitationRecordActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.invitataion_PullToRefreshListView)).getRefreshableView();
        TestBackend.await(() -> Lists.count(list) == 1);
        // The users column joins name and mobile with a newline.
        assertEquals(active.name + "\n" + active.mobile, Lists.text(list, 0, R.id.invitation_tv_users));
        // The invited member has grade 1, and its row is expected to read 已激活.
        assertEquals("已激活", Lists.text(list, 0, R.id.invitation_tv_state));

        // a pull past the last page keeps the rows shown
        PullToRefreshListView ptr = activity.findViewById(R.id.invitataion_PullToRefreshListView);
        // The pull starts a refresh at once; the test then waits for it to end before checking the
        // rows.
        TestBackend.pullUp(ptr);
        assertTrue(ptr.isRefreshing());
        TestBackend.await(() -> !ptr.isRefreshing());
        assertEquals(1, Lists.count(list));
        assertEquals(View.VISIBLE, ptr.getVisibility());
        // The empty-state text stays gone because the list still holds its row.
        assertEquals(View.GONE, activity.findViewById(R.id.Invitation_textview).getVisibility());
    }
}
