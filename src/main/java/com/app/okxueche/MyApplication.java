/*
 * Keeps process-wide state in statics and reads the student's saved settings from the "config"
 * preferences. init must run first: every getter except getImeiCode reads config, and getImeiCode
 * reads mContext, and both stay null until init. Plain values come straight from preferences with
 * a default. The user and the bank account are stored as JSON strings that savedJson parses again
 * on every call, so a missing or malformed entry reads as null instead of throwing.
 */
package com.app.okxueche;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.app.okxueche.entiy.BankAccount;
import com.app.okxueche.entiy.User;
import com.app.okxueche.util.AppUtil;
import com.baidu.location.BDLocation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;

/**
 * App-wide state: the "config" preferences, the application context and the last location fix.
 * A plain class (its static getUserId() can't live in an Application subclass): BaseActivity sets it
 * up from the first screen's application context.
 */
public class MyApplication {
    public static SharedPreferences config;
    public static Context mContext;
    public static BDLocation location;

    /**
     * Screens call this repeatedly, and comparing with the stored application context makes repeat
     * calls return at once, so preferences are opened and the image loader set up only once per
     * process.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        if (mContext == app)
            return;
        mContext = app;
        config = app.getSharedPreferences("config", Context.MODE_PRIVATE);
        // The isInited check keeps the shared ImageLoader singleton from being initialized a
        // second time.
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
    }

    public static boolean getIsFirst() {
        // Defaults to true, so a fresh install with no stored flag counts as the first launch.
        return config.getBoolean("isFirst", true);
    }

    public static boolean hasQuestionData() {
        return config.getBoolean("hasQuestionData", false);
    }

    public static boolean onlyWifiDownload() {
        return config.getBoolean("onlyWifiDownload", true);
    }

    public static int getNowWelcomeImageView() {
        return config.getInt("welcomeimg", 0);
    }

    public static int getQuestionNowPage() {
        return config.getInt("questionNowPage", 0);
    }

    public static int getQuestionNowPageFour() {
        return config.getInt("questionNowPagefour", 0);
    }

    public static int getNowMode() {
        return config.getInt("nowmode", 0);
    }

    /** The account saved under "bankAccount" (BankAccount.constructBankAccount), or null. */
    public static BankAccount getBankAccount() {
        JSONObject json = savedJson("bankAccount");
        return json == null ? null : BankAccount.constructItem(json);
    }

    /** The registered user saved under "user" (User.constructUser), or null for a visitor. */
    public static User getUser() {
        JSONObject json = savedJson("user");
        return json == null ? null : User.constructItem(json);
    }

    /**
     * Reads studentId from the saved user JSON; callers treat a value above zero as a registered
     * student and anything else as a visitor.
     */
    public static int getUserId() {
        return AppUtil.getJsonIntegerValue(savedJson("user"), "studentId");
    }

    public static String getRealName() {
        return AppUtil.getJsonStringValue(savedJson("user"), "realName");
    }

    public static String getUserPhone() {
        return AppUtil.getJsonStringValue(savedJson("user"), "phone");
    }

    public static int getRecommentCount() {
        return AppUtil.getJsonIntegerValue(savedJson("user"), "recommendCount");
    }

    public static String getCardNo() {
        return config.getString("union_card", "");
    }

    public static String getMessagelasttime() {
        return config.getString("messagelasttime", "");
    }

    public static String getCouponlasttime() {
        return config.getString("couponlasttime", "");
    }

    public static String getCourselasttime() {
        return config.getString("courselasttime", "");
    }

    public static String getNowCity() {
        // Removes every "市" from the stored city, so "北京市" comes back as "北京"; an unset city gives
        // an empty string.
        return config.getString("city", "").replace("市", "");
    }

    public static String getNowDistrict() {
        return config.getString("district", "");
    }

    public static String getSelectCity() {
        return config.getString("selectCity", "");
    }

    public static String getSelectCityId() {
        return config.getString("selectCityId", "");
    }

    /** The region picked in the city picker, as shown on the home screen. */
    public static String getNewSelectCity() {
        return config.getString("newSelectCity", "");
    }

    public static boolean getIsSelectCity() {
        return config.getBoolean("isSelectCity", false);
    }

    /** The third-party login's profile, kept for BindingPhoneActivity. */
    public static String getNickName() {
        return config.getString("nickName", "");
    }

    public static String getWxHeadPhoto() {
        return config.getString("wxHeadPhoto", "");
    }

    public static String getOpenId() {
        return config.getString("openId", "");
    }

    /** The device IMEI (the push alias of a visitor); null when the device won't tell. */
    public static String getImeiCode() {
        // Any exception from the telephony service, such as a missing permission, is caught and
        // turned into null.
        try {
            return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject savedJson(String key) {
        try {
            // An unset key, or a stored value that is not a JSON object, makes the constructor
            // throw, and both cases return null.
            return new JSONObject(config.getString(key, ""));
        } catch (Exception e) {
            return null;
        }
    }
}
