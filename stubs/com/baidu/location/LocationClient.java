// Stand-in for the Baidu location SDK (a device service, not served by a registry here). There is no device to
// ask: start() hands the listeners the address that the system property "baidu.location.address" gives
// (with "baidu.location.latitude" / "baidu.location.longitude"), or, when none is set, the result code
// TypeCriteriaException (no basis for a location), on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    /** Counts starts and stops: a result is handed on only if no start or stop came after its start. */
    private int generation;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * The options are ignored here, unlike the Baidu SDK, where the scan span and GPS settings
     * take effect.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        final int started = ++generation;
        String address = System.getProperty("baidu.location.address");
        final BDLocation location = address == null
                ? new BDLocation(BDLocation.TypeCriteriaException, null, 0, 0)
                : new BDLocation(BDLocation.TypeNetWorkLocation, address,
                        Double.parseDouble(System.getProperty("baidu.location.latitude", "0")),
                        Double.parseDouble(System.getProperty("baidu.location.longitude", "0")));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started != generation) {
                    return;
                }
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        generation++;
    }
}
