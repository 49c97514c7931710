/*
 * Shows toasts through one static handle, cancelling the previous toast first so messages do not
 * queue up.
 */
package com.lorritor.util;

import android.content.Context;
import android.widget.Toast;

/** One toast at a time: a new one replaces the one showing. */
public class ToastUtil {

    private static Toast toast;

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String msg, int duration) {
        if (context == null) {
            return;
        }
        cancel();
        // Built on the application context, so the static field keeps no activity alive; a null
        // context has already returned above.
        toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
