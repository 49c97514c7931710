/*
 * Tests the mine tab. It seeds the backend member with a nickname, an income, grade 2 and a
 * notice, opens MainActivity and switches to the fourth tab. It then waits for the balance,
 * nickname and VIP grade to load. The tab's grid has nine entries; the ninth shows an unread count
 * of at least 1 and opens NewsActivity.
 */
package com.torvidex.core;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvidex.TestBackend;
import com.torvidex.activity.MainActivity;
import com.torvidex.activity.NewsActivity;
import com.torvidex.stub.InvitationRoutes;
import com.torvidex.stub.Member;
import com.torvidex.zhidaipay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab's account data, its unread count and the entries of its grid. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAccountTheUnreadCountAndOpensTheMessages() {
        Member member = Device.signedInPastTheGuide();
        member.nickName = "小周";
        // An income of 1234.5, dated now, must show as the balance 1234.50.
        com.torvidex.stub.EarningsRoutes.of(TestBackend.backend()).addIncome(member, "benefit", 1234.5, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()), "分润", member);
        member.grade = 2;
        // The notice title carries the member's id, so it adds at least one unread message.
        InvitationRoutes.addNotice(TestBackend.backend(), "到账通知 " + member.id, "您的收益已到账。");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((LinearLayout) main.findViewById(R.id.tab)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Starting from the root view lets text() find the balance and name views anywhere in the
        // window.
        View mine = main.findViewById(R.id.mine_gridview).getRootView();
        TestBackend.await(() -> "1234.50".equals(text(mine, R.id.tv_balance)) && "小周".equals(text(mine, R.id.tv_nick_name)));
        TestBackend.await(() -> main.getString(R.string.vip_member).equals(text(mine, R.id.tv_member_grade)));

        GridView grid = main.findViewById(R.id.mine_gridview);
        assertEquals(9, grid.getAdapter().getCount());
        // Child 8 exists only after the grid lays out, and its count becomes visible once the
        // messages have loaded.
        TestBackend.await(() -> grid.getChildAt(8) != null
                && grid.getChildAt(8).findViewById(R.id.tv_msg_count).getVisibility() == View.VISIBLE);
        int unread = Integer.parseInt(text(grid.getChildAt(8), R.id.tv_msg_count));
        assertEquals(true, unread >= 1);

        // Clicking the ninth entry opens NewsActivity.
        grid.performItemClick(grid.getChildAt(8), 8, 8);
        assertEquals(NewsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
