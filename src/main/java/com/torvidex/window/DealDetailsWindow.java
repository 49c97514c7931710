/*
 * Holds one DealDetails set by the caller and turns its fields into labelled text, one per line.
 * show() puts that text in an AlertDialog with a close button. The text is built when show() runs,
 * so changing the details afterwards does not alter a dialog already open.
 */
package com.torvidex.window;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.torvidex.bean.DealDetails;
import com.torvidex.zhidaipay.R;

/**
 * Shows every field of one capital movement (DealDetailsAdapter's "details" button).
 */
public class DealDetailsWindow {

    private final Activity activity;
    private DealDetails details;
    private AlertDialog dialog;

    public DealDetailsWindow(Activity activity) {
        this.activity = activity;
    }

    public void setDetailsData(DealDetails details) {
        this.details = details;
    }

    /** The details as shown, one field a line. */
    public String getText() {
        // Without details, the text is empty rather than a row of labels followed by "null".
        if (details == null) {
            return "";
        }
        return "订单号：" + details.getOrderNo()
                + "\n交易类型：" + details.getType()
                + "\n交易金额：" + details.getAmount() + "元"
                + "\n交易状态：" + details.getState()
                + "\n详细信息：" + details.getInfo()
                + "\n交易时间：" + details.getCreateDate();
    }

    public void show() {
        // show() does nothing until setDetailsData has given it data.
        if (details == null) {
            return;
        }
        // Closing the earlier dialog first means calling show() again replaces it, so only one
        // copy stays open.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle("交易详情")
                .setMessage(getText())
                .setPositiveButton(R.string.close, null)
                .show();
    }
}
