// Stand-in for the push SDK's JPushInterface: there is no push server; it keeps what it is told (context, notification look, alias and tags).
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

public class JPushInterface {
    private static Context context;
    private static CustomPushNotificationBuilder notificationBuilder;
    private static String alias;
    private static Set<String> tags = Collections.emptySet();

    public static void init(Context context) {
        JPushInterface.context = context.getApplicationContext();
    }

    public static void setDefaultPushNotificationBuilder(CustomPushNotificationBuilder builder) {
        notificationBuilder = builder;
    }

    /** Kept, then reported as set (code 0). */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags != null ? tags : Collections.<String>emptySet();
        if (callback != null) {
            callback.gotResult(0, JPushInterface.alias, JPushInterface.tags);
        }
    }

    /** No usage statistics are sent, so these change nothing. */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
