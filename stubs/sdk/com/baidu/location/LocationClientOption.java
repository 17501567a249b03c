/* Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): the request settings. */
package com.baidu.location;

public class LocationClientOption {
    public void setOpenGps(boolean open) {
    }

    public void setIsNeedAddress(boolean need) {
    }
}
