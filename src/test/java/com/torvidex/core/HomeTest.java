/*
 * Tests the home tab with a signed-in member: the rate labels and fee calculator, and the feature
 * grid and carousel that send an uncertified member to certification. It also covers the
 * carousel's page views, page bars and auto-slide thread, and the notice popup. Each test builds
 * MainActivity and polls with TestBackend.await until data loaded asynchronously appears.
 * carouselPicture looks into the FixedViewPager's child views, and slideThreads finds the
 * auto-slide threads among the JVM's live threads by class name.
 */
package com.torvidex.core;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvidex.TestBackend;
import com.torvidex.activity.LaunchActivity;
import com.torvidex.activity.MainActivity;
import com.torvidex.view.FixedViewPager;
import com.torvidex.view.RangeSeekBar;
import com.torvidex.zhidaipay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's carousel, notices and rates, the amount calculator and the entries to the features. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheRatesAndComputesTheFeeOfAnAmount() {
        Device.signedInPastTheGuide();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the stand-in's rates: vipFee 0.60 and fee 0.80 on a minimum of 100
        TestBackend.await(() -> "(0.60%)".equals(text(main, R.id.tv_vip_rate)));
        RangeSeekBar amount = main.findViewById(R.id.rsb_calculate);
        // Progress 100 gives a plan amount of 10000.00, and at the 0.60% VIP rate a fee of 10000 ×
        // 0.006 = 60.00.
        amount.setProgress(100);
        assertEquals("10000.00", text(main, R.id.tv_plan_money));
        assertEquals("60.00", text(main, R.id.tv_service_money1));

        // The explain label opens a popup that shows both rates: normal 0.80% and VIP 0.60%.
        main.findViewById(R.id.tv_handle_explain).performClick();
        PopupWindow window = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertEquals("0.80%", ((TextView) window.getContentView().findViewById(R.id.tv_normal_rate)).getText().toString());
        assertEquals("0.60%", ((TextView) window.getContentView().findViewById(R.id.tv_vip_explain_rate)).getText().toString());
    }

    /** The carousel's picture of this page once the backend's picture has been loaded into it, or null. */
    private static ImageView carouselPicture(MainActivity main, int page) {
        // The FixedViewPager's first child is the ViewPager, whose children are the page views.
        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fvp_advertisement)).getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // A child counts only if it is tagged with this page number and its bitmap's top-left
            // pixel equals the given colour. A page view not yet showing the loaded bitmap is
            // skipped, and the method returns null.
            if (Integer.valueOf(page).equals(child.getTag()) && ((ImageView) child).getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap().getPixel(0, 0) == 0xFF3F8CFF) {
                return (ImageView) child;
            }
        }
        return null;
    }

    @Test
    public void anEntryOrTheCarouselLeadsANewMemberToTheCertificationFirst() {
        Device.signedInPastTheGuide();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.home_gridview);
        // The grid is ready once its adapter holds 4 entries. Tapping the first entry with no
        // real-name certification shows a toast and starts LaunchActivity.
        TestBackend.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        grid.performItemClick(grid, 0, 0);
        assertEquals("请先完成实名认证", ShadowToast.getTextOfLatestToast());
        assertEquals(LaunchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the carousel's first page, the plans' placeholder picture
        TestBackend.await(() -> carouselPicture(main, 0) != null);
        // Clears the earlier toast, so the assertion below sees only the toast from the carousel
        // tap.
        ShadowToast.reset();
        carouselPicture(main, 0).performClick();
        assertEquals("请先完成实名认证", ShadowToast.getTextOfLatestToast());
        assertEquals(LaunchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCarouselKeepsAViewForEachPageTakesNewPicturesAndStopsWithTheScreen() {
        Device.signedInPastTheGuide();
        // Auto-slide threads already alive are recorded, so that the set difference later isolates
        // this activity's thread.
        Set<Thread> before = slideThreads();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestBackend.await(() -> carouselPicture(main, 0) != null); // the stand-in's two pictures
        FixedViewPager carousel = main.findViewById(R.id.fvp_advertisement);
        ViewPager pager = (ViewPager) carousel.getChildAt(0);
        // Jumping to page 1 without animation and idling the main looper lets the pager lay out
        // that page and both its neighbours.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getChildCount()); // the page and both its neighbours

        // Three new drawables replace the pictures. After moving one page on, no view carries a
        // page tag, so no view of the old pictures was kept.
        carousel.setPagers(new int[]{R.drawable.icon_repay, R.drawable.icon_consume, R.drawable.icon_repay});
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertNull(pager.getChildAt(i).getTag()); // no page of the former pictures
        }
        int marked = 0;
        // The carousel's second child holds one bar per page, and exactly one bar has the 4dp
        // height that marks the page shown.
        ViewGroup bars = (ViewGroup) carousel.getChildAt(1);
        for (int i = 0; i < bars.getChildCount(); i++) {
            marked += bars.getChildAt(i).getLayoutParams().height == com.torvidex.utils.ViewUtils.dip2px(main, 4) ? 1 : 0;
        }
        assertEquals(1, marked); // the bar of the page shown only

        Set<Thread> mine = slideThreads();
        mine.removeAll(before);
        // Exactly one new auto-slide thread exists. Pausing, stopping and destroying the activity
        // must let it end, which the await checks with isAlive.
        assertEquals(1, mine.size());
        controller.pause().stop().destroy();
        TestBackend.await(() -> !mine.iterator().next().isAlive());
    }

    private static Set<Thread> slideThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("FixedViewPager$AutoSlideThread")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    @Test
    public void aNoticeOpensInFull() {
        Device.signedInPastTheGuide();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the notices arrive with the page; a tap before then has nothing to open
        TestBackend.await(() -> {
            try {
                main.findViewById(R.id.bv_message).performClick();
            } catch (NullPointerException notYet) {
                return false;
            }
            return shadowOf(main.getApplication()).getLatestPopupWindow() != null;
        });
        PopupWindow window = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertEquals("系统维护通知", ((TextView) window.getContentView().findViewById(R.id.tv_broadcast_title)).getText().toString());

        ((com.torvidex.view.BroadcastView) main.findViewById(R.id.bv_message)).setMessages(new String[0]); // no notice left
        // With an empty message list, seven seconds of main-looper time pass, and the test passes
        // only if that runs without throwing.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7));
    }
}
