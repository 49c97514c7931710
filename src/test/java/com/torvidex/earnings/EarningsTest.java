package com.torvidex.earnings;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvidex.TestBackend;
import com.torvidex.activity.ShareDetailsActivity;
import com.torvidex.stub.Member;
import com.torvidex.zhidaipay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EarningsTest {

    @Test
    public void listsTheDaysBenefitRecords() {
        Member member = Screens.signIn();
        Member from = Screens.backend().addMember("136" + member.id + "123", "pw");
        Screens.earnings().addIncome(member, "benefit", 12.5, "2026-11-03 10:00:00", "张三", from);
        Screens.earnings().addIncome(member, "benefit", 3, "2026-11-04 10:00:00", "李四", from);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDetailsActivity.class)
                .putExtra("year", "2026").putExtra("month", 11).putExtra("day", 3);
        ShareDetailsActivity activity = Robolectric.buildActivity(ShareDetailsActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.share_Details_PullToRefreshListView)).getRefreshableView();
        TestBackend.await(() -> list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("**三", ((TextView) row.findViewById(R.id.item_share_details_tv1)).getText().toString());
        assertEquals("*** **** " + from.mobile.substring(from.mobile.length() - 4),
                ((TextView) row.findViewById(R.id.item_share_details_tv3)).getText().toString());
        assertEquals("12.50", ((TextView) row.findViewById(R.id.item_share_details_tv4)).getText().toString());
    }
}
