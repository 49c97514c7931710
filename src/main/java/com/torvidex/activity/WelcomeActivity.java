package com.torvidex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torvidex.base.BaseActivity;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ViewInject;

/**
 * Splash screen that counts down for about four seconds, then routes the user on and closes
 * itself. A first launch goes to the guide; otherwise the user goes to the gesture check if it is
 * enabled, or else to the main screen. It also reports resume and pause to the analytics agent.
 */
public class WelcomeActivity extends BaseActivity {
    @ViewInject(R.id.tv_count)
    private TextView tv_count;

    @Override
    protected int onBaseViewCreated() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void onInitData(@Nullable Bundle savedInstanceState) {
        new CountDownTimer(4000, 1000) {
            // Shown and then decremented on each one-second tick, so successive ticks show 3, 2,
            // 1.
            int count = 3;

            @Override
            public void onTick(long millisUntilFinished) {
                tv_count.setText(count + "");
                count--;
            }

            @Override
            public void onFinish() {
                // isFirst defaults to true, so a missing value counts as a first launch.
                if (PreferencesHelper.getBoolean(WelcomeActivity.this, "isFirst", true)) {
                    startActivity(new Intent(WelcomeActivity.this, WelcomeGuideActivity.class));
                } else {
                    if (getMyApplication().isOpenGesture()) {
                        Intent intent = new Intent(WelcomeActivity.this, GesturePasswordActivity.class);
                        // Opens the gesture screen in proof mode.
                        intent.putExtra(GesturePasswordActivity.KEY_GESTURE_TYPE, GesturePasswordActivity.REQUEST_PROOF_GESTURE);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    }
                }
                // Runs on every route, so the splash does not stay on the back stack.
                finish();
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
