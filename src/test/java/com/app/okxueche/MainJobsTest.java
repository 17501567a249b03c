/*
 * Drives the app's main screens end to end under Robolectric, with native graphics on a fixed
 * 360x640 dp xhdpi screen, against a StubServer started before each test with its seeded data.
 * Helpers write stored state (current location, chosen city, logged-in student) through
 * MyApplication.config, open a screen and then settle against the server before anything is read,
 * and read back either the next started screen or the texts of all views sharing an id. Tests
 * check what each screen shows, which screen each tap starts, and what the server's store holds
 * afterwards. Tests that change the store or global settings restore them in finally blocks.
 */
package com.app.okxueche;

import static com.app.okxueche.AppStart.next;
import static com.app.okxueche.AppStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.okxueche.activity.*;
import com.app.okxueche.server.StubServer;
import com.app.okxueche.view.CalendarView;
import com.baidu.location.BDLocation;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The start, home, city, login, personal centre, messages, schedule, recommendation and web screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainJobsTest {
    private StubServer server;
    /**
     * Location returned by AppStart.setFix, kept so in杭州 can make it the current location again.
     */
    private BDLocation fix;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        fix = AppStart.setFix();
        MyApplication.init(RuntimeEnvironment.getApplication());
    }

    /** As after a start in 杭州 西湖区. */
    private void in杭州() {
        // Also writes city, district and the selected city with id 330100; commit writes
        // synchronously, so a screen opened right after reads these values.
        MyApplication.location = fix;
        MyApplication.config.edit().putString("city", "杭州").putString("district", "西湖区")
                .putString("selectCity", "杭州").putString("selectCityId", "330100").commit();
    }

    /** Signs in as the seed's student 1 (王小明, 杭州). */
    private void asStudent1() throws Exception {
        // Stores the seed student's JSON under "user", after which the screens treat student 1 as
        // logged in; nothing is sent to the server.
        MyApplication.config.edit().putString("user", server.find("students", "studentId", 1).toString()).commit();
    }

    /**
     * Builds the screen from an intent carrying the extras, runs setup (create, start, resume) and
     * then settles against the server, so the returned screen has already shown what it loaded.
     */
    private <T extends Activity> T open(Class<T> cls, Bundle extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extras != null)
            intent.putExtras(extras);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle(server);
        return activity;
    }

    private static Class<?> started(Activity activity) throws Exception {
        // Turns the next started intent into its class, so tests can compare it directly with a
        // screen class.
        return Class.forName(next(activity).getComponent().getClassName());
    }

    /** The views under root that have the id. */
    private static List<View> all(View root, int id) {
        // Depth-first with the root before its children and children in index order, so the list
        // follows layout order; texts and both calendar tests rely on that order.
        List<View> found = new ArrayList<View>();
        if (root.getId() == id)
            found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(all(((ViewGroup) root).getChildAt(i), id));
        return found;
    }

    private static String texts(View root, int id) {
        // Joins each text with a trailing '|', so two tiles "A" and "B" give "A|B|" and tests can
        // look for fragments with contains; every match must be a TextView or the cast fails.
        StringBuilder s = new StringBuilder();
        for (View v : all(root, id))
            s.append(((TextView) v).getText()).append('|');
        return s.toString();
    }

    private static void draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Draws the whole window into a throwaway bitmap the size of the decor, so views that
        // build their content when drawn, such as calendar cells, are filled before they are read;
        // Bitmap.createBitmap rejects a zero width or height, so the window must already be laid
        // out.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void startGoesThroughTheGuideOnTheFirstRunAndHomeAfterwards() throws Exception {
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
        // On the first run, two seconds of main-looper time take the start screen on to the guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(GuideActivity.class, started(loading.get()));
        // Destroying the start screen and letting 400 ms more pass, then settling, must leave 杭州
        // with id 330100 as the selected city.
        loading.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        settle(server);
        assertEquals("杭州", MyApplication.getSelectCity());
        assertEquals("330100", MyApplication.getSelectCityId());

        GuideActivity guide = open(GuideActivity.class, null);
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        // The welcome button stays hidden until the last guide page is reached.
        assertEquals(View.GONE, guide.findViewById(R.id.welcome_btn).getVisibility());
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.welcome_btn).performClick();
        assertEquals(MainActivity.class, started(guide));
        assertFalse(MyApplication.getIsFirst());
        // Opening home saves the welcome picture as welcomeImg.jpg in the app's files directory,
        // which the next start screen then shows.
        open(MainActivity.class, null);
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "welcomeImg.jpg");
        assertTrue(saved.exists());

        loading = Robolectric.buildActivity(LoadingActivity.class).setup();
        // The second start shows the saved file as its background, compared pixel for pixel with
        // sameAs, and goes straight home because the first run is over.
        Bitmap shown = ((BitmapDrawable) ((ImageView) loading.get().findViewById(R.id.bg)).getDrawable()).getBitmap();
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(saved.getPath())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class, started(loading.get()));
    }

    @Test
    public void homeKeepsTheOldWelcomePictureWhenTheNewOneCannotBeRead() throws Exception {
        // Points the picture's address at a route that answers with JSON, so the download cannot
        // be decoded; the finally block restores the address so the store is left as it was.
        JSONObject welcome = server.store.getJSONObject("welcomeImg");
        String pic = welcome.getString("pic");
        welcome.put("pic", "/jiaxiao/student/getWelcomeImg.do"); // answers JSON, no picture
        try {
            open(MainActivity.class, null);
        } finally {
            welcome.put("pic", pic);
        }
        // Because the picture could not be read, no file is written, and any earlier picture stays
        // in place.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "welcomeImg.jpg").exists());
    }

    @Test
    public void homeShowsTheRegionsClassesAndBannerAndATileOpensTheCoachSearch() throws Exception {
        in杭州();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Focus is gained before settling; the city test below loses and regains focus to make
        // home load again.
        controller.windowFocusChanged(true);
        settle(server);
        MainActivity main = controller.get();
        ViewPager classes = main.findViewById(R.id.main_class_viewpager);
        String tiles = texts(classes, R.id.class_name);
        // The tiles must include the price 3799 and both class names; on failure the message shows
        // the joined tile texts.
        assertTrue(tiles, tiles.contains("3799") && tiles.contains("普通班") && tiles.contains("速成班"));
        // Two banner pages, and one indicator child for each page.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.roll_viewPager)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.roll_vb)).getChildCount());
        assertEquals("杭州·西湖区", ((TextView) main.findViewById(R.id.location_city_name)).getText().toString());

        // The tap goes to the label's parent, so the whole tile takes the click rather than the
        // text view alone.
        for (View name : all(classes, R.id.class_name))
            if (((TextView) name).getText().toString().equals("普通班"))
                ((View) name.getParent()).performClick();
        Intent search = next(main);
        assertEquals(SearchCoachActivity.class.getName(), search.getComponent().getClassName());
        // The 普通班 tile passes class id 101 to the coach search as a string extra.
        assertEquals("101", search.getStringExtra("studentClassId"));

        int[] entries = { R.id.nearby_xlc, R.id.main_tj_layout, R.id.main_ttl_layout, R.id.personal_center_btn,
                R.id.regist_text };
        Class<?>[] screens = { NearByTrainingFieldActivity.class, RecommendStudentMainActivity.class,
                QuestionMainActivity.class, PersonalCenterActivity.class, RegistActivity.class };
        // Each entry is tapped on the same home screen and checked in order against the screen at
        // the same index.
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i], started(main));
        }
        main.findViewById(R.id.bottom_zx).performClick();
        // In this environment the consult entry shows only the chat-login failure toast instead of
        // opening a screen.
        assertEquals("聊天服务登录失败，请稍后再试！", ShadowToast.getTextOfLatestToast());

        // Once home is gone, its questions stop turning.
        TextSwitcher questions = main.findViewById(R.id.bottom_zx_textswitcher);
        // The shown text is captured after destroy, then compared after 2.5 seconds of real time
        // and one more idle, so any later switch would show up as a change.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        CharSequence shown = ((TextView) questions.getCurrentView()).getText();
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ((TextView) questions.getCurrentView()).getText());
    }

    @Test
    public void homeRefreshesARegisteredUserAndShowsTheRedPoint() throws Exception {
        in杭州();
        asStudent1();
        MainActivity main = open(MainActivity.class, null);
        // Student 1's refresh reports two recommendations, the message dot shows, and the register
        // link is hidden once a user is logged in.
        assertEquals(2, MyApplication.getRecommentCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_red_point).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.regist_text).getVisibility());
        // A logged-in student reaches their own records, whereas a visitor tapping the same tile
        // reaches the recommendation main screen.
        main.findViewById(R.id.main_tj_layout).performClick();
        assertEquals(RecommendStudentActivity.class, started(main));
    }

    @Test
    public void aCityPickedInThePickerShowsOnHomeAndChangesItsClasses() throws Exception {
        in杭州();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        settle(server);
        controller.get().findViewById(R.id.location_layout).performClick();
        assertEquals(SearchProvinceActivity.class, started(controller.get()));

        SearchProvinceActivity picker = open(SearchProvinceActivity.class, null);
        ListView cities = picker.findViewById(R.id.province_listview);
        cities.performItemClick(null, 3, 0); // 广州: no region there
        settle(server);
        // A city with no region shows the toast and keeps the picker open.
        assertEquals("您所在的城市还未开通，敬请期待！", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        cities.performItemClick(null, 0, 0); // 北京
        settle(server);
        // A served city closes the picker and stores its id.
        assertTrue(picker.isFinishing());
        assertEquals("110100", MyApplication.getSelectCityId());

        // Losing and then regaining focus, as on return from the picker, makes home read the new
        // city and load its classes.
        controller.windowFocusChanged(false).windowFocusChanged(true);
        settle(server);
        MainActivity main = controller.get();
        assertEquals("北京", ((TextView) main.findViewById(R.id.location_city_name)).getText().toString());
        String tiles = texts(main.findViewById(R.id.main_class_viewpager), R.id.class_name);
        // 北京's classes replace 杭州's: its 专享班 tile appears and 普通班 is gone.
        assertTrue(tiles, tiles.contains("专享班") && !tiles.contains("普通班"));
    }

    /** On a screen with the phone and code fields: asks for a code, is refused a wrong one, then confirms the sent one. */
    private void confirmTheSentCode(Activity a, String phone) throws Exception {
        ((EditText) a.findViewById(R.id.regist_phone_edit)).setText(phone);
        a.findViewById(R.id.regist_getcode_btn).performClick();
        settle(server);
        // The code the server sent is read back from its phoneCodes store, keyed by phone number.
        String code = server.store.getJSONObject("phoneCodes").getString(phone);

        ((EditText) a.findViewById(R.id.regist_code_edit)).setText(code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.confirm_btn).performClick();
        settle(server);
        // A refused code leaves the user id at 0 and shows the validate_fail text.
        assertEquals(0, MyApplication.getUserId());
        assertEquals(a.getString(R.string.validate_fail), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.regist_code_edit)).setText(code);
        a.findViewById(R.id.confirm_btn).performClick();
        settle(server);
        // The right code makes the user known with a positive id.
        assertTrue(MyApplication.getUserId() > 0);
    }

    @Test
    public void registrationWithTheSentCodeMakesTheUserKnownAndAWrongCodeIsRefused() throws Exception {
        RegistActivity regist = open(RegistActivity.class, null);
        confirmTheSentCode(regist, "13900000009");
        // Registering stores the phone as the user's and closes the screen.
        assertEquals("13900000009", MyApplication.getUserPhone());
        assertTrue(regist.isFinishing());
    }

    @Test
    public void weChatLoginBindsAPhoneWithTheSentCodeAndAWrongCodeIsRefused() throws Exception {
        // Sets ANDROID_ID to a known value so the openId saved for the WeChat binding can be
        // checked; it must appear after the "weixin-" prefix.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "a1b2c3d4e5f60708");
        RegistActivity regist = open(RegistActivity.class, null);
        regist.findViewById(R.id.regist_wx_btn).performClick();
        // The intent that the WeChat button started carries cooperationType "1" and is reused as
        // is to build the binding screen.
        Intent intent = next(regist);
        assertEquals("1", intent.getStringExtra("cooperationType"));
        ActivityController<BindingPhoneActivity> controller = Robolectric.buildActivity(BindingPhoneActivity.class, intent).setup();
        BindingPhoneActivity binding = controller.get();
        confirmTheSentCode(binding, "13900000008");
        assertEquals("weixin-a1b2c3d4e5f60708", server.find("students", "phone", "13900000008").getString("openId"));
        assertEquals(MainActivity.class, started(binding));
        // Once the screen is gone it no longer reads incoming messages for the code.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(binding.getContentResolver()).getContentObservers(Uri.parse("content://sms")).isEmpty());
    }

    @Test
    public void personalCentreOpensEachOfItsScreens() throws Exception {
        PersonalCenterActivity visitor = open(PersonalCenterActivity.class, null);
        // A visitor tapping the user line is sent to registration.
        visitor.findViewById(R.id.center_user_text).performClick();
        assertEquals(RegistActivity.class, started(visitor));

        asStudent1();
        PersonalCenterActivity center = open(PersonalCenterActivity.class, null);
        // Logged in, the user line shows student 1's phone number, and the message entry's own red
        // dot is visible inside it.
        assertEquals("13800000001", ((TextView) center.findViewById(R.id.center_user_text)).getText().toString());
        assertEquals(View.VISIBLE, center.findViewById(R.id.center_message).findViewById(R.id.button_red_point).getVisibility());
        int[] ids = { R.id.center_message, R.id.center_coupon, R.id.center_schedule, R.id.center_coach,
                R.id.center_collection, R.id.center_profit };
        Class<?>[] screens = { MessageActivity.class, CouponListActivity.class, XcpqActivity.class,
                CenterCoachInfoActivity.class, CollectionCoachActivity.class, ProfitAccountActivity.class };
        // Each entry is tapped in turn and checked against the screen at the same index.
        for (int i = 0; i < ids.length; i++) {
            center.findViewById(ids[i]).performClick();
            assertEquals(screens[i], started(center));
        }
    }

    @Test
    public void messagesListAndATappedMessageOpensItsTarget() throws Exception {
        asStudent1();
        MessageActivity messages = open(MessageActivity.class, null);
        ListView list = messages.findViewById(R.id.listview);
        // Student 1 has three messages; the first carries push code 10008, which opens the
        // schedule.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0); // {"pushCode":"10008"}
        assertEquals(XcpqActivity.class, started(messages));

        // The messages are stored: the next visit lists them without the new-message dot.
        messages = open(MessageActivity.class, null);
        list = messages.findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        // The check runs on the item's string form, so that text must not mention isNow.
        assertFalse(list.getAdapter().getItem(0).toString().contains("isNow"));
    }

    @Test
    public void aVisitorsEmptyScheduleShowsAgainOnARecreatedScreen() throws Exception {
        ActivityController<XcpqActivity> controller = Robolectric.buildActivity(XcpqActivity.class).setup();
        settle(server);
        // The screen settles once before recreate and not after, so the recreated screen must show
        // the empty text from what it already had.
        controller.recreate();
        TextView empty = controller.get().findViewById(R.id.empty_text);
        assertTrue(empty.getText().toString().contains("还没给您安排"));
    }

    @Test
    public void lessonScheduleShowsTheMonthsLessons() throws Exception {
        asStudent1();
        // Adds a 科目二 course for student 1 timed now, so it falls in the current month; its cell
        // must show the short subject 科二 and the content on two lines.
        server.list("courses").put(new JSONObject().put("id", "9").put("studentId", 1).put("subject", "科目二")
                .put("content", "倒车入库").put("studyTime", StubServer.now()).put("createTime", StubServer.now()));
        XcpqActivity schedule = open(XcpqActivity.class, null);
        draw(schedule);
        assertTrue(texts(schedule.getWindow().getDecorView(), R.id.calendar_day_text).contains("科二\n倒车入库"));
        // Loading the schedule records a last course time.
        assertFalse(MyApplication.getCourselasttime().isEmpty());

        // Sent to the background before the answer comes (the stand-in answers once it is), it shows them on return.
        ActivityController<XcpqActivity> later = Robolectric.buildActivity(XcpqActivity.class);
        // Holding the server's monitor keeps it from answering while the screen goes through
        // setup, pause, saved state and stop.
        synchronized (server) {
            later.setup().pause().saveInstanceState(new Bundle()).stop();
        }
        // The held answer is let through while the screen is stopped; restart and resume must show
        // it, and the window is drawn again to fill the cells.
        settle(server);
        draw(later.restart().resume().get());
        assertTrue(texts(later.get().getWindow().getDecorView(), R.id.calendar_day_text).contains("科二\n倒车入库"));
    }

    @Test
    public void recommendationScreensShowRecordsAndRankings() throws Exception {
        asStudent1();
        // The ranking's city list below is for the selected city 杭州.
        MyApplication.config.edit().putString("selectCity", "杭州").commit();
        RecommendStudentActivity records = open(RecommendStudentActivity.class, null);
        ListView list = records.findViewById(R.id.rec_listview);
        // Two records, and the earned amount shown includes 200.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((TextView) records.findViewById(R.id.rec_success_price)).getText().toString().contains("200"));
        // A recycled row of a friend without further recommendations loses the other's line.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张强的推荐", texts(row, R.id.recommendstudent_item_pcount_text).replace("|", ""));
        row = list.getAdapter().getView(1, row, list);
        assertEquals("", texts(row, R.id.recommendstudent_item_pcount_text).replace("|", ""));

        records.findViewById(R.id.rec_tuijian_btn).performClick();
        Intent share = next(records);
        // The share intent carries type "3"; sharing to friends in this environment shows the
        // failure toast.
        assertEquals("3", share.getStringExtra("type"));
        ShareActivity shareScreen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        shareScreen.findViewById(R.id.share_friend_btn).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        RecommendStudentPmActivity ranking = open(RecommendStudentPmActivity.class, null);
        ViewFlipper flipper = ranking.findViewById(R.id.recommendstudent_pm_viewflipper);
        // The flipper's first page lists the city ranking, with student 1 alone in it; the second
        // page lists two entries.
        ListView city = flipper.getChildAt(0).findViewById(R.id.recommendstudent_pm_listview);
        assertEquals(1, city.getCount());
        assertTrue(city.getItemAtPosition(0).toString().contains("王小明"));
        assertEquals(2, ((ListView) flipper.getChildAt(1).findViewById(R.id.recommendstudent_pm_listview)).getCount());
    }

    @Test
    public void webViewLoadsItsUrlAndReloadsThePageWithTheCurrentStudentId() throws Exception {
        Intent intent = new Intent().putExtra("url", "http://app.example/page.html?a=1");
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebView view = controller.get().findViewById(R.id.webView);
        // The first load uses the url extra unchanged.
        assertEquals("http://app.example/page.html?a=1", shadowOf(view).getLastLoadedUrl());

        // The page went on to one carrying another id; back on the screen after registering, it reloads with ours.
        WebViewClient client = (WebViewClient) shadowOf(view).getWebViewClient();
        // The reload starts from the address the screen was given, not the one the page ended on:
        // a=1 keeps its place and studentId=1 is appended, and the 7 is gone.
        client.onPageStarted(view, "http://app.example/page.html?studentId=7&a=1", null);
        client.onPageFinished(view, "http://app.example/page.html?studentId=7&a=1");
        asStudent1();
        controller.pause().resume();
        assertEquals("http://app.example/page.html?a=1&studentId=1", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void nearbyGroundsShowTheCitysFirstClassAndItsAges() throws Exception {
        in杭州();
        NearByTrainingFieldActivity nearby = open(NearByTrainingFieldActivity.class, null);
        // The city's first class is chosen by default, its age selector shows, and the popup
        // backdrop is hidden.
        assertEquals("普通班", ((TextView) nearby.findViewById(R.id.nav_title_class)).getText().toString());
        assertEquals(View.VISIBLE, nearby.findViewById(R.id.nav_age_layout).getVisibility());
        assertFalse(nearby.findViewById(R.id.popupwindow_bg).isShown());

        // C2 of this class has one age: the age selector goes.
        nearby.findViewById(R.id.nav_type_layout).performClick();
        // Each popup pick is followed by a settle so the reply for the new choice is shown before
        // the checks.
        pickFromPopup(0);
        settle(server);
        assertEquals(View.GONE, nearby.findViewById(R.id.nav_age_layout).getVisibility());
        // 速成班 has no C2 entries: switching to C2 leaves no age of C1 behind.
        nearby.findViewById(R.id.nav_title_img).performClick();
        pickFromPopup(0);
        settle(server);
        assertEquals("60天速成班", ((TextView) nearby.findViewById(R.id.nav_title_class)).getText().toString());
        assertTrue(((TextView) nearby.findViewById(R.id.nav_age_class)).getText().toString().contains("不限年龄"));
        nearby.findViewById(R.id.nav_type_layout).performClick();
        pickFromPopup(0);
        settle(server);
        assertFalse(((TextView) nearby.findViewById(R.id.nav_age_class)).getText().toString().contains("不限年龄"));
    }

    private static void pickFromPopup(int position) {
        // Taps an item in the list of the most recently shown PopupWindow, by position.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) window.getContentView().findViewById(R.id.popupwindow_list)).performItemClick(null, position, 0);
    }

    /** Day 1 sits in its weekday's column (Monday first) and the month's last day is on the grid. */
    @Test
    public void calendarLaysOutMonthsStartingOnEachWeekday() {
        // Built with null arguments, as the calendar needs no other set-up for these checks.
        CalendarView calendar = new CalendarView(RuntimeEnvironment.getApplication(), null, null);
        Calendar month = Calendar.getInstance();
        // The fourteen months from this January include a month starting on each of the seven
        // weekdays and a 29-day February.
        month.set(2024, Calendar.JANUARY, 1);
        for (int m = 0; m < 14; m++, month.add(Calendar.MONTH, 1)) {
            calendar.setNowtime(RuntimeEnvironment.getApplication(), month.getTimeInMillis(), null);
            List<String> days = new ArrayList<String>();
            for (View day : all(calendar, R.id.calendar_day_num))
                days.add(((TextView) day).getText().toString());
            // Turns Calendar's Sunday=1 to Saturday=7 into a Monday-first column: Monday (2) gives
            // (2+5)%7=0 and Sunday (1) gives 6.
            int column = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            int length = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            assertEquals(month.getTime().toString(), column, days.indexOf("1"));
            // The last day must sit length-1 cells after day 1, so a 31-day month starting in
            // column 3 ends at index 33.
            assertEquals(month.getTime().toString(), "" + length, days.get(column + length - 1));
        }
    }

    /** Drawn again (it has a background), it keeps one grid; shown from midnight ahead of UTC, today is not past. */
    @Test
    public void calendarRedrawnKeepsOneGridAndTodayIsNotGreyed() {
        TimeZone zone = TimeZone.getDefault();
        // Milliseconds since UTC midnight; the zone's offset is half the time left until UTC
        // midnight, cut to whole minutes and at least one minute, so at 20:00 UTC it is +2 h and
        // local time is 22:00 on the same date.
        long utcTime = System.currentTimeMillis() % 86400000;
        // With a positive offset below the time left, local and UTC dates agree, yet local
        // midnight falls before UTC midnight, so today's 00:00 expressed in UTC lands on the
        // previous day.
        TimeZone.setDefault(new SimpleTimeZone((int) Math.max(60000, (86400000 - utcTime) / 120000 * 60000), "ahead"));
        try {
            CalendarView calendar = new CalendarView(RuntimeEnvironment.getApplication(), null, null);
            // With a background set, the view draws itself; drawing twice must not raise the
            // number of day cells.
            calendar.setBackgroundColor(0xFFFFFFFF);
            calendar.layout(0, 0, 700, 700);
            Canvas canvas = new Canvas(Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888));
            calendar.draw(canvas);
            int cells = all(calendar, R.id.calendar_day_num).size();
            calendar.draw(canvas);
            assertEquals(cells, all(calendar, R.id.calendar_day_num).size());

            Calendar today = Calendar.getInstance();
            // Today's local midnight; seconds and milliseconds are left as they are.
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            calendar.setNowtime(RuntimeEnvironment.getApplication(), today.getTimeInMillis(), null);
            List<View> days = all(calendar, R.id.calendar_day_num);
            // Finds day 1's cell, then steps forward to today's cell by its day of the month.
            int first = 0;
            while (!((TextView) days.get(first)).getText().toString().equals("1"))
                first++;
            TextView cell = (TextView) days.get(first + today.get(Calendar.DAY_OF_MONTH) - 1);
            // Today's cell must not use the grey given to past days.
            assertNotEquals(0xFFBFBFC0, cell.getCurrentTextColor());
        } finally {
            // Puts the original default zone back for the tests that follow.
            TimeZone.setDefault(zone);
        }
    }

    /** A link whose parameters carry a push code opens that code's screen instead of loading. */
    @Test
    public void pushCodesOpenTheirScreens() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("url", "http://app.example/page.html");
        WebViewActivity web = open(WebViewActivity.class, extras);
        WebView view = web.findViewById(R.id.webView);
        WebViewClient client = (WebViewClient) shadowOf(view).getWebViewClient();
        Object[][] map = { { 10002, NearByTrainingFieldActivity.class }, { 10003, RecommendStudentMainActivity.class },
                { 10005, RegistActivity.class }, { 10006, RecommendStudentActivity.class },
                { 10007, PersonalCenterActivity.class }, { 10008, XcpqActivity.class }, { 10012, MessageActivity.class },
                { 10017, WebViewActivity.class }, { 10018, ShareActivity.class }, { 10019, RegistActivity.class },
                { 10001, SearchCoachActivity.class }, { 10004, CollectionCoachActivity.class },
                { 10009, CouponListActivity.class }, { 10010, ProfitAccountActivity.class },
                { 10011, CenterCoachInfoActivity.class }, { 10013, PayMethodActivity.class },
                { 10014, CoachInfoActivity.class }, { 10015, BankAccountActivity.class },
                { 10016, BankAccountActivity.class }, { 10020, AccountNumberInfoActivity.class },
                { 10021, FightCarMainActivity.class }, { 10022, BindBankcardActivity.class },
                { 10023, SpecialCoachPayActivity.class }, { 10024, CoachMapActivity.class } };
        for (Object[] code : map) {
            // Each pushCode in the query must make shouldOverrideUrlLoading return true and start
            // the mapped screen; 10005 and 10019 both lead to registration, and 10015 and 10016 to
            // bank accounts.
            assertTrue(client.shouldOverrideUrlLoading(view, "http://app.example/go?pushCode=" + code[0]));
            assertEquals(code[1], started(web));
        }
        // Code 10025 with a url parameter is handled too, but shows the share failure toast.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://app.example/go?pushCode=10025&url=http://x"));
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        // A link without pushCode is left to the WebView to load and starts no screen.
        assertFalse(client.shouldOverrideUrlLoading(view, "http://app.example/other.html?a=1"));
        assertEquals(null, shadowOf(web).getNextStartedActivity());
    }
}
