/*
 * Builds and shows AlertDialogs. The long showAlert takes every option, and the shorter showAlert
 * and showPrompt overloads fill the rest with nulls and true. Every dialog therefore passes
 * through the same build-and-show path and comes back already visible.
 */
package com.torvidex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

public class DialogUtils {
    /**
     * show alert window.
     *
     * @return alert Dialog
     */
    public static AlertDialog showAlert(
            final Context context, final String title, final String message,
            final String strPositive,
            final DialogInterface.OnClickListener onPositive, final String strNeutral,
            final DialogInterface.OnClickListener onNeutral, final String strNegative,
            final DialogInterface.OnClickListener onNegative,
            final DialogInterface.OnShowListener onShow, final boolean cancelable,
            final DialogInterface.OnCancelListener onCancel,
            final DialogInterface.OnDismissListener onDismiss) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // A null label leaves that button out, and a button with a null listener just dismisses
        // the dialog when tapped.
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (strPositive != null) {
            builder.setPositiveButton(strPositive, onPositive);
        }
        if (strNeutral != null) {
            builder.setNeutralButton(strNeutral, onNeutral);
        }
        if (strNegative != null) {
            builder.setNegativeButton(strNegative, onNegative);
        }
        // The dialog can always be cancelled with the back key; the cancelable flag only decides
        // whether onCancel is attached.
        builder.setCancelable(true);
        if (cancelable) {
            builder.setOnCancelListener(onCancel);
        }

        AlertDialog alertDialog = builder.create();
        // A non-Activity context has no window token, so the window is switched to the
        // system-alert type, which needs the overlay permission on the device.
        if (!(context instanceof Activity)) {
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // These listeners are set on the created dialog before show(), so onShow fires for this
        // first display.
        alertDialog.setOnDismissListener(onDismiss);
        alertDialog.setOnShowListener(onShow);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * show alert window.
     *
     * @return alert Dialog
     */
    public static AlertDialog showAlert(
            final Context context, final String title, final String message,
            final String strPositive, final DialogInterface.OnClickListener onPositive,
            final String strNegative, final DialogInterface.OnClickListener onNegative) {
        return showAlert(context, title, message, strPositive, onPositive, null, null, strNegative, onNegative, null,
                true, null, null);
    }

    /**
     * show prompt window.
     *
     * @return alert Dialog
     */
    public static AlertDialog showPrompt(final Context context, final String message, final String strOk) {

        return showAlert(context, null, message, strOk, null, null, null, null, null, null, true, null, null);
    }

    /**
     * show prompt window.
     *
     * @return alert Dialog
     */
    public static AlertDialog showPrompt(final Context context, final String message) {

        // Works like the overload above, with a fixed "OK" label.
        return showAlert(context, null, message, "OK", null, null, null, null, null, null, true, null, null);
    }


}
