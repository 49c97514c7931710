/*
 * Robolectric tests of messages, help and feedback. Opening a notice marks it read on screen and,
 * later, in the backend, and its details screen shows the content. The help centre loads its
 * questions and the service phone. Feedback is refused when empty; otherwise it is sent, the
 * screen finishes and the backend holds the text under the member's id.
 */
package com.torvidex.invitation;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.TestBackend;
import com.torvidex.activity.FeedbackActivity;
import com.torvidex.activity.HelpCenterActivity;
import com.torvidex.activity.NewsActivity;
import com.torvidex.activity.NewsDetailsActivity;
import com.torvidex.stub.InvitationRoutes;
import com.torvidex.stub.Member;
import com.torvidex.zhidaipay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.torvidex.TestBackend.backend;
import static com.torvidex.TestBackend.member;
import static com.torvidex.TestBackend.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsHelpTest {

    @Test
    public void openingANoticeCountsItAsRead() {
        Member me = signIn(member());
        // The member's id in the title makes this notice's title distinct from notices added by
        // other tests.
        InvitationRoutes.Notice notice = InvitationRoutes.addNotice(backend(), "还款提醒" + me.id, "本月账单请按时还款");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) news.findViewById(R.id.prl_message)).getRefreshableView();
        TestBackend.await(() -> Lists.count(list) > 0);
        assertEquals(notice.title, Lists.text(list, 0, R.id.news_title_tv));
        assertEquals("未读", Lists.text(list, 0, R.id.tv_satus));

        // performItemClick counts the header, while Lists.text uses unwrapped positions, so click
        // 1 and row 0 are the same notice.
        list.performItemClick(null, 1, 0); // row 0 is the list's pull header
        // The row reads 已读 right after the click, before the backend is asked.
        assertEquals("已读", Lists.text(list, 0, R.id.tv_satus));
        Intent opened = shadowOf(news).getNextStartedActivity();
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, opened).setup().get();
        assertEquals(notice.content, ((TextView) details.findViewById(R.id.news_neirong_tv)).getText().toString());
        // The backend's read flag is polled because it is set later than the on-screen state.
        TestBackend.await(() -> InvitationRoutes.isRead(backend(), me, notice.id));
    }

    @Test
    public void helpCentreListsQuestionsAndServicePhone() {
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        ListView list = help.findViewById(R.id.help_center_list);
        TextView phone = help.findViewById(R.id.tv_service_phone);
        // The list and the phone are loaded separately, so both are awaited together.
        TestBackend.await(() -> Lists.count(list) == 3 && phone.length() > 0);
        assertEquals("如何邀请好友？", Lists.text(list, 0, R.id.group_title));
        assertEquals("400-000-0000", phone.getText().toString());
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        Member me = signIn(member());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.feedback_submit).performClick();
        // The empty submit is refused with a toast, before anything is sent.
        assertEquals("请输入您要反馈的信息", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.feedback_tv)).setText("还款到账慢");
        feedback.findViewById(R.id.feedback_submit).performClick();
        // The screen finishing is taken as the sign that sending is done.
        TestBackend.await(feedback::isFinishing);
        boolean received = false;
        for (InvitationRoutes.Feedback f : InvitationRoutes.feedback(backend())) {
            // Every stored feedback is scanned; |= keeps the flag true once one matches both
            // member and text.
            received |= f.memberId.equals(me.id) && f.text.equals("还款到账慢");
        }
        assertTrue(received);
        // Only that some toast appeared is checked, not its text.
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
    }
}
