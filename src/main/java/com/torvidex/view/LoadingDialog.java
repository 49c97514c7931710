/*
 * Keeps one loading dialog at a time in a static field: open shows a new dialog only when none is
 * showing, and close dismisses it and clears the field. A back press cancels the request handed to
 * open, if any, and then dismisses the dialog.
 */
package com.torvidex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torvidex.zhidaipay.R;

import org.xutils.common.Callback;

public class LoadingDialog extends Dialog {

    private TextView tv_msg;
    private Callback.Cancelable cancelable;
    private static LoadingDialog loadDialog;

    public LoadingDialog(Context context, String msg, Callback.Cancelable cancelable) {
        super(context);
        this.cancelable = cancelable;
        getContext().setTheme(android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
        setContentView(R.layout.dialog_loading);
        setParams();
        tv_msg = (TextView) findViewById(R.id.tv_dialog_msg);
        if (msg != null) {
            // A null message leaves the layout's own text; any other message gets three dots
            // added.
            tv_msg.setText(msg + "...");
        }
    }

    private void setParams() {
        // The back key can close it, which runs onBackPressed, while touches outside are ignored.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        Display d = getWindow().getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        // For a display 1080 px wide, the dialog is 756 px wide.
        p.width = (int) (d.getWidth() * 0.7);    //宽度为屏幕宽度的0.7
        Window window = getWindow();
        window.setAttributes(p);
        //设置透明背景
        window.getDecorView().getBackground().setAlpha(0);
    }

    public static void open(Context context) {
        open(context, null, null);
    }

    public static void open(Context context, Callback.Cancelable cancelable) {
        open(context, null, cancelable);
    }

    public static void open(Context context, String msg) {
        open(context, msg, null);
    }

    public static void open(Context context, String msg, Callback.Cancelable cancelable) {
        // An open call while a dialog shows is dropped, so repeated calls keep a single dialog.
        // After a back press the field still holds the dismissed dialog, which reports not
        // showing, so the next open replaces it.
        if (loadDialog != null && loadDialog.isShowing()) {
            return;
        }
        loadDialog = new LoadingDialog(context, msg, cancelable);
        loadDialog.show();
    }

    public static void close() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (cancelable != null) {
            cancelable.cancel();
        }
        dismiss();
    }
}
