package zzsdkcheck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.baidu.mapapi.map.*;
import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzSdkMapCheckTest {
    @Test
    public void map() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MapView v = new MapView(a);
        v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 400, 400);
        BaiduMap m = v.getMap();
        m.setMapStatus(MapStatusUpdateFactory.zoomTo(14.5f));
        m.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.9, 116.4)));
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Marker mk = (Marker) m.addOverlay(new MarkerOptions().position(new LatLng(39.901, 116.401)).icon(BitmapDescriptorFactory.fromBitmap(b)));
        b.recycle();
        final List<Object> got = new ArrayList<>();
        m.setOnMarkerClickListener(marker -> { got.add(marker); return false; });
        m.setOnMapLongClickListener(p -> got.add(p));
        m.setOnMapTouchListener(e -> got.add(e.getAction()));
        android.graphics.Point p = m.getProjection().toScreenLocation(new LatLng(39.901, 116.401));
        System.out.println("marker at " + p);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
        System.out.println(got);
        assertTrue(got.contains(mk));
        got.clear();
        t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 200, 200, 0));
        System.out.println(got);
        got.clear();
        t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 200, 0));
        LatLng c = m.getProjection().fromScreenLocation(new android.graphics.Point(200, 200));
        System.out.println(got + " centre now " + c.latitude + "," + c.longitude);
        Bitmap shot = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(shot));
    }
}
