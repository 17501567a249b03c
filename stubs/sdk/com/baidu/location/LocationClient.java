/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), a device: once started it
 * delivers, on the main thread, the fix set with setFix (by the start run and tests), or none.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static BDLocation fix;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    /** The fix every client delivers from now on; null for none. */
    public static void setFix(BDLocation location) {
        fix = location;
    }

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        final BDLocation location = fix;
        if (location == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
                    if (started)
                        l.onReceiveLocation(location);
            }
        });
    }

    public void stop() {
        started = false;
    }
}
