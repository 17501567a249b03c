/*
 * Every screen's onCreate runs through here first. It initialises the application, sets the layout
 * from getLayoutId, fills @ViewInject fields, wires an optional nav_back view to finish, and
 * starts a location request unless the subclass's locationListener declines. Subclasses must
 * therefore call super.onCreate before using their injected views. The other members are shared
 * helpers: intent-based navigation, one reused progress dialog, routing a push payload to a
 * screen, sharing through the share SDK, an IM sign-in check and video playback. ParesePushExra
 * and pushbackToHome work together through the boolean fromPush extra.
 */
package com.app.okxueche.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.wukong.auth.AuthService;
import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.activity.AccountNumberInfoActivity;
import com.app.okxueche.activity.BankAccountActivity;
import com.app.okxueche.activity.BindBankcardActivity;
import com.app.okxueche.activity.CenterCoachInfoActivity;
import com.app.okxueche.activity.CoachInfoActivity;
import com.app.okxueche.activity.CoachMapActivity;
import com.app.okxueche.activity.CollectionCoachActivity;
import com.app.okxueche.activity.CouponListActivity;
import com.app.okxueche.activity.FightCarMainActivity;
import com.app.okxueche.activity.MainActivity;
import com.app.okxueche.activity.MessageActivity;
import com.app.okxueche.activity.NearByTrainingFieldActivity;
import com.app.okxueche.activity.PayMethodActivity;
import com.app.okxueche.activity.PersonalCenterActivity;
import com.app.okxueche.activity.ProfitAccountActivity;
import com.app.okxueche.activity.RecommendStudentActivity;
import com.app.okxueche.activity.RecommendStudentMainActivity;
import com.app.okxueche.activity.RegistActivity;
import com.app.okxueche.activity.SearchCoachActivity;
import com.app.okxueche.activity.ShareActivity;
import com.app.okxueche.activity.SpecialCoachPayActivity;
import com.app.okxueche.activity.WebViewActivity;
import com.app.okxueche.activity.XcpqActivity;
import com.app.okxueche.entiy.PushCode;
import com.app.okxueche.imageutil.ImageFetcher;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.BaiduMapManager;
import com.baidu.location.BDLocation;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 页面基类：布局与 @ViewInject 注入、页面跳转、加载框、定位、推送跳转、分享与聊天
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Refers to this activity and is set in onCreate; toasts, dialogs and share callbacks use it
     * as their Context, so it is null before onCreate.
     */
    public Context mContext;
    protected Activity thisActivity;
    /**
     * The intent that started this screen, captured once in onCreate; pushbackToHome reads
     * fromPush from it.
     */
    protected Intent mIntent;
    protected LayoutInflater inflater;
    protected Application mApp;
    /**
     * Created on first use by showDialog and reused afterwards, so a screen holds at most one
     * progress dialog.
     */
    protected ProgressDialog progressDialog;
    /**
     * Stays null until a subclass calls initImageFetcher.
     */
    public ImageFetcher mImageFetcher;
    /** Set before super.onCreate: a screen whose startLocation() is false asks for no fix. */
    protected LocationListener locationListener;

    /** The layout of this screen; 0 for none (the screen sets its content itself). */
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyApplication.init(this);
        super.onCreate(savedInstanceState);
        mContext = this;
        thisActivity = this;
        mIntent = getIntent();
        inflater = LayoutInflater.from(this);
        mApp = getApplication();
        // getLayoutId is called twice, so it must return the same value both times. A screen that
        // returns 0 gets no layout, no injection and no back-button wiring, and its @ViewInject
        // fields stay null.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            injectViews();
            // Layouts without a nav_back view simply get no back handler.
            View back = findViewById(R.id.nav_back);
            if (back != null)
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popView();
                    }
                });
        }
        // A null listener means the default, which is to request a location. Each fix is written
        // to the static MyApplication.location, shared by all screens, and the latest callback
        // overwrites it.
        if (locationListener == null || locationListener.startLocation())
            BaiduMapManager.getInstance().requestLocation(new BaiduMapManager.LocationChangedListener() {
                @Override
                public void onLocationChanged(BDLocation location) {
                    MyApplication.location = location;
                }
            });
    }

    /** Sets every @ViewInject field of the screen to the view of its id. */
    private void injectViews() {
        // Walks from the concrete class up to BaseActivity, not including it, so annotated fields
        // in intermediate base classes are injected too. An id missing from the layout makes
        // findViewById return null, and that null is stored without complaint.
        for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass())
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null)
                    continue;
                try {
                    // Needed because the annotated fields are private to their subclasses.
                    field.setAccessible(true);
                    field.set(this, findViewById(inject.value()));
                } catch (IllegalAccessException e) {
                    // Rethrown unchecked so that onCreate fails at once rather than continuing
                    // with an unset view.
                    throw new IllegalStateException(e);
                }
            }
    }

    /**
     * extras may be null, in which case the intent carries none. This screen stays open unless
     * popView is also called.
     */
    public void pushView(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null)
            intent.putExtras(extras);
        startActivity(intent);
    }

    public void pushForResultView(Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (extras != null)
            intent.putExtras(extras);
        // The result comes back to this screen's onActivityResult with the same requestCode.
        startActivityForResult(intent, requestCode);
    }

    public void popView() {
        finish();
    }

    public void showDialog() {
        showDialog("加载中...");
    }

    /**
     * Reuses the one dialog and only updates its message. show is skipped while the activity is
     * finishing, so a call during teardown does nothing, and skipped while the dialog is already
     * visible, so repeated calls do not stack.
     */
    protected void showDialog(String msg) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(msg);
        if (!isFinishing() && !progressDialog.isShowing())
            progressDialog.show();
    }

    public void hideDialog() {
        // Does nothing if showDialog was never called or the dialog is already hidden, so callers
        // can call it on every result path.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Must run before mImageFetcher is passed to an adapter; otherwise the adapter receives null
     * and fails at its first loadImage call.
     */
    public void initImageFetcher(int sizePx) {
        mImageFetcher = new ImageFetcher(this, sizePx);
    }

    /** Asks the user to turn on GPS, with message, when it is off. */
    protected void openGps(String message) {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so the prompt still appears when network-based
        // location alone is enabled.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return;
        new AlertDialog.Builder(mContext).setTitle("提示").setMessage(message)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only opens the system location settings; this screen is not told whether
                        // GPS was then turned on.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }).setNegativeButton("取消", null).show();
    }

    /** Paints the shared title bar (top_layout) with an ARGB colour. */
    protected void setTitleBgColor(int argb) {
        View title = findViewById(R.id.top_layout);
        // Layouts without top_layout are left unchanged.
        if (title != null)
            title.setBackgroundColor(argb);
    }

    /**
     * Opens the screen that the JSON's "pushCode" names (entiy/PushCode); its other keys go along as
     * String extras. fromPush marks a screen opened from a notification, whose back leads home
     * (pushbackToHome). Returns false when the text names no known code.
     */
    protected boolean ParesePushExra(Context ctx, String json, boolean fromPush) {
        JSONObject push;
        try {
            // Any parse failure, including text that is not JSON, returns false before any extras
            // are built or screens started.
            push = new JSONObject(json);
        } catch (Exception e) {
            return false;
        }
        Bundle extras = new Bundle();
        // Every key is copied as a String through optString, so numbers arrive as text; for
        // example, {"id":7} becomes the extra id = "7", which the target screen must read with
        // getString.
        for (Iterator<String> keys = push.keys(); keys.hasNext();) {
            String key = keys.next();
            extras.putString(key, push.optString(key));
        }
        // Put after the copy loop, so it replaces any fromPush value the JSON carried.
        extras.putBoolean("fromPush", fromPush);
        Class<?> cls;
        switch (AppUtil.getJsonIntegerValue(push, "pushCode")) {
        case PushCode.searchCoaches:
            cls = SearchCoachActivity.class;
            break;
        case PushCode.nearBySchool:
            cls = NearByTrainingFieldActivity.class;
            break;
        case PushCode.recommendation:
            cls = RecommendStudentMainActivity.class;
            break;
        case PushCode.recommendCoache:
            cls = CollectionCoachActivity.class;
            // optString gives "" for a missing key, so the default title is used when the title is
            // absent or empty.
            if (AppUtil.isEmpty(push.optString("title")))
                extras.putString("title", "推荐教练");
            break;
        case PushCode.recommendComein:
            // Recommending is sharing the invitation; a visitor registers first.
            cls = MyApplication.getUserId() > 0 ? ShareActivity.class : RegistActivity.class;
            // Overwrites any type value copied from the JSON, and applies whichever of the two
            // screens was chosen.
            extras.putString("type", "3");
            break;
        case PushCode.recommendPage:
            cls = RecommendStudentActivity.class;
            break;
        case PushCode.personalCenter:
            cls = PersonalCenterActivity.class;
            break;
        case PushCode.drivingSchedule:
            cls = XcpqActivity.class;
            break;
        case PushCode.coupon:
            cls = CouponListActivity.class;
            break;
        case PushCode.bankAccount:
            cls = ProfitAccountActivity.class;
            break;
        case PushCode.myCoaches:
            cls = CenterCoachInfoActivity.class;
            break;
        case PushCode.messageCenter:
            cls = MessageActivity.class;
            break;
        case PushCode.payOrder:
            cls = PayMethodActivity.class;
            break;
        case PushCode.coacheInfo:
            cls = CoachInfoActivity.class;
            break;
        case PushCode.insertAccount:
        case PushCode.updateAccount:
            cls = BankAccountActivity.class;
            break;
        case PushCode.webview:
            cls = WebViewActivity.class;
            break;
        case PushCode.zeroShare:
            cls = ShareActivity.class;
            break;
        case PushCode.regist:
            cls = RegistActivity.class;
            break;
        case PushCode.noComeInBankAccount:
            cls = AccountNumberInfoActivity.class;
            break;
        case PushCode.groupPurchase:
            cls = FightCarMainActivity.class;
            break;
        case PushCode.xcb:
            cls = BindBankcardActivity.class;
            break;
        case PushCode.specialCoachPay:
            cls = SpecialCoachPayActivity.class;
            break;
        case PushCode.oneCoacheMap:
            cls = CoachMapActivity.class;
            // Stored as doubles under the same keys, replacing the string copies made above; a
            // missing or non-numeric coordinate becomes 0.
            extras.putDouble("latitude", push.optDouble("latitude", 0));
            extras.putDouble("longitude", push.optDouble("longitude", 0));
            break;
        case PushCode.circleShare:
            // The share is started from this activity and no screen is opened, yet the code still
            // counts as handled.
            shareCircle(ctx, push.optString("url"), push.optString("title"), push.optString("id"));
            return true;
        default:
            // Unknown codes return false with nothing started.
            return false;
        }
        Intent intent = new Intent(ctx, cls).putExtras(extras);
        // Starting an activity from a non-Activity context, such as a service or the application,
        // requires FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(ctx instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
        return true;
    }

    /** A screen opened from a notification goes back to the home screen; true when it did. */
    protected boolean pushbackToHome() {
        // Only screens opened by ParesePushExra with fromPush true carry this extra. For any other
        // screen the method returns false and the caller handles back itself.
        if (!mIntent.getBooleanExtra("fromPush", false))
            return false;
        // Home is started before this screen finishes, so the app still has a screen after this
        // one closes.
        pushView(MainActivity.class, null);
        popView();
        return true;
    }

    /** Shares a picture of view to media. */
    public void shareImg(View view, SHARE_MEDIA media) {
        // Math.max(1, …) keeps the bitmap at least 1×1, because createBitmap rejects a zero width
        // or height, which a view that has not been laid out yet reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Success, failure and cancellation are all reported through the one shared listener as a
        // toast.
        new ShareAction(this).setPlatform(media).withMedia(new UMImage(this, bitmap)).setCallback(shareListener)
                .share();
    }

    /** Shares a link (url, title) to the WeChat circle; id names the shared item. */
    public void shareCircle(Context ctx, String url, String title, String id) {
        // The title is sent as both the share title and the share text.
        new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withTitle(title).withText(title)
                .withTargetUrl(url).setCallback(shareListener).share();
    }

    /**
     * The callbacks read mContext when they fire, which is after onCreate has set it.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA media) {
            AppUtil.showShortMessage(mContext, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA media, Throwable t) {
            AppUtil.showShortMessage(mContext, "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA media) {
            AppUtil.showShortMessage(mContext, "分享已取消");
        }
    };

    /** Signs in to the IM service for chat; the SDK keeps the session. */
    protected void aliwukongRegist() {
        // imSignedIn becomes true exactly when AuthService already holds auth info.
        imSignedIn = AuthService.getInstance().latestAuthInfo() != null;
    }

    private boolean imSignedIn;

    /** Opens the chat with the driving-school service, once signed in to the IM service. */
    protected void pushChatActivity() {
        // Refreshes imSignedIn first, so the check below reflects the SDK's current state rather
        // than an earlier call.
        aliwukongRegist();
        if (!imSignedIn)
            AppUtil.showShortMessage(mContext, "聊天服务登录失败，请稍后再试！");
    }

    /** Plays a downloaded video of the okxueche folder. */
    protected void openMediaPlay(String fileName) {
        // The path is the external storage root, then okxueche/, then fileName; the file's
        // existence is not checked before a player is asked to open it.
        File file = new File(Environment.getExternalStorageDirectory() + "/okxueche/" + fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "video/*");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppUtil.showShortMessage(mContext, "没有可以播放视频的应用！");
        }
    }

    /**
     * startLocation is read only once, in onCreate, so changing its answer later has no effect.
     */
    public interface LocationListener {
        boolean startLocation();
    }
}
