package com.app.okxueche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.app.okxueche.activity.GuideActivity;
import com.app.okxueche.activity.LoadingActivity;
import com.app.okxueche.activity.MainActivity;
import com.app.okxueche.server.StubServer;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start run (not a test: run it with mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false):
 * the app from its launcher screen, with the server stand-in up and a location fix in 杭州 西湖区, through the
 * first-run guide to the home screen. Each screen is drawn to target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** The fix the location stand-in delivers. */
    static BDLocation setFix() {
        BDLocation fix = new BDLocation(30.2741, 120.1551, 30f, "浙江省杭州市西湖区文三路", "杭州市", "西湖区", "文三路",
                "90号");
        LocationClient.setFix(fix);
        return fix;
    }

    /** Runs the main looper until the server has answered nothing new for half a second. */
    static void settle(StubServer server) throws InterruptedException {
        int last = -1;
        for (int quiet = 0, i = 0; quiet < 10 && i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = server.served == last ? quiet + 1 : 0;
            last = server.served;
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the activity started next, waiting up to 5 s for a start from another thread. */
    static Intent next(Activity activity) throws InterruptedException {
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null)
                Thread.sleep(50);
        }
        assertNotNull(activity + " started nothing", intent);
        return intent;
    }

    static void shoot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        setFix();
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
        shoot(loading.get(), "1-loading");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent guideIntent = next(loading.get());
        loading.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        settle(server);
        assertEquals("330100", MyApplication.getSelectCityId());

        Activity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        settle(server);
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        shoot(guide, "2-guide");
        guide.findViewById(R.id.welcome_btn).performClick();
        Intent mainIntent = next(guide);
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        main.windowFocusChanged(true);
        settle(server);
        shoot(main.get(), "3-main");
    }
}
