// Stand-in for MobSDK (not served by a registry here): the application base class that hands MobSDK its context.
package com.mob;

import android.app.Application;

public class MobApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MobSDK.init(this);
    }
}
