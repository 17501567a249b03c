/*
 * Drives the pay screens under Robolectric against a StubServer that setUp starts fresh for each
 * test, then checks both what the screens show and what the server's store holds. Helpers sign a
 * student in by writing that student's JSON into MyApplication.config, start or follow activities,
 * and poll with await, awaitServed or awaitNext until a server answer has reached the main looper.
 * Payment success never comes from a route itself: a test feeds it through feedWeChatSuccess,
 * through notice, or by handing a result straight to the paying screen. setUp must run before any
 * helper, because the helpers need both the server and the initialised config.
 */
package com.app.okxueche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.okxueche.activity.*;
import com.app.okxueche.server.StubServer;
import com.app.okxueche.view.InfoEditText;
import com.app.okxueche.view.LabelEditText;
import com.app.okxueche.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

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
import org.robolectric.shadows.ShadowToast;

/**
 * The pay area's jobs (class and group orders, each payment route, bank accounts, card binding,
 * coupons, earnings), through the screens with the server stand-in and the billing stand-ins, which
 * never pay: only a test's own call feeds a success.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    /**
     * Static, so the count carries across test methods in one JVM and each newStudent gets an id
     * unused so far: the first call gives 900 and phone "13900000900", the next gives 901.
     */
    private static int nextStudent = 900;
    /**
     * Replaced in each setUp; tests read its store, its served counter and its origin.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Started before MyApplication.init, so the server is already listening when any screen
        // first makes a request.
        server = StubServer.start();
        MyApplication.init(RuntimeEnvironment.getApplication());
        // These values feed the group screens' city and county lookups; tests that expect "西湖区" in
        // city_text rely on the district set here, and some tests overwrite selectCity or district
        // afterwards.
        MyApplication.config.edit().putString("selectCity", "杭州").putString("city", "杭州市")
                .putString("district", "西湖区").commit();
    }

    /**
     * Looks up the student by studentId and stores that JSON under "user", which the screens read
     * as the signed-in student; commit is synchronous, so a screen started next sees it.
     */
    private JSONObject signIn(int studentId) throws Exception {
        JSONObject student;
        // Locks on the server object, as every store read and write in this class does, so a
        // lookup does not interleave with a request the server is handling at the same moment.
        synchronized (server) {
            student = server.find("students", "studentId", studentId);
        }
        MyApplication.config.edit().putString("user", student.toString()).commit();
        return student;
    }

    /** A new student in the store (no orders, coupons or account), signed in. */
    private JSONObject newStudent() throws Exception {
        // Post-increment: the current counter value is used, and the next call gets the one after
        // it.
        int id = nextStudent++;
        synchronized (server) {
            // Only studentId, phone and realName are set, which is why such a student has no
            // orders, coupons or bank account.
            server.list("students").put(new JSONObject().put("studentId", id).put("phone", "13900000" + id)
                    .put("realName", "学员" + id));
        }
        return signIn(id);
    }

    /** An unpaid class order of the student, put into the store. */
    private JSONObject classOrder(JSONObject student) throws Exception {
        // Order number is "XCT" plus the student id, e.g. "XCT900". The price of 3850 matches what
        // PayInfo charges a new student for class 1011. The same object goes into the store, and
        // tests later read realName and paid from it, so they expect the server to update it in
        // place.
        JSONObject order = new JSONObject().put("orderNum", "XCT" + student.getInt("studentId")).put("kind", "class")
                .put("studentId", student.getInt("studentId")).put("price", 3850).put("paid", false);
        synchronized (server) {
            server.list("orders").put(order);
        }
        return order;
    }

    /**
     * Checks the condition before each wait, so one that is already true costs nothing; otherwise
     * it waits up to 200 rounds of 25 ms (about 5 s), idling the main looper each time so that
     * posted callbacks can run. The final assertTrue fails the test if the condition never becomes
     * true.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Records the served counter, runs the action, then waits until the server has answered at
     * least one more request. The extra 50 ms sleep and idle let that response's main-thread
     * callback finish. An action that sends no request makes the await fail after about 5 s.
     */
    private void awaitServed(Runnable action) throws Exception {
        final int before = server.served;
        action.run();
        await(() -> server.served > before);
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * extras are key/value pairs taken two at a time; e.g. ("orderNum", "XC0") becomes one string
     * extra, and an odd count fails at extras[i + 1]. setup() takes the activity through create,
     * start, resume and visible.
     */
    private static <T extends Activity> T start(Class<T> cls, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Checks first that the captured intent really targets cls, so a wrong route fails here with
     * both class names shown.
     */
    private static <T extends Activity> T follow(Intent intent, Class<T> cls) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next screen the activity starts, waited for. */
    private static Intent awaitNext(Activity a, Class<?> cls) throws Exception {
        Intent next = null;
        // getNextStartedActivity removes the intent it returns, so each started screen is seen
        // once. If none appears within 200 tries, next stays null and the line after this loop
        // throws a NullPointerException instead of failing an assertion.
        for (int i = 0; i < 200 && (next = shadowOf(a).getNextStartedActivity()) == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Throws if the id is missing under root or the view is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searches the whole window through the decor view, so this finds views that the
        // activity's content tree may not hold directly.
        return text(a.getWindow().getDecorView(), id);
    }

    private static void click(Activity a, int id) {
        // Idles after the click so that work the click posts to the main looper has run before the
        // caller asserts; the tests that call performClick directly and then await use no idle
        // here.
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text only, with no looper idle; it relies on the screen reading the field when a
     * later click happens.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when no alert dialog has been shown; a dialog with a null message gives the
        // string "null".
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The test's own call: WeChat answers that the payment went through. */
    private static void feedWeChatSuccess() {
        // Builds the WeChat entry activity and calls onResp directly. The anonymous BaseResp sets
        // errCode to ERR_OK in its instance initializer, so the screens receive the same answer a
        // completed payment would produce.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(new BaseResp() {
            {
                errCode = BaseResp.ErrCode.ERR_OK;
            }
        });
        // Idles so that whatever onResp posts, such as starting the next screen, has happened when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The test's own request: the payment provider's notice that the order is paid. */
    private void notice(String orderNum) throws Exception {
        // Posts a form body to the server's payment notice path; setDoOutput makes the request a
        // POST.
        HttpURLConnection c = (HttpURLConnection) new URL(server.origin + "/alipay/notify.do").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("out_trade_no=" + orderNum + "&trade_status=TRADE_SUCCESS").getBytes());
        // The server must answer with exactly "success", or the notice is treated as not accepted
        // and the test fails here.
        assertEquals("success", new String(c.getInputStream().readAllBytes()));
    }

    private PayInfoActivity payInfo(String... extras) throws Exception {
        PayInfoActivity a = start(PayInfoActivity.class, extras);
        // The scroll view turns visible only once the screen has its data, so waiting for it means
        // the prices and coupons are drawn.
        await(() -> a.findViewById(R.id.pay_info_scrollview).getVisibility() == View.VISIBLE);
        return a;
    }

    // Jobs

    @Test
    public void payInfoShowsChargesWithTheCouponsTakenOff() throws Exception {
        // Student 1 is the stored student with coupons, as the coupon rows below expect.
        signIn(1);
        PayInfoActivity a = payInfo("coachesId", "c1", "classId", "1011");
        // Four rows make up the tuition, and the total ends in 3800.
        assertEquals(4, ((ViewGroup) a.findViewById(R.id.tuition_composition_layout)).getChildCount());
        assertTrue(text(a, R.id.tuition_composition_pricecount).endsWith("3800"));
        ViewGroup coupons = a.findViewById(R.id.coupon_layout);
        assertEquals("已使用1张x100元教练推荐券", text(coupons.getChildAt(0), R.id.coupon_text));
        assertEquals("已使用2张x50元好友推荐券", text(coupons.getChildAt(1), R.id.coupon_text));
        // 3800 less 200 in coupons, plus the 50 pass guarantee chosen by default
        assertTrue(text(a, R.id.pay_price).endsWith("3650"));

        // Opens the pass-guarantee dialog; its close button switches the guarantee off, so the 50
        // is removed: 3650 becomes 3600.
        click(a, R.id.bag_outside_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.have_close_btn).performClick();
        assertEquals("未购买", text(a, R.id.bag_text));
        assertTrue(text(a, R.id.pay_price).endsWith("3600"));
    }

    @Test
    public void aBeijingClassIsChargedTheCoachsPrice() throws Exception {
        // Class 2011 with coach c9 is priced from the coach screen, which shows 6800.
        CoachInfoActivity coach = start(CoachInfoActivity.class, "coachesId", "c9", "classId", "2011");
        await(() -> coach.findViewById(R.id.coache_info_layout).getVisibility() == View.VISIBLE);
        assertEquals("￥6800", text(coach, R.id.class_price));
        click(coach, R.id.confirm_btn);
        // Read at once with no polling, so the test expects confirm to start PayInfo without
        // waiting for a server answer.
        PayInfoActivity a = follow(shadowOf(coach).getNextStartedActivity(), PayInfoActivity.class);
        await(() -> a.findViewById(R.id.pay_info_scrollview).getVisibility() == View.VISIBLE);
        assertTrue(text(a, R.id.tuition_composition_pricecount).endsWith("6800"));
        assertTrue(text(a, R.id.pay_price).endsWith("6850")); // with the pass guarantee
    }

    @Test
    public void aNoticeForAClassOrderShowsMyCoachAndTheStudentIsEnrolled() throws Exception {
        // A new student has no order yet, so confirm first creates one and goes to the photo
        // upload screen, which carries the orderNum that the notice then marks as paid.
        newStudent();
        PayInfoActivity info = payInfo("coachesId", "c8", "classId", "1021");
        click(info, R.id.confirm_btn);
        notice(awaitNext(info, UploadPhotoActivity.class).getStringExtra("orderNum"));
        CenterCoachInfoActivity mine = start(CenterCoachInfoActivity.class);
        await(() -> mine.findViewById(R.id.center_coach_info_scroll).getVisibility() == View.VISIBLE);
        // Once the class order is paid, the student's own coach screen titles itself with that
        // coach.
        assertEquals("周敏教练", text(mine, R.id.nav_title));
        // For an enrolled student, another class's PayInfo hides its bottom bar, so no second
        // order can be started.
        assertEquals(View.GONE, payInfo("coachesId", "c1", "classId", "1011").findViewById(R.id.bottom_layout).getVisibility());
        FightCarMainActivity group = start(FightCarMainActivity.class); // errorcode -2
        await(() -> "亲~您已报名，无法参加拼团学车活动哦！".equals(alert()));
        // Dismissing the alert is what finishes the group screen, which the last assertion checks.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(group.isFinishing());
    }

    @Test
    public void aNewStudentUploadsAPhotoBeforePaying() throws Exception {
        newStudent();
        PayInfoActivity a = payInfo("coachesId", "c1", "classId", "1011");
        // With no coupons, the charge is the 3800 tuition plus the 50 guarantee.
        assertTrue(text(a, R.id.pay_price).endsWith("3850"));
        assertEquals(View.GONE, a.findViewById(R.id.coupon_layout).getVisibility());
        click(a, R.id.confirm_btn);
        Intent next = awaitNext(a, UploadPhotoActivity.class);
        UploadPhotoActivity upload = follow(next, UploadPhotoActivity.class);

        // Uploading before a photo is picked only shows a toast; no request is made.
        click(upload, R.id.upload_photo_btn);
        assertEquals("请先选择照片", toast());
        // Tapping the image starts a picker; its intent is handed back below together with a real
        // temp file URI as the picked photo.
        click(upload, R.id.upload_photo_img);
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), "photo".getBytes());
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The upload count before the request is the index the new upload entry will have.
        int uploads = server.list("uploads").length();
        click(upload, R.id.upload_photo_btn);
        Intent pay = awaitNext(upload, PayMethodActivity.class);
        // The upload screen passes the same order number on to payment, so no second order is
        // created.
        assertEquals(next.getStringExtra("orderNum"), pay.getStringExtra("orderNum"));
        assertTrue(server.list("uploads").getJSONObject(uploads).getString("url").endsWith(".jpg")); // the policy's save-key

        // once that first order exists, the student goes straight to paying
        click(a, R.id.confirm_btn);
        // Reuses the first PayInfo screen: now that the student has an order, confirm skips the
        // photo step.
        awaitNext(a, PayMethodActivity.class);
    }

    @Test
    public void thePayMethodScreenListsItsThreeRoutesOneUnderAnother() throws Exception {
        // "XC0" is never sent to the server here; the test checks layout only.
        PayMethodActivity a = start(PayMethodActivity.class, "orderNum", "XC0");
        ViewGroup rows = a.findViewById(R.id.pay_method_layout);
        for (int i = 0; i < 3; i++) {
            View row = rows.getChildAt(i), icon = row.findViewById(R.id.pay_method_icon);
            // Each row's top must equal the previous row's bottom, and the first row's top must be
            // 0, so the rows stack with no gap or overlap.
            assertEquals(i == 0 ? 0 : rows.getChildAt(i - 1).getBottom(), row.getTop());
            // Each row must be taller than its icon but shorter than twice the icon's height.
            assertTrue(row.getHeight() > icon.getHeight() && row.getHeight() < 2 * icon.getHeight());
        }
    }

    @Test
    public void payingAClassOrderByEachRouteLeavesItUnpaid() throws Exception {
        JSONObject order = classOrder(newStudent());
        PayMethodActivity a = start(PayMethodActivity.class, "orderNum", order.getString("orderNum"));
        ViewGroup rows = a.findViewById(R.id.pay_method_layout);
        // Without a name the first route stops at a toast before any request.
        rows.getChildAt(0).performClick();
        assertEquals("请输入您的姓名！", toast());

        type(a, R.id.pay_student_name, "新学员");
        awaitServed(() -> rows.getChildAt(0).performClick()); // WeChat: nothing ever comes back
        rows.getChildAt(1).performClick(); // Alipay: the order comes back cancelled
        await(() -> "支付失败".equals(toast()));
        rows.getChildAt(2).performClick(); // UnionPay: no plug-in
        await(() -> "未安装银联支付控件".equals(toast()));
        // None of the three routes opened a screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        // The name typed on the pay screen was written into the stored order.
        assertEquals("新学员", order.getString("realName"));
        assertFalse(order.getBoolean("paid"));

        PayMethodActivity unknown = start(PayMethodActivity.class, "orderNum", "XC0"); // the server refuses it
        type(unknown, R.id.pay_student_name, "新学员");
        ((ViewGroup) unknown.findViewById(R.id.pay_method_layout)).getChildAt(0).performClick();
        await(() -> "支付失败".equals(toast()));
    }

    @Test
    public void aSuccessFedByTheTestOpensPaySuccessOnceAndClosesPayInfo() throws Exception {
        JSONObject order = classOrder(newStudent());
        // Opened first so the test can check that a payment success closes it.
        PayInfoActivity info = payInfo("coachesId", "c1", "classId", "1011");
        PayMethodActivity a = start(PayMethodActivity.class, "orderNum", order.getString("orderNum"));
        type(a, R.id.pay_student_name, "新学员");
        ViewGroup rows = a.findViewById(R.id.pay_method_layout);
        awaitServed(() -> rows.getChildAt(0).performClick());
        awaitServed(() -> rows.getChildAt(0).performClick()); // a second tap: still one answer counts
        // Two server answers have arrived but neither started a screen; only a success does.
        assertNull(shadowOf(a).getNextStartedActivity());

        feedWeChatSuccess();
        PaySuccessActivity done = follow(shadowOf(a).getNextStartedActivity(), PaySuccessActivity.class);
        // A second poll returning null shows the success started PaySuccess once, not once per
        // tap.
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(done, R.id.pay_success_text).contains(order.getString("orderNum")));
        assertTrue(info.isFinishing());
        click(done, R.id.pay_success_btn);
        // The success screen's button carries the paid order number on to the coach screen.
        assertEquals(order.getString("orderNum"),
                awaitNext(done, CenterCoachInfoActivity.class).getStringExtra("orderNum"));
    }

    @Test
    public void specialCoachPaymentByCardIsDeclinedUntilTheTestFeedsSuccess() throws Exception {
        signIn(1);
        SpecialCoachPayActivity a = start(SpecialCoachPayActivity.class, "orderNum", "SC20261201001");
        // The phone field is filled from signed-in student 1.
        assertEquals("13800000001", text(a, R.id.fight_car_main_phone_edit));
        type(a, R.id.fight_car_main_name_edit, "王小明");
        click(a, R.id.fight_car_pay_button); // the debit card is the default
        // Kept so the card result can be handed back to this screen later.
        Intent cardIntent = shadowOf(a).getNextStartedActivity();
        UnionPayActivity one = follow(cardIntent, UnionPayActivity.class);
        await(() -> one.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        assertEquals("3799元", text(one, R.id.union_order_price));

        type(one, R.id.union_card_num_edit, "1234");
        click(one, R.id.union_pay_next_btn);
        // A 4-digit card number is refused with an alert, so no second screen opens.
        assertEquals("请正确输入您的银行卡号", alert());
        type(one, R.id.union_card_num_edit, "6222020000000000001");
        click(one, R.id.union_pay_next_btn);
        // The controller is kept so the screen can be destroyed later and its SMS observer
        // checked.
        ActivityController<UnionPayTwoActivity> twoScreen = Robolectric.buildActivity(UnionPayTwoActivity.class,
                awaitNext(one, UnionPayTwoActivity.class)).setup();
        UnionPayTwoActivity two = twoScreen.get();
        // The card is shown with its first four and last four digits and the rest masked.
        assertEquals("工商银行借记卡\t6222****0001", text(two, R.id.order_card_num));

        type(two, R.id.union_accName_edit, "王小明");
        type(two, R.id.union_accId_edit, "330106199001010011");
        type(two, R.id.union_phone_num_edit, "13800000001");
        awaitServed(() -> two.findViewById(R.id.union_getcode_btn).performClick());
        // A wrong code gives the error alert and no payment.
        type(two, R.id.union_vali_code_edit, "000000x");
        two.findViewById(R.id.pay_button).performClick();
        await(() -> "验证码错误".equals(alert()));
        awaitServed(() -> two.findViewById(R.id.union_getcode_btn).performClick());
        synchronized (server) {
            // The code the server stored for this phone on the second request, read under the
            // server lock.
            type(two, R.id.union_vali_code_edit, server.store.getJSONObject("phoneCodes").getString("13800000001"));
        }
        two.findViewById(R.id.pay_button).performClick();
        // Even with the right code, the bank step ends in an alert and the order stays unpaid.
        await(() -> "银行未确认扣款，订单未支付".equals(alert()));
        Uri sms = Uri.parse("content://sms");
        assertEquals(1, shadowOf(two.getContentResolver()).getContentObservers(sms).size()); // asked twice, watched once
        // Destroying the screen must unregister its SMS observer.
        twoScreen.destroy();
        assertTrue(shadowOf(two.getContentResolver()).getContentObservers(sms).isEmpty());
        assertEquals("6222020000000000001", MyApplication.getCardNo()); // "remember the card" was on
        // Nothing was started from the pay screen while the card flow ran.
        assertNull(shadowOf(a).getNextStartedActivity());

        // the test's own call: the card payment reports success to the pay screen
        shadowOf(a).receiveResult(cardIntent, 11, new Intent("success"));
        // A success result makes the pay screen open the coach info page for this order and
        // finish.
        assertTrue(awaitNext(a, WebViewActivity.class).getStringExtra("url").endsWith("coachesInfo?orderNum=SC20261201001"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aSavedBankAccountShowsOnTheNextVisit() throws Exception {
        JSONObject student = newStudent();
        BankAccountActivity a = start(BankAccountActivity.class);
        ((LabelEditText) a.findViewById(R.id.pay_bank_num)).getContentView().setText("6217000000000000002");
        ((LabelEditText) a.findViewById(R.id.pay_bank_name)).getContentView().setText("学员");
        // Number and name alone are not enough; a bank must be picked first.
        click(a, R.id.confirm_btn);
        assertEquals("亲~请选择您的银行", toast());

        click(a, R.id.pay_select_bank);
        Intent pick = shadowOf(a).getNextStartedActivity();
        BankListActivity banks = follow(pick, BankListActivity.class);
        ListView list = banks.findViewById(R.id.bank_listview);
        // The bank list fills from the server; five entries mean it has loaded.
        await(() -> list.getAdapter().getCount() == 5);
        // Position 1 is the bank asserted below.
        list.performItemClick(null, 1, 1);
        assertTrue(banks.isFinishing());
        // Hands the list's own result code and intent back to the account screen, as the system
        // would after the list finishes.
        shadowOf(a).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        click(a, R.id.confirm_btn);
        // The screen stores the saved account in MyApplication once the server accepts it.
        await(() -> MyApplication.getBankAccount() != null);
        assertEquals("建设银行", MyApplication.getBankAccount().bankName);
        // The server wrote the account into the student object that newStudent put in the store.
        assertEquals("6217000000000000002", student.getJSONObject("bankAccount").getString("bankAccount"));
        assertEquals("亲~您的账号已提交成功！", alert());

        // A fresh screen reads the saved bank and number back.
        AccountNumberInfoActivity next = start(AccountNumberInfoActivity.class);
        assertEquals("建设银行", text(next, R.id.account_bank_name));
        assertEquals("6217000000000000002", text(next, R.id.account_number));
    }

    @Test
    public void bindingACardSendsTheBankPicked() throws Exception {
        JSONObject student = newStudent();
        BindBankcardActivity a = start(BindBankcardActivity.class);
        // The two arrays are paired by index, so they must keep the same length and order.
        int[] ids = {R.id.bind_real_name, R.id.bind_cardId, R.id.bind_phone, R.id.bind_bank_card};
        String[] values = {"学员", "330106199001010022", student.getString("phone"), "6225880000000000003"};
        for (int i = 0; i < ids.length; i++)
            ((EditText) ((InfoEditText) a.findViewById(ids[i])).findViewById(R.id.content)).setText(values[i]);
        // Asks the server for a code for this phone and waits for the answer.
        awaitServed(() -> a.findViewById(R.id.bind_valicode).findViewById(R.id.right_button).performClick());
        synchronized (server) {
            ((EditText) a.findViewById(R.id.bind_valicode).findViewById(R.id.content))
                    .setText(server.store.getJSONObject("phoneCodes").getString(student.getString("phone")));
        }
        click(a, R.id.bind_bank_content);
        Intent pick = shadowOf(a).getNextStartedActivity();
        BindBankListActivity banks = follow(pick, BindBankListActivity.class);
        ListView list = banks.findViewById(R.id.bank_listview);
        await(() -> list.getAdapter().getCount() == 5);
        // Picking position 4 shows that bank's name and sends bankId "5", as the assertions below
        // expect.
        list.performItemClick(null, 4, 4);
        shadowOf(a).receiveResult(pick, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals("招商银行", text(a, R.id.bind_bank_content));

        a.findViewById(R.id.bind_confirm).performClick();
        await(() -> "银行卡绑定成功".equals(alert()));
        // The bound card is looked up in the store by the student's id.
        JSONObject card = server.find("boundCards", "userId", student.getInt("studentId"));
        assertEquals("5", card.getString("bankId"));
    }

    @Test
    public void aCouponUsedLeavesTheUsableList() throws Exception {
        signIn(1);
        CouponListActivity a = start(CouponListActivity.class);
        // The list view may not exist until data arrives, so the null check comes first.
        await(() -> a.findViewById(R.id.listview) != null && ((ListView) a.findViewById(R.id.listview)).getCount() > 0);
        ListView list = a.findViewById(R.id.listview);
        View zero = row(list, "0元体验一次科目二练车");
        assertEquals(View.VISIBLE, zero.findViewById(R.id.coupon_right_btn).getVisibility());
        // Only an unused coupon shows the use button.
        zero.findViewById(R.id.coupon_right_btn).performClick();
        await(() -> alert() != null && alert().startsWith("使用成功！"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the success alert finishes the coupon screen.
        assertTrue(a.isFinishing());

        CouponListActivity again = start(CouponListActivity.class);
        await(() -> again.findViewById(R.id.listview) != null && ((ListView) again.findViewById(R.id.listview)).getCount() > 0);
        View used = row(again.findViewById(R.id.listview), "0元体验一次科目二练车");
        // A used coupon's row has no use button at all, only its used status text.
        assertNull(used.findViewById(R.id.coupon_right_btn));
        assertEquals("已使用", text(used, R.id.coupon_left_status_text));
    }

    /** The coupon row whose message is msg, as the adapter draws it. */
    private static View row(ListView list, String msg) {
        // Draws each row fresh from the adapter with a null convertView, so the row reflects the
        // adapter's data. It tries coupon_left_text_other before coupon_left_text, and returns
        // null when no row matches, which makes the callers' next lookup throw.
        for (int i = 0; i < list.getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView left = v.findViewById(R.id.coupon_left_text_other);
            if (left == null)
                left = v.findViewById(R.id.coupon_left_text);
            if (left != null && msg.equals(left.getText().toString()))
                return v;
        }
        return null;
    }

    @Test
    public void groupBuyingPicksCountyAndSizeCreatesTheOrderAndShowsTheGroup() throws Exception {
        JSONObject student = newStudent();
        // The group screens send this city id; it is expected back as the city extra below.
        MyApplication.config.edit().putString("cityId", "330100").commit();
        FightCarMainActivity main = start(FightCarMainActivity.class);
        // Waits for both the size items and the district from setUp to be shown.
        await(() -> main.findViewById(R.id.fight_car_main_items) != null
                && text(main, R.id.city_text).equals("西湖区"));
        click(main, R.id.city_layout);
        Intent pick = shadowOf(main).getNextStartedActivity();
        FightCarCountyActivity counties = follow(pick, FightCarCountyActivity.class);
        await(() -> counties.findViewById(R.id.listview) != null
                && ((ListView) counties.findViewById(R.id.listview)).getCount() == 3);
        ((ListView) counties.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(pick, shadowOf(counties).getResultCode(), shadowOf(counties).getResultIntent());
        ViewGroup items = main.findViewById(R.id.fight_car_main_items);
        assertEquals("3700元/人", text(items.getChildAt(2), R.id.fight_car_item_price_text));
        // Picks the third size; its dialog button then starts PayInfo with the county, city and
        // tuanType "3".
        items.getChildAt(2).performClick();
        click(main, R.id.fight_car_main_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
        Intent payInfoIntent = shadowOf(main).getNextStartedActivity();
        assertEquals("330106", payInfoIntent.getStringExtra("countyId"));
        assertEquals("330100", payInfoIntent.getStringExtra("city"));
        assertEquals("3", payInfoIntent.getStringExtra("tuanType"));

        PayInfoActivity info = follow(payInfoIntent, PayInfoActivity.class);
        await(() -> info.findViewById(R.id.pay_info_scrollview).getVisibility() == View.VISIBLE);
        // 3700 per person plus the 50 guarantee gives 3750.
        assertTrue(text(info, R.id.pay_price).endsWith("3750"));
        click(info, R.id.confirm_btn);
        FightCarPayActivity pay = follow(awaitNext(info, FightCarPayActivity.class), FightCarPayActivity.class);
        type(pay, R.id.fight_car_main_name_edit, "学员");
        ViewGroup methods = pay.findViewById(R.id.fight_car_main_paymethod);
        // The WeChat route sends its request, but no screen starts and the order stays unpaid
        // until a success is fed.
        awaitServed(() -> methods.getChildAt(0).performClick());
        assertNull(shadowOf(pay).getNextStartedActivity());
        JSONObject order = server.find("orders", "studentId", student.getInt("studentId"));
        assertFalse(order.getBoolean("paid"));

        feedWeChatSuccess();
        // After a success, the group order goes to the group status screen rather than PaySuccess.
        FightCarQueryPeopleActivity status = follow(awaitNext(pay, FightCarQueryPeopleActivity.class),
                FightCarQueryPeopleActivity.class);
        await(() -> status.findViewById(R.id.fight_car_people_photo_layout) != null);
        ViewGroup heads = status.findViewById(R.id.fight_car_people_photo_layout);
        // Three heads for a 3-person group: a stored member, this student and an empty seat.
        assertEquals(3, heads.getChildCount());
        assertEquals("李晓", text(heads.getChildAt(0), R.id.fight_car_people_name));
        assertEquals("学员" + student.getInt("studentId"), text(heads.getChildAt(1), R.id.fight_car_people_name));
        assertEquals("小伙伴", text(heads.getChildAt(2), R.id.fight_car_people_name));
        assertEquals("3750元", text(status, R.id.fight_car_price));
        // A second instance built with no intent must load the group by itself, and must still
        // show it after being recreated.
        ActivityController<FightCarQueryPeopleActivity> turned = Robolectric.buildActivity(FightCarQueryPeopleActivity.class).setup();
        await(() -> turned.get().findViewById(R.id.fight_car_people_photo_layout) != null);
        turned.recreate(); // as on a rotation
        assertEquals(3, ((ViewGroup) turned.get().findViewById(R.id.fight_car_people_photo_layout)).getChildCount());
    }

    @Test
    public void aNoticeForAGroupOrderShowsThePaidGroupAndItsHeadMayChangeGroup() throws Exception {
        JSONObject head = newStudent();
        // A group order from the group screen: county 330102 and a 2-person group.
        PayInfoActivity info = payInfo("fromActivity", "FightCarMainFragment", "countyId", "330102", "tuanType", "2");
        click(info, R.id.confirm_btn);
        notice(awaitNext(info, FightCarPayActivity.class).getStringExtra("orderNum"));
        FightCarMainActivity a = start(FightCarMainActivity.class);
        await(() -> a.findViewById(R.id.fight_car_querypeople_status_text) != null);
        assertEquals("我的拼团学车", text(a, R.id.nav_title));
        // A paid head waits until the group is formed.
        assertEquals("您已参加上城区2人团，等待成团", text(a, R.id.fight_car_querypeople_status_text));
        // The head may move to another group.
        click(a, R.id.other_team_button);
        awaitNext(a, UpdateFightCarActivity.class);

        // An unpaid joiner holds no seat: the one who pays next forms the group and is listed.
        newStudent();
        PayInfoActivity unpaid = payInfo("fromActivity", "FightCarMainFragment", "countyId", "330102", "tuanType", "2");
        click(unpaid, R.id.confirm_btn);
        awaitNext(unpaid, FightCarPayActivity.class);
        JSONObject last = newStudent();
        PayInfoActivity paid = payInfo("fromActivity", "FightCarMainFragment", "countyId", "330102", "tuanType", "2");
        click(paid, R.id.confirm_btn);
        notice(awaitNext(paid, FightCarPayActivity.class).getStringExtra("orderNum"));
        // Signs back in as the head to see the group as that student.
        signIn(head.getInt("studentId"));
        FightCarMainActivity formed = start(FightCarMainActivity.class);
        await(() -> formed.findViewById(R.id.fight_car_people_photo_layout) != null);
        // The second seat belongs to the student who paid, not the one who only ordered.
        assertEquals("学员" + last.getInt("studentId"), text(((ViewGroup) formed.findViewById(R.id.fight_car_people_photo_layout))
                .getChildAt(1), R.id.fight_car_people_name));
    }

    @Test
    public void theGroupLeaderCanChangeGroupButPayingTheDifferenceStaysUnpaid() throws Exception {
        signIn(2);
        UpdateFightCarActivity a = start(UpdateFightCarActivity.class);
        await(() -> ((ViewGroup) a.findViewById(R.id.fight_car_main_teams)).getChildCount() == 3);
        assertEquals("选择团", text(a, R.id.nav_title));
        // Sends the change request and waits for the answer; with no success fed, no screen
        // starts.
        awaitServed(() -> a.findViewById(R.id.update_fight_button).performClick());
        assertNull(shadowOf(a).getNextStartedActivity());
        ActivityController<UpdateFightCarActivity> turned = Robolectric.buildActivity(UpdateFightCarActivity.class).setup();
        // The recreated screen must load its three teams again and keep its title.
        turned.recreate(); // as on a rotation
        await(() -> ((ViewGroup) turned.get().findViewById(R.id.fight_car_main_teams)).getChildCount() == 3);
        assertEquals("选择团", text(turned.get(), R.id.nav_title));
    }

    @Test
    public void thePriceTableListsCountiesWithSeveralGroupPrices() throws Exception {
        PriceListMainActivity a = start(PriceListMainActivity.class);
        await(() -> ((ViewGroup) a.findViewById(R.id.table_content)).getChildCount() > 0);
        // Two rows, one per county.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.table_content)).getChildCount());
    }

    @Test
    public void earningsRowsOpenTheirScreens() throws Exception {
        signIn(1);
        ProfitAccountActivity a = start(ProfitAccountActivity.class);
        ListView list = a.findViewById(R.id.profit_account_listview);
        // Row 0 opens sharing and row 1 opens card binding.
        list.performItemClick(null, 0, 0);
        assertEquals(ShareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 1, 1);
        assertEquals(BindBankcardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The nav text opens the card list, whose first row also leads to binding.
        click(a, R.id.nav_text);
        UseBankCardActivity cards = follow(shadowOf(a).getNextStartedActivity(), UseBankCardActivity.class);
        ((ListView) cards.findViewById(R.id.use_bank_card_listview)).performItemClick(null, 0, 0);
        awaitNext(cards, BindBankcardActivity.class);
    }

    // Rules

    @Test
    public void aVisitorMustSignInBeforeAClassOrder() throws Exception {
        // No signIn call here, so the screen has no student.
        PayInfoActivity a = payInfo("coachesId", "c1", "classId", "1011");
        click(a, R.id.confirm_btn);
        // Confirming without a student leads to registration.
        assertEquals(RegistActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theGroupTypeRoutesEachStudent() throws Exception {
        signIn(2); // joined a group, not paid: sign-up page with the joined size only
        FightCarMainActivity joined = start(FightCarMainActivity.class);
        await(() -> joined.findViewById(R.id.fight_car_main_other_layout) != null
                && ((ViewGroup) joined.findViewById(R.id.fight_car_main_items)).getChildCount() == 4
                && text(joined, R.id.city_text).equals("西湖区"));
        ViewGroup items = joined.findViewById(R.id.fight_car_main_items);
        // Only the size already joined can be picked: the first item is disabled and the third is
        // enabled.
        assertFalse(items.getChildAt(0).isEnabled());
        assertTrue(items.getChildAt(2).isEnabled());
        assertEquals(View.VISIBLE, joined.findViewById(R.id.fight_car_main_other_layout).getVisibility());
        // The joined group's three heads are shown.
        assertEquals(3, ((ViewGroup) joined.findViewById(R.id.fight_car_main_other_head_layout)).getChildCount());

        // With a city the group service doesn't cover, the screen only shows an alert.
        MyApplication.config.edit().putString("selectCity", "北京").commit();
        start(FightCarMainActivity.class);
        assertEquals("亲~您所在城市暂未开通！", alert());
    }

    @Test
    public void aPlaceholderGroupSizeCannotBePicked() throws Exception {
        newStudent();
        // An empty district makes the screen fill its size items with placeholders.
        MyApplication.config.edit().putString("district", "").commit();
        FightCarMainActivity a = start(FightCarMainActivity.class);
        await(() -> a.findViewById(R.id.fight_car_main_items) != null
                && ((ViewGroup) a.findViewById(R.id.fight_car_main_items)).getChildCount() == 4);
        ViewGroup items = a.findViewById(R.id.fight_car_main_items);
        items.getChildAt(0).performClick();
        // Clicking a placeholder does not show its check mark.
        assertEquals(View.GONE, items.getChildAt(0).findViewById(R.id.fight_car_item_check).getVisibility());
    }

    @Test
    public void aPickedCountyReachesTheScreenThatAskedAndIsNoPaymentResult() throws Exception {
        newStudent();
        QueryFightCarMainActivity query = start(QueryFightCarMainActivity.class);
        await(() -> text(query, R.id.city_text).equals("西湖区"));
        click(query, R.id.city_layout);
        Intent pick = shadowOf(query).getNextStartedActivity();
        FightCarCountyActivity counties = follow(pick, FightCarCountyActivity.class);
        await(() -> counties.findViewById(R.id.listview) != null
                && ((ListView) counties.findViewById(R.id.listview)).getCount() == 3);
        ((ListView) counties.findViewById(R.id.listview)).performItemClick(null, 1, 1);
        shadowOf(query).receiveResult(pick, shadowOf(counties).getResultCode(), shadowOf(counties).getResultIntent());
        assertEquals("上城区", text(query, R.id.city_text));
        ViewGroup items = query.findViewById(R.id.fight_car_main_items);
        assertEquals("4000元/人", text(items.getChildAt(1), R.id.fight_car_item_price_text));

        // No county has been picked for this pay screen, so paying is stopped before any request.
        FightCarPayActivity pay = start(FightCarPayActivity.class, "orderNum", "GP0", "tuanType", "3");
        type(pay, R.id.fight_car_main_name_edit, "学员");
        ((ViewGroup) pay.findViewById(R.id.fight_car_main_paymethod)).getChildAt(0).performClick();
        assertEquals("亲~请先选择学车区域！", alert()); // and no payment request behind it
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the alert opens the county picker.
        Intent again = shadowOf(pay).getNextStartedActivity();
        assertEquals(FightCarCountyActivity.class.getName(), again.getComponent().getClassName());
        // Result code 1 with a countyName is a county pick, not a payment result, so the pay
        // screen must stay open.
        shadowOf(pay).receiveResult(again, 1, new Intent().putExtra("countyName", "上城区"));
        assertFalse(pay.isFinishing());
    }
}
