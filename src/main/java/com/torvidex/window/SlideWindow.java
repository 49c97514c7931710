/*
 * Wraps one PopupWindow whose size, enter animation and gravity come from one of five SHOW_
 * constants chosen at construction. The constructor runs a fixed sequence: the subclass supplies a
 * layout id, the layout is inflated, xUtils injects the subclass's annotated fields, the popup is
 * built around that view, and only then is onInitData called, so subclasses can use injected views
 * there. show dims the host activity window to half opacity. The dismiss listener restores full
 * opacity and then calls the onWindowDismiss hook. The remaining public methods forward to the
 * same PopupWindow.
 */
package com.torvidex.window;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.torvidex.utils.ViewUtils;
import com.torvidex.zhidaipay.R;

import org.xutils.x;

/**
 * 可从不同方向弹出的PopupWindow封装
 */

public abstract class SlideWindow {

    /**
     * Created once in initPopWindow and reused for every show and dismiss, so changes from
     * setWidth or setHeight persist between showings.
     */
    private PopupWindow popupWindow;
    private Activity activity;

    private View slideView;

    public static final int SHOW_LEFT = Gravity.LEFT;
    public static final int SHOW_RIGHT = Gravity.RIGHT;
    public static final int SHOW_CENTER = Gravity.CENTER;
    public static final int SHOW_TOP = Gravity.TOP;
    public static final int SHOW_BOTTOM = Gravity.BOTTOM;
    /**
     * Also passed as the gravity to showAtLocation in show. It must be one of the five constants
     * above, because initPopWindow builds a popup only for those values.
     */
    private int showType;

    /**
     * Returns the layout resource inflated in initView. It is called from inside the superclass
     * constructor, so fields the subclass assigns in its own constructor or initializers are not
     * yet set when this runs.
     */
    protected abstract int onCreateView();

    /**
     * Runs last in the constructor, after injection and popup creation, so injected views and the
     * popup both exist.
     */
    protected abstract void onInitData();

    protected void onWindowDismiss() {

    }

    public SlideWindow(Activity activity) {
        this(activity, SHOW_CENTER);
    }

    public SlideWindow(Activity activity, int showType) {
        this.activity = activity;
        this.showType = showType;
        initView();
        initPopWindow();
        onInitData();
    }

    private void initView() {
        // The root is null, so the layout root's own layout params are not applied; the width and
        // height passed to the PopupWindow in initPopWindow decide the size.
        slideView = View.inflate(activity, onCreateView(), null);
        // Binds fields declared in the concrete subclass (this) to views inside slideView; this
        // must happen before onInitData reads them.
        x.view().inject(this, slideView);
    }

    private void initPopWindow() {
        switch (showType) {
            case SHOW_BOTTOM:
                int bottomWidth = activity.getResources().getDisplayMetrics().widthPixels;
                popupWindow = new PopupWindow(slideView, bottomWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setAnimationStyle(R.style.pop_show_bottom);
                break;
            case SHOW_LEFT:
                int leftHegight = activity.getResources().getDisplayMetrics().heightPixels;
                // Leaves 50 dp of the screen uncovered beside the sliding panel. For example, if
                // 50 dp converts to 150 px, a 1080 px wide screen gives a 930 px wide window that
                // fills the full screen height.
                int visibleWidth = 50;
                int leftWidth = activity.getResources().getDisplayMetrics().widthPixels - ViewUtils.dip2px(getActivity(), visibleWidth);
                popupWindow = new PopupWindow(slideView, leftWidth, leftHegight);
                popupWindow.setAnimationStyle(R.style.pop_show_left);
                break;
            case SHOW_RIGHT:
                int rightHegight = activity.getResources().getDisplayMetrics().heightPixels;
                int visibleRightWidth = 50;
                int rightWidth = activity.getResources().getDisplayMetrics().widthPixels - ViewUtils.dip2px(getActivity(), visibleRightWidth);
                popupWindow = new PopupWindow(slideView, rightWidth, rightHegight);
                popupWindow.setAnimationStyle(R.style.pop_show_right);
                break;
            case SHOW_CENTER:
                int centerWidth = activity.getResources().getDisplayMetrics().widthPixels;
                popupWindow = new PopupWindow(slideView, centerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setAnimationStyle(R.style.pop_show_center);
                break;
            case SHOW_TOP:
                int topWidth = activity.getResources().getDisplayMetrics().widthPixels;
                popupWindow = new PopupWindow(slideView, topWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setAnimationStyle(R.style.pop_show_top);
                break;
        }
        // Focusable so the popup receives key input, including the back key that closes it.
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);   //设置点击背景后窗口消失
        popupWindow.setOutsideTouchable(true);   //设置点击其他区域消失
        popupWindow.setClippingEnabled(false);   //设置超出屏幕高度区域可见

        // Runs on every dismissal, whether it comes from dismiss() or from an outside touch. It
        // undoes the 0.5 alpha set in show before the subclass hook runs.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = 1f;
                activity.getWindow().setAttributes(params);
                onWindowDismiss();
            }
        });
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public Activity getActivity() {
        return this.activity;
    }

    public void setWidth(int width) {
        popupWindow.setWidth(width);
    }

    public int getWidth() {
        return popupWindow.getWidth();
    }

    public void setHeight(int height) {
        popupWindow.setHeight(height);
    }

    public int getHeight() {
        return popupWindow.getHeight();
    }

    public void show() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.5f;
        activity.getWindow().setAttributes(params);

        //获取虚拟按键的高度
        int virtualBarHeight = ViewUtils.getVirtualBarHeight(activity);
        // Offsets the popup upward by the navigation bar height, except for top and center gravity
        // where y stays 0. For example, a bar height of 126 gives y = 126 with SHOW_BOTTOM and y =
        // 0 with SHOW_CENTER.
        int y = virtualBarHeight;
        if (virtualBarHeight > 0 && (showType == SHOW_TOP || showType == SHOW_CENTER))
            y = 0;

        popupWindow.showAtLocation(activity.getWindow().getDecorView(), showType, 0, y);
    }

    /**
     * Unlike show, this does not dim the activity window, but dismissal still sets alpha back to
     * 1.
     */
    public void showInContent(int dip_rightMargin, int topMargin) {
        // Anchored to the top-right corner, pushed in by dip_rightMargin dp and down by topMargin pixels.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.RIGHT | Gravity.TOP, ViewUtils.dip2px(activity, dip_rightMargin), topMargin);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
