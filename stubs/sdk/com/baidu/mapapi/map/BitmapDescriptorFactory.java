// Stand-in for the map SDK's BitmapDescriptorFactory: makes marker images.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId, null);
    }

    /** Copies the bitmap, so the caller may recycle its own. */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(0, bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }
}
