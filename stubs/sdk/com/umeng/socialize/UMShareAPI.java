/*
 * Stand-in for the Umeng share SDK's UMShareAPI (com.umeng.socialize), used for third-party login:
 * no platform can be reached here, so a login request reports an error to its listener.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onError(platform, 0, new IllegalStateException("no login platform here"));
    }
}
