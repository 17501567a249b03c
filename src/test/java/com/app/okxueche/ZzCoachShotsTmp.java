package com.app.okxueche;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.app.okxueche.activity.*;
import com.app.okxueche.server.StubServer;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZzCoachShotsTmp {
    private void shot(Activity a, String name) throws Exception {
        for (int i = 0; i < 60; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        View decor = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("/tmp/shots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("/tmp/shots/" + name + ".png")) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    private Activity start(Class<? extends Activity> c, String... ex) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k < ex.length; k += 2) i.putExtra(ex[k], ex[k + 1]);
        return Robolectric.buildActivity(c, i).setup().get();
    }
    @Test
    public void shots() throws Exception {
        StubServer.start();
        BDLocation fix = new BDLocation(30.2710, 120.1210, 20f, "杭州市西湖区文三路1号", "杭州市", "西湖区", "文三路", "1号");
        LocationClient.setFix(fix);
        MyApplication.location = fix;
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("selectCityId", "330100").putString("city", "杭州").putString("selectCity", "杭州").putString("district", "西湖区").putString("user", "{\"studentId\":1}").commit();
        Activity s = start(SearchCoachActivity.class, "studentClassId", "101");
        shot(s, "search");
        s.findViewById(R.id.coach_map).performClick();
        shot(s, "searchmap");
        shot(start(CoachInfoActivity.class, "classId", "1011", "coachesId", "c1"), "info");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CoachIntroductionActivity.class).putExtra("coachesId", "c1").putExtra("classId", "1011").putExtra("currentItem", 0);
        shot(Robolectric.buildActivity(CoachIntroductionActivity.class, in).setup().get(), "intro");
        shot(start(CollectionCoachActivity.class, "title", "推荐教练"), "card");
        shot(start(CoachMapActivity.class, "schoolName", "之江驾校", "schoolAddress", "文三路100号", "coacheName", "张伟"), "schoolmap");
    }
}
