/*
 * Stand-in for the Umeng share SDK's UMShareAPI (com.umeng.socialize), used for third-party login:
 * no platform can be reached here, so a login completes at once with a plain profile of this device
 * (an openid made from its Android id, a nickname and no head photo), without any network.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<String, String> data = new HashMap<String, String>();
        data.put("openid", platform.name().toLowerCase() + "-" + device);
        data.put("nickname", "用户" + device);
        data.put("headimgurl", "");
        listener.onComplete(platform, 2, data);
    }
}
