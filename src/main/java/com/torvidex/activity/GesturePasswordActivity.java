/*
 * Sets, changes or checks the gesture password, depending on the gesture_type extra. Each drawn
 * gesture arrives in onGestureFinished as a string and is rejected if it is shorter than four
 * characters. Checking compares the gesture with the password held by the application object and
 * opens the main screen on a match. Setting needs the same gesture drawn twice before it is saved
 * and RESULT_SUCCESS is returned. Changing first checks the old gesture and then follows the
 * setting steps.
 */
package com.torvidex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.takwolf.android.lock9.Lock9View.CallBack;
import com.torvidex.base.BaseActivity;
import com.torvidex.utils.PreferencesHelper;
import com.torvidex.utils.ToastUtils;
import com.torvidex.view.Dot9View;
import com.torvidex.view.Lock9View;
import com.torvidex.zhidaipay.MyApp;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：手势密码
 */

public class GesturePasswordActivity extends BaseActivity {

    @ViewInject(R.id.lock_9_view)
    private Lock9View mLock9View;

    @ViewInject(R.id.dot_9_view)
    private Dot9View dot_9_view;

    @ViewInject(R.id.tv_notice)
    private TextView tv_notice;

    @ViewInject(R.id.tv_forget_gesture)
    private TextView tv_forget_gesture;

    /**
     * Holds the first drawing while a gesture is being set; empty until then.
     */
    private String password = "";
    private int type;
    /**
     * Becomes true once the old gesture has been matched in change mode. After that, drawings go
     * through the setting steps.
     */
    private boolean isProof = false;
    private MyApp sApp;

    public static final String KEY_GESTURE_TYPE = "gesture_type";

    public static final int REQUEST_SETTING_GESTURE = 1;
    public static final int REQUEST_CHANGE_GESTURE = 2;
    public static final int REQUEST_PROOF_GESTURE = 3;

    /**
     * Result code sent back to the caller after a new gesture is saved.
     */
    public static final int RESULT_SUCCESS = 4;

    @Override
    protected void onInitData(@Nullable Bundle savedInstanceState) {
        mLock9View.bindDot9View(dot_9_view);

        sApp = (MyApp) getApplication();

        // A missing extra gives 0, which matches none of the request codes here, so
        // onGestureFinished handles it like change mode.
        type = getIntent().getIntExtra(KEY_GESTURE_TYPE, 0);
        if (type == REQUEST_SETTING_GESTURE) {
            tv_forget_gesture.setVisibility(View.GONE);
            tv_notice.setText(getResString(R.string.please_draw_gesture));
        } else if (type == REQUEST_CHANGE_GESTURE) {
            tv_notice.setText(getResString(R.string.please_draw_original_gesture));
        }
    }

    @Override
    protected int onBaseViewCreated() {
        return R.layout.activity_gesture_password;
    }

    @Event(value = R.id.lock_9_view, type = CallBack.class)
    private void onGestureFinished(String gesture) {
        if (gesture.length() < 4) {
            ToastUtils.show(this, getResString(R.string.at_least_four_dot));
            return;
        }
        if (type == REQUEST_PROOF_GESTURE) {
            if (proofGesturePassword(gesture)) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } else if (type == REQUEST_SETTING_GESTURE) {
            settingGesturePassword(gesture);
        } else {
            changeGesturePassword(gesture);
        }
    }

    private void changeGesturePassword(String gesture) {
        if (isProof) {
            settingGesturePassword(gesture);
        } else {
            isProof = proofGesturePassword(gesture);
            if (isProof) {
                tv_forget_gesture.setVisibility(View.GONE);
                tv_notice.setText(getResString(R.string.please_draw_new_gesture));
            }
        }
    }

    private boolean proofGesturePassword(String gesture) {
        if (gesture.equals(sApp.getGesturePassword())) {
            return true;
        } else {
            ToastUtils.show(this, getResString(R.string.gesture_error));
            return false;
        }
    }

    private void settingGesturePassword(String gesture) {
        // The first drawing is stored and the user is asked to repeat it. A mismatch on the repeat
        // keeps the first drawing and shows a toast, so the user can try again.
        if (password.equals("")) {
            password = gesture;
            tv_notice.setText(getResString(R.string.please_draw_gesture_again));
        } else {
            if (password.equals(gesture)) {
                sApp.saveGesturePassword(gesture);
                setResult(RESULT_SUCCESS);
                finish();
            } else {
                ToastUtils.show(this, getResString(R.string.two_gesture_error));
            }
        }
    }

    @Event(value = R.id.tv_forget_gesture)
    private void onResetGestureClicked(View view) {
        // Clears all saved preferences, then sets isFirst back to false.
        PreferencesHelper.clear(this);
        PreferencesHelper.putBoolean(this, "isFirst", false);
        finish();
        // Login is started after main, so it opens on top with main beneath it.
        startActivity(new Intent(this, MainActivity.class));
        startActivity(new Intent(this, LoginActivity.class));
    }
}
