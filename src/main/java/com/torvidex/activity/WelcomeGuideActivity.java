/*
 * Runs the first-run guide: a ViewPager of pages with a row of dots marking the current one. Page
 * changes go through setCurDot, which on the last page shows the start button and skip label and
 * starts a countdown, and on leaving it hides them again. Pressing either control, or the
 * countdown ending, calls onStartClicked, which opens MainActivity, stores isFirst as false and
 * closes the guide; onPause stores the same flag and also closes it.
 */
package com.torvidex.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvidex.adaper.GuideViewPagerAdapter;
import com.torvidex.base.BaseActivity;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class WelcomeGuideActivity extends BaseActivity {

    @ViewInject(R.id.btn_start_now)
    private Button startBtn;
    @ViewInject(R.id.vp_guide)
    private ViewPager vp;
    @ViewInject(R.id.ll_dots)
    private LinearLayout ll_dots;
    @ViewInject(R.id.tv_pass)
    private TextView tv_pass;

    /**
     * Indexes of the dot lit now and the dot lit before; both start at 0, matching the one dot
     * left enabled in onInitData.
     */
    private int lastIndex, currentIndex;
    private GuideViewPagerAdapter adapter;
    /**
     * Seconds shown on the skip label; it is lowered after each tick and reset to 5 when the user
     * pages back from the last page.
     */
    private int time=5;
    private CountDownTimer timer;

    @Override
    protected void onInitData(@Nullable Bundle savedInstanceState) {
        adapter = new GuideViewPagerAdapter(this);
        vp.setAdapter(adapter);
        vp.addOnPageChangeListener(new PageChangeListener());
        // Starts at 1 so only the first dot stays enabled, matching page 0 shown on open.
        for (int i = 1; i < ll_dots.getChildCount(); i++) {
            ll_dots.getChildAt(i).setEnabled(false);
        }



      // Runs 7000 ms with a tick every 1000 ms; the first tick shows 5 and each later tick one
      // less, and on finish it behaves as if start were pressed.
      timer=new CountDownTimer(7000,1000) {

          @Override
          public void onTick(long millisUntilFinished) {
              tv_pass.setText(time+" 跳过");
              time--;
          }

          @Override
          public void onFinish() {
              // Passing null works because onStartClicked never reads its view argument.
              onStartClicked(null);
          }
      };

        Typeface fromAsset = Typeface.createFromAsset(getAssets(), "fonts/dracula.ttf");
        startBtn.setTypeface(fromAsset);

    }

    @Event({R.id.btn_start_now,R.id.tv_pass})
    private void onStartClicked(View v) {
        // Cancels the countdown so its onFinish cannot start MainActivity a second time.
        timer.cancel();
        Intent intent = new Intent(WelcomeGuideActivity.this, MainActivity.class);
        startActivity(intent);
        PreferencesHelper.putBoolean(this,"isFirst",false);
        finish();
    }


    @Override
    protected void onPause() {
        super.onPause();
        PreferencesHelper.putBoolean(this,"isFirst",false);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setCurDot(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void setCurDot(int index) {

        // Skips out-of-range indexes and reselecting the current page, so the enable/disable below
        // always moves the highlight between two dots.
        if ((index < 0) || (index > adapter.getCount()) || (currentIndex == index))
            return;

        currentIndex = index;
        ll_dots.getChildAt(currentIndex).setEnabled(true);
        ll_dots.getChildAt(lastIndex).setEnabled(false);
        // With four pages, selecting index 3 shows the start controls, hides the dots and starts
        // the countdown; returning to index 2 takes the else branch, which only runs while the
        // button is still visible.
        if (currentIndex == (adapter.getCount() - 1)) {
            tv_pass.setVisibility(View.VISIBLE);
            startBtn.setVisibility(View.VISIBLE);
            ll_dots.setVisibility(View.GONE);
            timer.start();
        } else if (startBtn.getVisibility() != View.GONE) {
            tv_pass.setVisibility(View.GONE);
            startBtn.setVisibility(View.GONE);
            ll_dots.setVisibility(View.VISIBLE);
            timer.cancel();
            time=5;
        }

        lastIndex = currentIndex;
    }

    @Override
    protected int onBaseViewCreated() {
        return R.layout.activity_welcome_guide;
    }
}
