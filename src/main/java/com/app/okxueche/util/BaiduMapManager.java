/*
 * Offers a lazily created singleton that makes one-off location requests through the Baidu
 * location SDK. Each requestLocation builds a new LocationClient on the application context with
 * GPS and address lookup turned on, registers a listener and starts the client. The first callback
 * stops the client and passes a non-null location on.
 */
package com.app.okxueche.util;

import com.app.okxueche.MyApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位：一次定位请求，结果交给 LocationChangedListener
 */
public class BaiduMapManager {
    private static BaiduMapManager instance;

    public static synchronized BaiduMapManager getInstance() {
        if (instance == null)
            instance = new BaiduMapManager();
        return instance;
    }

    /** Starts one location request; the first fix goes to listener and ends it. */
    public void requestLocation(final LocationChangedListener listener) {
        final LocationClient client = new LocationClient(MyApplication.mContext);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        client.setLocOption(option);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stopping before forwarding ends the request after one callback, even a null one,
                // so a null fix reaches no listener.
                client.stop();
                if (location != null)
                    listener.onLocationChanged(location);
            }
        });
        client.start();
    }

    public interface LocationChangedListener {
        void onLocationChanged(BDLocation location);
    }
}
