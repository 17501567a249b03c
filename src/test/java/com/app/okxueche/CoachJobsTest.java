package com.app.okxueche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.okxueche.activity.CenterCoachInfoActivity;
import com.app.okxueche.activity.CoachInfoActivity;
import com.app.okxueche.activity.CoachIntroductionActivity;
import com.app.okxueche.activity.CoachMapActivity;
import com.app.okxueche.activity.CollectionCoachActivity;
import com.app.okxueche.activity.MyCollectionCoachListActivity;
import com.app.okxueche.activity.NearByTrainingFieldActivity;
import com.app.okxueche.activity.RegistActivity;
import com.app.okxueche.activity.ScreeningResultActivity;
import com.app.okxueche.activity.SearchCoachActivity;
import com.app.okxueche.activity.WebViewActivity;
import com.app.okxueche.adapter.SearchCoachListAdapter;
import com.app.okxueche.fragment.CoachFragment;
import com.app.okxueche.server.StubServer;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.ScreeningPopWindow;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The coach area's jobs through its screens with the server stand-in (seed/coaches.json): search
 * and filter, detail and collecting, comments, the school map, the ground map and its screening
 * result, the recommended and the paid coach; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CoachJobsTest {
    /** Beside the 文三路 ground (f1) in 西湖区, 杭州. */
    private static final BDLocation FIX = new BDLocation(30.2710, 120.1210, 20f, "杭州市西湖区文三路1号", "杭州市", "西湖区",
            "文三路", "1号");
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        LocationClient.setFix(FIX);
        MyApplication.location = FIX;
        prefs().edit().putString("selectCityId", "330100").putString("city", "杭州").putString("selectCity", "杭州")
                .putString("district", "西湖区").commit();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
    }

    /** Signs in as student 1 (王小明), who has collected 李娜. */
    private static void login() {
        prefs().edit().putString("user", "{\"studentId\":1,\"realName\":\"王小明\"}").commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.call());
    }

    private static <T extends Activity> T start(Class<T> cls, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen a has just started, checked to be cls, and started in turn. */
    private static <T extends Activity> T follow(Activity a, Class<T> cls) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; list != null && i < list.getCount(); i++)
            if (list.getItemAtPosition(i) instanceof Map)
                names.add(AppUtil.getString((Map<String, Object>) list.getItemAtPosition(i), "name"));
        return names;
    }

    private static SearchCoachActivity search(String studentClassId) throws Exception {
        SearchCoachActivity a = start(SearchCoachActivity.class, "studentClassId", studentClassId);
        await(() -> names(a.findViewById(R.id.coach_list)).size() == 5);
        return a;
    }

    /** Taps the chip showing title and, unless text is null, picks the grid's value text. */
    private static void pick(Activity a, String title, String text) throws Exception {
        ViewGroup chips = a.findViewById(R.id.screen_layout);
        for (int i = 0; i < chips.getChildCount(); i++)
            if (((TextView) chips.getChildAt(i).findViewById(R.id.screen_item_text)).getText().toString().equals(title))
                chips.getChildAt(i).performClick();
        idle();
        GridView grid = a.findViewById(R.id.mygrid_view);
        for (int i = 0; text != null && i < grid.getCount(); i++)
            if (AppUtil.getString((Map<String, Object>) grid.getItemAtPosition(i), "text").equals(text))
                grid.performItemClick(null, i, i);
    }

    private static CoachFragment coachFragment(Activity a) {
        return (CoachFragment) a.getFragmentManager().findFragmentById(R.id.map_framelayout);
    }

    private static LatLng centre(MapView map) {
        return map.getMap().getProjection().fromScreenLocation(new Point(map.getWidth() / 2, map.getHeight() / 2));
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void searchListsTheClassCoachesAndANameNarrowsThem() throws Exception {
        SearchCoachActivity a = search("101");
        ListView list = a.findViewById(R.id.coach_list);
        assertEquals("杭州普通班(C1手动挡)", text(a, R.id.nav_title_class));
        assertEquals("张伟", names(list).get(0));
        ((EditText) a.findViewById(R.id.search_edit)).setText("李");
        a.findViewById(R.id.search_button).performClick();
        await(() -> names(list).equals(Arrays.asList("李娜")));
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CoachInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c2", next.getStringExtra("coachesId"));
        assertEquals("1011", next.getStringExtra("classId"));
    }

    @Test
    public void scrollingToTheEndAddsTheNextPage() throws Exception {
        SearchCoachActivity a = search("101");
        ListView list = a.findViewById(R.id.coach_list);
        // an empty list view stands for the list scrolled to its last row
        shadowOf(list).getOnScrollListener().onScrollStateChanged(new ListView(a), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> names(list).size() == 6);
        assertEquals("赵磊", names(list).get(5));
    }

    @Test
    public void aSecondScrollWhileAPageLoadsAddsThatPageOnce() throws Exception {
        JSONArray coaches = server.list("coaches");
        JSONArray more = new JSONArray(coaches.toString());
        for (int i = 0; i < 6; i++) // 12 coaches in 西湖区: three pages
            more.put(new JSONObject(coaches.getJSONObject(0).toString()).put("coachesId", "cx" + i).put("name", "张伟" + i));
        server.store.put("coaches", more);
        try {
            SearchCoachActivity a = search("101");
            ListView list = a.findViewById(R.id.coach_list);
            for (int i = 0; i < 2; i++)
                shadowOf(list).getOnScrollListener().onScrollStateChanged(new ListView(a), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            await(() -> names(list).size() >= 10);
            Thread.sleep(300);
            idle();
            assertEquals(10, new HashSet<String>(names(list)).size());
            assertEquals(10, names(list).size());
        } finally {
            server.store.put("coaches", coaches);
        }
    }

    @Test
    public void aCoachsDetailShowsNameAndPriceAndItsSchoolOpensTheMap() throws Exception {
        CoachInfoActivity a = start(CoachInfoActivity.class, "classId", "1011", "coachesId", "c1");
        await(() -> a.findViewById(R.id.coache_info_layout).getVisibility() == View.VISIBLE);
        assertEquals("张伟教练", text(a, R.id.nav_title));
        assertEquals("￥3800", text(a, R.id.class_price));
        assertEquals("普通班学费", text(a, R.id.class_name));
        a.findViewById(R.id.school_text).performClick();
        CoachMapActivity map = follow(a, CoachMapActivity.class);
        assertEquals("驾校地址：杭州市西湖区文三路100号", text(map, R.id.map_location_text));
        assertEquals("您的地址：杭州市西湖区文三路1号", text(map, R.id.my_location));
    }

    @Test
    public void collectingShowsTheCoachInTheCollectedListAndCancellingRemovesIt() throws Exception {
        login();
        CoachInfoActivity a = start(CoachInfoActivity.class, "classId", "1011", "coachesId", "c3");
        await(() -> a.findViewById(R.id.coache_info_layout).getVisibility() == View.VISIBLE);
        assertEquals("收藏教练", text(a, R.id.sc_text));
        a.findViewById(R.id.sc_layout).performClick();
        await(() -> "已收藏".equals(text(a, R.id.sc_text)));
        assertEquals(Arrays.asList("李娜", "王强"), collected());
        a.findViewById(R.id.sc_layout).performClick();
        await(() -> "收藏教练".equals(text(a, R.id.sc_text)));
        assertEquals(Arrays.asList("李娜"), collected());
    }

    /** The names MyCollectionCoachListActivity lists. */
    private static List<String> collected() throws Exception {
        Activity a = Robolectric.buildActivity(MyCollectionCoachListActivity.class).setup().get();
        await(() -> !names(a.findViewById(R.id.listview)).isEmpty());
        return names(a.findViewById(R.id.listview));
    }

    @Test
    public void aPostedCommentAppearsUnderItsRating() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoachIntroductionActivity.class)
                .putExtra("coachesId", "c1").putExtra("classId", "1011").putExtra("currentItem", 0);
        CoachIntroductionActivity a = Robolectric.buildActivity(CoachIntroductionActivity.class, intent).setup().get();
        await(() -> a.findViewById(R.id.pj_listview) != null && ((ListView) a.findViewById(R.id.pj_listview)).getCount() == 2);
        ListView list = a.findViewById(R.id.pj_listview);
        assertEquals("好评(2)", text(a, R.id.pj_hp_button));
        a.findViewById(R.id.pj_zp_button).performClick(); // no 中评 yet
        assertEquals(View.VISIBLE, a.findViewById(R.id.pj_isempty_layout).getVisibility());
        a.findViewById(R.id.pj_hp_button).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.pj_notempty_layout).getVisibility());
        a.findViewById(R.id.introduction_viewpager).findViewById(R.id.bottom_write_pj_layout).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.pj_popup).getVisibility());
        a.findViewById(R.id.praise_cp_layout).performClick();
        ((EditText) a.findViewById(R.id.pj_edittext)).setText("教练很负责");
        a.findViewById(R.id.send_pl).performClick();
        await(() -> list.getCount() == 2 && "教练很负责".equals(AppUtil.getString((Map<String, Object>) list.getItemAtPosition(0), "comment")));
        assertTrue(a.findViewById(R.id.pj_cp_button).isSelected());
        assertEquals("差评(2)", text(a, R.id.pj_cp_button));
    }

    @Test
    public void theMapShowsTheGroundsAndAMarkerOpensItsCoaches() throws Exception {
        SearchCoachActivity a = search("101");
        a.findViewById(R.id.coach_map).performClick();
        idle();
        MapView map = a.findViewById(R.id.map_view);
        Point p = map.getMap().getProjection().toScreenLocation(new LatLng(30.2700, 120.1200));
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
        ScreeningResultActivity r = follow(a, ScreeningResultActivity.class);
        assertEquals("练车场", text(r, R.id.nav_title));
        await(() -> names(r.findViewById(R.id.listview)).size() == 3);
        assertEquals(Arrays.asList("张伟", "李娜", "陈静"), names(r.findViewById(R.id.listview)));
    }

    @Test
    public void theScreeningPopupNarrowsTheGroundsCoaches() throws Exception {
        ScreeningResultActivity r = start(ScreeningResultActivity.class, "fahrschuleId", "f1", "classId", "1011", "title", "练车场");
        await(() -> names(r.findViewById(R.id.listview)).size() == 3 && r.findViewById(R.id.nav_text).getVisibility() == View.VISIBLE);
        r.findViewById(R.id.nav_text).performClick();
        idle();
        Field f = ScreeningResultActivity.class.getDeclaredField("screeningPopWindow");
        f.setAccessible(true);
        View pop = ((ScreeningPopWindow) f.get(r)).getWindow().getContentView();
        pop.findViewById(R.id.pop_age_layout).performClick();
        idle();
        ListView ages = (ListView) ((ViewGroup) pop.findViewById(R.id.pop_content_right)).getChildAt(1).findViewById(R.id.popupwindow_list);
        ages.performItemClick(ages.getChildAt(0), 0, 0);
        assertEquals("35岁以下", ((TextView) pop.findViewById(R.id.pop_screening_text)).getText().toString());
        pop.findViewById(R.id.comfirm_btn).performClick();
        await(() -> names(r.findViewById(R.id.listview)).equals(Arrays.asList("李娜")));
    }

    @Test
    public void myCoachShowsThePaidCoachAndItsRating() throws Exception {
        prefs().edit().putString("user", "{\"studentId\":3,\"realName\":\"张强\"}").commit();
        synchronized (server) { // student 3 has paid for 张伟's 普通班
            server.list("orders").put(new JSONObject().put("orderNum", "XC201512010001").put("kind", "class").put("studentId", 3)
                    .put("coachesId", "c1").put("classId", "1011").put("paid", true));
        }
        CenterCoachInfoActivity a = start(CenterCoachInfoActivity.class);
        await(() -> a.findViewById(R.id.center_coach_info_scroll).getVisibility() == View.VISIBLE);
        assertEquals("张伟教练", text(a, R.id.nav_title));
        assertEquals("普通班学费", text(a, R.id.class_name));
        a.findViewById(R.id.sc_coach_btn).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("score?coachesId=c1&studentId=3"));
    }

    @Test
    public void theRecommendedCoachCardOpensTheCoachsDetail() throws Exception {
        CollectionCoachActivity a = start(CollectionCoachActivity.class, "title", "推荐教练");
        await(() -> a.findViewById(R.id.collection_coach_name) != null && "张伟".equals(text(a, R.id.collection_coach_name)));
        assertEquals("推荐教练", text(a, R.id.nav_title));
        assertEquals(View.GONE, a.findViewById(R.id.my_collection_coach_btn).getVisibility());
        a.findViewById(R.id.query_info_btn).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CoachInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", next.getStringExtra("coachesId"));
        assertEquals("1011", next.getStringExtra("classId"));
    }

    @Test
    public void theRecommendedCoachCardIsKeptWhenTheScreenIsRecreated() throws Exception {
        ActivityController<CollectionCoachActivity> c = Robolectric.buildActivity(CollectionCoachActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CollectionCoachActivity.class).putExtra("title", "推荐教练")).setup();
        await(() -> c.get().findViewById(R.id.collection_coach_name) != null && "张伟".equals(text(c.get(), R.id.collection_coach_name)));
        c.recreate();
        assertEquals("张伟", text(c.get(), R.id.collection_coach_name));
    }

    @Test
    public void theGroundsScreenClosesItsLoadingDialogWhenTheClassRequestFails() throws Exception {
        System.setProperty("okxueche.server", "http://127.0.0.1:1");
        try {
            start(NearByTrainingFieldActivity.class);
            ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
            await(() -> !loading.isShowing());
        } finally {
            System.setProperty("okxueche.server", server.origin);
        }
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void filterChipsNarrowTheListAndAnEmptyCountyResultSaysNoCoachMatches() throws Exception {
        SearchCoachActivity a = search("101");
        ListView list = a.findViewById(R.id.coach_list);
        pick(a, "报价", "4000元以下");
        await(() -> names(list).equals(Arrays.asList("张伟", "李娜", "刘洋")));
        pick(a, "4000元以下", null);
        await(() -> names(list).size() == 5);
        pick(a, "18-30岁", "46-60岁");
        await(() -> names(list).equals(Arrays.asList("张伟", "陈静")));
        pick(a, "西湖区", "滨江区");
        await(() -> names(list).isEmpty());
        assertEquals("目前没有符合条件的教练", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void allCountiesStayPickedForTheNextPage() throws Exception {
        SearchCoachActivity a = search("101");
        ListView list = a.findViewById(R.id.coach_list);
        pick(a, "西湖区", "全部");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(list).getOnScrollListener().onScrollStateChanged(new ListView(a), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> names(list).size() == 8);
        assertEquals("周敏", names(list).get(7));
    }

    @Test
    public void pickingALicenceTypeWithoutClassesKeepsTheList() throws Exception {
        SearchCoachActivity a = start(SearchCoachActivity.class, "studentClassId", "102"); // 速成班: no C2 classes
        await(() -> names(a.findViewById(R.id.coach_list)).equals(Arrays.asList("刘洋")));
        a.findViewById(R.id.nav_title_img).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) window.getContentView().findViewById(R.id.popupwindow_list)).performItemClick(null, 0, 0);
        idle();
        assertEquals("杭州速成班(C1手动挡)", text(a, R.id.nav_title_class));
        assertEquals(Arrays.asList("刘洋"), names(a.findViewById(R.id.coach_list)));
    }

    @Test
    public void anEmptyLaterPageKeepsTheRowsShown() throws Exception {
        SearchCoachActivity a = search("101");
        ListView list = a.findViewById(R.id.coach_list);
        JSONArray coaches = server.list("coaches");
        server.store.put("coaches", new JSONArray(coaches.toString().replace("\"f2\"", "\"f3\"")));
        try {
            int before = server.served;
            shadowOf(list).getOnScrollListener().onScrollStateChanged(new ListView(a), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            await(() -> server.served > before);
            idle();
            assertEquals(5, names(list).size());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        } finally {
            server.store.put("coaches", coaches);
        }
    }

    @Test
    public void theLoadingDialogClosesWhenAClassHasNoFilters() throws Exception {
        start(SearchCoachActivity.class, "studentClassId", "999");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void groundsAreRankedByDistanceFromTheFix() throws Exception {
        SearchCoachActivity a = search("101");
        List<Map<String, Object>> grounds = new ArrayList<Map<String, Object>>();
        for (double[] g : new double[][] { { 39.92, 116.44 }, { 30.208, 120.21 }, { 30.27, 120.12 } }) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("latitude", g[0]);
            m.put("longitude", g[1]);
            grounds.add(m);
        }
        coachFragment(a).getSchoolData(grounds);
        assertEquals(30.27, AppUtil.getDouble(grounds.get(0), "latitude"), 1e-9);
        assertEquals(39.92, AppUtil.getDouble(grounds.get(2), "latitude"), 1e-9);
        assertTrue(AppUtil.getDouble(grounds.get(0), "km") < AppUtil.getDouble(grounds.get(1), "km"));
    }

    @Test
    public void afterASecondStartAndARelocateTheMapCentresOnTheFix() throws Exception {
        prefs().edit().putString("city", "杭州市").commit();
        SearchCoachActivity a = search("101");
        MapView map = a.findViewById(R.id.map_view);
        assertEquals(FIX.getLatitude(), centre(map).latitude, 1e-5);
        assertEquals(FIX.getLongitude(), centre(map).longitude, 1e-5);
        LocationClient.setFix(new BDLocation(30.2080, 120.2100, 20f, "杭州市滨江区江南大道", "杭州市", "滨江区", "江南大道", "66号"));
        a.findViewById(R.id.map_location_icon).performClick();
        idle();
        assertEquals(30.2080, centre(map).latitude, 1e-5);
        assertEquals(120.2100, centre(map).longitude, 1e-5);
        assertEquals("滨江区", prefs().getString("district", ""));
    }

    @Test
    public void aCoachWithoutAPhotoResetsTheRecycledRowsImage() throws Exception {
        MyApplication.init(RuntimeEnvironment.getApplication());
        SearchCoachListAdapter adapter = new SearchCoachListAdapter(null);
        Map<String, Object> noPhoto = new HashMap<String, Object>();
        noPhoto.put("name", "李娜");
        adapter.refreshUIByReplaceData(Arrays.asList(noPhoto));
        View row = adapter.getView(0, null, null);
        ImageView photo = row.findViewById(R.id.coach_head_photo);
        photo.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        adapter.getView(0, row, null);
        assertEquals(R.drawable.pj_default_img, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aVisitorWhoCollectsOrWritesACommentIsSentToRegistration() throws Exception {
        CoachInfoActivity a = start(CoachInfoActivity.class, "classId", "1011", "coachesId", "c1");
        await(() -> a.findViewById(R.id.coache_info_layout).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.sc_layout).performClick();
        assertEquals(RegistActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("收藏教练", text(a, R.id.sc_text));
        CoachIntroductionActivity c = start(CoachIntroductionActivity.class, "coachesId", "c1", "classId", "1011");
        await(() -> c.findViewById(R.id.pj_listview) != null && ((ListView) c.findViewById(R.id.pj_listview)).getCount() > 0);
        c.findViewById(R.id.introduction_viewpager).findViewById(R.id.bottom_write_pj_layout).performClick();
        assertEquals(RegistActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertFalse(c.findViewById(R.id.pj_popup).getVisibility() == View.VISIBLE);
    }
}
