/*
 * Covers the agent distribution list and the loan application with a picked picture. The loan test
 * fills the form, answers the gallery pick through Screens.pickPicture and submits. It then checks
 * the newest loan that the backend stub recorded.
 */
package com.torvidex.earnings;

import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.torvidex.TestBackend;
import com.torvidex.activity.AgentDistributionActivity;
import com.torvidex.activity.ApplyLoanActivity;
import com.torvidex.stub.EarningsRoutes;
import com.torvidex.stub.Member;
import com.torvidex.zhidaipay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.torvidex.TestBackend.member;
import static com.torvidex.TestBackend.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Test
    public void showsTheAgentGroupsAndTheirChildren() {
        AgentDistributionActivity activity = Robolectric.buildActivity(AgentDistributionActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.elv_distribution);
        // There are eight groups; after the first group is expanded and given a pass through
        // TestBackend.await, its twelve children are counted.
        assertEquals(8, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(0);
        TestBackend.await(() -> true);
        assertEquals(12, list.getExpandableListAdapter().getChildrenCount(0));
        TextView total = list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.tv_total_money);
        assertTrue(total.isEnabled());
    }

    @Test
    public void sendsALoanApplicationWithItsPicture() throws Exception {
        final Member member = signIn(member());
        ApplyLoanActivity activity = Robolectric.buildActivity(ApplyLoanActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_money)).setText("5000");
        ((EditText) activity.findViewById(R.id.et_remark)).setText("装修");
        activity.findViewById(R.id.iv_pick_picture).performClick();
        // Comes after the click that starts the pick, because pickPicture answers the last
        // activity started for a result.
        Screens.pickPicture(activity);
        activity.findViewById(R.id.submit).performClick();
        // The test waits for the please_wait1 toast before reading the stored loan.
        TestBackend.await(() -> activity.getString(R.string.please_wait1).equals(ShadowToast.getTextOfLatestToast()));
        EarningsRoutes.Loan loan = Screens.earnings().loans().get(Screens.earnings().loans().size() - 1);
        assertEquals(member.id, loan.memberId);
        assertEquals("5000", loan.money);
        // 8 is the byte count of the file pickPicture writes, so the whole picture reached the
        // backend.
        assertEquals(8, loan.pictureBytes);
    }
}
