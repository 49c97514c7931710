/*
 * Static, stateless helpers for views: converting dp and reading screen metrics, giving a card a
 * white background with elevation, building a placeholder for empty lists, and a watcher that
 * groups bank card digits as they are typed.
 */
package com.torvidex.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvidex.zhidaipay.R;

/**
 * 视图工具
 */
public class ViewUtils {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the system defines no such dimension.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /** 虚拟按键栏高度：整屏高度减去可用高度 */
    public static int getVirtualBarHeight(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        // Real metrics include the navigation bar and plain metrics leave it out, so 2160 minus
        // 2016 gives 144 px, and a screen without the bar gives 0.
        return real.heightPixels - usable.heightPixels;
    }

    /** 卡片阴影 */
    public static void addShadow(Context context, View view) {
        // An opaque background gives the view an outline, so the 4 dp elevation casts a shadow.
        view.setBackgroundColor(Color.WHITE);
        view.setElevation(dip2px(context, 4));
    }

    /** 列表无数据时显示的视图 */
    public static View getEmptyView(Context context) {
        TextView empty = new TextView(context);
        empty.setText(R.string.no_data);
        empty.setGravity(Gravity.CENTER);
        // The view is not attached to anything; the caller must add it to a layout or list.
        return empty;
    }

    /** 银行卡号每四位空一格 */
    public static TextWatcher getBankTextWatcher(final EditText editText) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are stripped and then put back before every fourth character, so 62220212
                // becomes 6222 0212; characters other than spaces are kept as typed.
                String digits = s.toString().replace(" ", "");
                StringBuilder formatted = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    if (i > 0 && i % 4 == 0) {
                        formatted.append(' ');
                    }
                    formatted.append(digits.charAt(i));
                }
                // setText fires this watcher again, and the equality check ends that loop once the
                // text is already formatted; the cursor is then moved to the end.
                if (!formatted.toString().equals(s.toString())) {
                    editText.setText(formatted);
                    editText.setSelection(formatted.length());
                }
            }
        };
    }
}
