// Stand-in for the Umeng common SDK (not served by a registry here): initialisation is a no-op.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
