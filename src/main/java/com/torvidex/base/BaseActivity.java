/*
 * Fixes the order in which each screen builds itself, because onCreate is final. It locks portrait
 * and, on KitKat and later, sets a translucent status bar. It then inflates the layout id from
 * onBaseViewCreated as the content, runs afterBaseViewCreated, runs xUtils view injection, and
 * finally calls onInitData. Because injection runs after afterBaseViewCreated, views added in that
 * hook are injected too, but injected fields are still null inside it. onResume and onPause report
 * to Umeng analytics.
 */
package com.torvidex.base;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.torvidex.zhidaipay.MyApp;

import org.xutils.x;

/**
 * 基础窗口
 *
 */
public abstract class BaseActivity extends AppCompatActivity {

    private LayoutInflater inflater;
    private MyApp mApp;
    private View baseView;

    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mApp = (MyApp) getApplication();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        inflater = LayoutInflater.from(this);

        beforeBaseViewCreated();

        // A null root means the layout's root is not attached here; setContentView attaches it to
        // the window.
        baseView = inflater.inflate(onBaseViewCreated(), null);
        setContentView(baseView);

        afterBaseViewCreated();

        x.view().inject(this);

        onInitData(savedInstanceState);
    }

    protected void beforeBaseViewCreated() {
    }

    protected abstract int onBaseViewCreated();

    protected void afterBaseViewCreated() {
    }

    protected abstract void onInitData(@Nullable Bundle savedInstanceState);

    /**
     * Throws ClassCastException if the layout's root is not a ViewGroup.
     */
    public ViewGroup getBaseView() {//得到根页面
        return (ViewGroup) baseView;
    }

    protected final String getResString(@StringRes int id) {
        return getResources().getString(id);
    }

    protected final int getResColor(@ColorRes int id) {
        return getResources().getColor(id);
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return inflater;
    }

    public MyApp getMyApplication() {
        return mApp;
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
