package com.app.okxueche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.okxueche.activity.LoadingActivity;
import com.app.okxueche.server.StubServer;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server stand-in as the app reaches it: LoadingActivity's region lookup for the located city. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    /** Runs LoadingActivity with a fix in city/district until the server has answered its lookup; the stored region id. */
    private String regionIdFor(String city, String district) throws Exception {
        LocationClient.setFix(new BDLocation(30.0, 120.0, 30f, city + district, city, district, "", ""));
        int before = server.served;
        Robolectric.buildActivity(LoadingActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        for (int i = 0; i < 200 && server.served == before; i++)
            Thread.sleep(50);
        assertTrue("no lookup reached the server", server.served > before);
        AppStart.settle(server);
        return MyApplication.getSelectCityId();
    }

    @Test
    public void regionLookupFindsTheCitySentWithItsSuffix() throws Exception {
        // With a city selected already, "北京市" is sent with its suffix; it still finds 北京.
        MyApplication.config.edit().putString("selectCity", "杭州").commit();
        assertEquals("110100", regionIdFor("北京市", "朝阳区"));
        assertEquals("110100", MyApplication.config.getString("cityId", ""));
        assertEquals("getRegionId.action", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void unknownCityIsRefusedAndStoresNoRegion() throws Exception {
        assertEquals("", regionIdFor("拉萨市", "城关区"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }
}
