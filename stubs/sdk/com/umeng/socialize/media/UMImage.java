/* Stand-in for the Umeng share SDK's UMImage (com.umeng.socialize.media): an image to share. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public UMImage(Context context, Bitmap bitmap) {
    }
}
