/*
 * Adds a shared title bar to BaseActivity screens. The base layout is activity_title, and during
 * afterBaseViewCreated the subclass layout from onContentViewCreated is inflated into its
 * flt_content frame. That happens before injection, so fields in both layouts are injected.
 * onInitData is final and sets the title from onInitTitle before calling onInitContentData. The
 * left and right header text views can be shown, hidden, relabeled or given icons. A left tap
 * finishes the activity unless onTopLeftClicked returns false, and a right tap calls
 * onTopRightClicked.
 */
package com.torvidex.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 标题窗口
 *
 */
public abstract class TitleActivity extends BaseActivity {

    @ViewInject(R.id.tv_activity_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_left_text)
    private TextView tv_left_text;
    @ViewInject(R.id.tv_right_text)
    private TextView tv_right_text;

    @Override
    protected int onBaseViewCreated() {
        return R.layout.activity_title;
    }

    @Override
    protected void afterBaseViewCreated() {
        int viewId = onContentViewCreated();
        // A layout id of 0 means no content layout, and the frame stays empty.
        if (viewId != 0) {
            FrameLayout flt_content = (FrameLayout) findViewById(R.id.flt_content);
            // Inflated with no parent, the content root loses its XML layout params, and
            // FrameLayout's defaults make it fill the frame.
            View contentView = getLayoutInflater().inflate(viewId, null);
            flt_content.addView(contentView);
        }
    }

    @Override
    protected final void onInitData(@Nullable Bundle savedInstanceState) {
        setActivityTitle(onInitTitle());
        onInitContentData(savedInstanceState);
    }

    /**
     * Return false to keep the activity open on a left tap, for example to confirm first.
     */
    protected boolean onTopLeftClicked(){
        return true;
    }

    protected void onTopRightClicked(){
    }

    protected abstract int onContentViewCreated();

    protected abstract void onInitContentData(@Nullable Bundle savedInstanceState);

    protected abstract String onInitTitle();

    public View getTitleView() {
        // Assumes the title bar is the title text view's direct parent.
        return (View) tv_title.getParent();
    }

    public void setActivityTitle(String title) {
        tv_title.setText(title);
    }

    public void hideRightHeadView() {
        tv_right_text.setVisibility(View.GONE);
    }

    /**
     * Returns the view so callers can attach listeners or adjust it further.
     */
    public View showRightHeadView() {
        tv_right_text.setVisibility(View.VISIBLE);
        return tv_right_text;
    }

    public void hideLeftHeadView() {
        tv_left_text.setVisibility(View.GONE);
    }

    public View showLeftHeadView() {
        tv_left_text.setVisibility(View.VISIBLE);
        return tv_left_text;
    }

    public void setLeftHeadText(String message) {
        tv_left_text.setText(message);
    }

    public void setRightHeadText(String message) {
        tv_right_text.setText(message);
    }

    public void setLeftHeadIcon(@DrawableRes int resource) {
        Drawable drawable = getResources().getDrawable(resource);
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // minimum size; the icon goes before the left text and after the right text.
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        tv_left_text.setCompoundDrawables(drawable,null,null,null);
    }

    public void setRightHeadIcon(@DrawableRes int resource) {
        Drawable drawable = getResources().getDrawable(resource);
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        tv_right_text.setCompoundDrawables(null,null,drawable,null);
    }

    /**
     * These private View-taking overloads are wired by xUtils to the header ids during injection
     * and forward to the overridable hooks.
     */
    @Event(R.id.tv_left_text)
    private void onTopLeftClicked(View v) {
        if (onTopLeftClicked()){
            finish();
        }
    }

    @Event(R.id.tv_right_text)
    private void onTopRightClicked(View v) {
        onTopRightClicked();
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
