package zzreview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.activity.QuestionMainActivity;
import com.app.okxueche.activity.WebViewActivity;
import com.app.okxueche.server.StubServer;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZzReviewTest {
    static void idle() throws Exception {
        for (int i = 0; i < 40; i++) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle(); }
    }

    void setup() throws Exception {
        StubServer.start();
        BDLocation fix = new BDLocation(30.2741, 120.1551, 30f, "浙江省杭州市西湖区文三路", "杭州市", "西湖区", "文三路", "90号");
        LocationClient.setFix(fix);
        MyApplication.init(RuntimeEnvironment.getApplication());
        MyApplication.location = fix;
        MyApplication.config.edit().putString("city", "杭州").putString("district", "西湖区")
                .putString("selectCity", "杭州").putString("selectCityId", "330100")
                .putString("user", "{\"studentId\":1,\"realName\":\"王小明\"}").commit();
    }

    @Test
    public void subjectEntries() throws Exception {
        setup();
        for (String subj : new String[] {"one", "four"}) {
        int[] ids = { R.id.sequential_exercise_layout, R.id.random_practice_layout, R.id.challenge_layout,
                R.id.fallible_question_layout, R.id.simulation_test_layout, R.id.test_record_layout,
                R.id.ranking_list_layout, R.id.exclusive_practice_layout, R.id.noanswer_layout, R.id.error_layout,
                R.id.collection_layout, R.id.answerskills_text, R.id.testgauge_text };
        QuestionMainActivity main = Robolectric.buildActivity(QuestionMainActivity.class).setup().get();
        for (int i = 0; i < 200 && main.findViewById(R.id.sequential_exercise_count) == null; i++) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle(); }
        if (subj.equals("four")) { main.findViewById(R.id.nav_title_img).performClick(); idle(); main.findViewById(R.id.subject_four_layout).performClick(); idle(); }
        for (int id : ids) {
            main.findViewById(id).performClick();
            idle();
            Intent next = shadowOf(main).getNextStartedActivity();
            String name = next.getComponent().getClassName();
            try {
                Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), next).setup().get();
                idle();
                System.out.println("REV OK " + subj + " " + main.getResources().getResourceEntryName(id) + " -> " + name + " finishing=" + a.isFinishing());
            } catch (Throwable t) {
                System.out.println("REV FAIL " + subj + " " + main.getResources().getResourceEntryName(id) + " -> " + name + " " + t);
                t.printStackTrace(System.out);
            }
        }
        }
        // subjects 2, 3, new driver
        QuestionMainActivity main = Robolectric.buildActivity(QuestionMainActivity.class).setup().get();
        idle();
        for (int row : new int[] { R.id.subject_two_layout, R.id.subject_three_layout }) {
            main.findViewById(R.id.nav_title_img).performClick(); idle(); main.findViewById(row).performClick(); idle(); idle();
            android.widget.GridView g = main.findViewById(R.id.subject_two_mygrid_view);
            g.performItemClick(null, 0, 0); idle();
            for (int id : new int[] { 0, R.id.answerskills_text, R.id.subject_two_download_layout }) {
                if (id != 0) { main.findViewById(id).performClick(); idle(); }
                Intent next = shadowOf(main).getNextStartedActivity();
                String name = next.getComponent().getClassName();
                try {
                    Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), next).setup().get(); idle();
                    System.out.println("REV OK s23 " + name);
                } catch (Throwable t) { System.out.println("REV FAIL s23 " + name + " " + t); t.printStackTrace(System.out); }
            }
        }
    }

    public void coachPushCodes() throws Exception {
        setup();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "http://app.example/page.html");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, in).setup().get();
        WebView view = web.findViewById(R.id.webView);
        WebViewClient client = (WebViewClient) shadowOf(view).getWebViewClient();
        String[] qs = { "pushCode=10001&studentClassId=101", "pushCode=10004", "pushCode=10011", "pushCode=10014&classId=1011&coachesId=c1",
                "pushCode=10024&latitude=30.27&longitude=120.12&schoolName=x&schoolAddress=y&coacheName=z" };
        for (String q : qs) {
            boolean ret = client.shouldOverrideUrlLoading(view, "http://app.example/go?" + q);
            Intent next = shadowOf(web).getNextStartedActivity();
            if (next == null) { System.out.println("REV FAIL " + q + " none started ret=" + ret); continue; }
            String name = next.getComponent().getClassName();
            try {
                Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), next).setup().get();
                idle(); idle();
                System.out.println("REV OK " + q + " -> " + name + " finishing=" + a.isFinishing());
                a.onBackPressed(); idle();
                Intent back = shadowOf(a).getNextStartedActivity();
                System.out.println("REV back " + q + " -> " + (back == null ? null : back.getComponent().getClassName()));
            } catch (Throwable t) {
                System.out.println("REV FAIL " + q + " -> " + name + " " + t);
                t.printStackTrace(System.out);
            }
        }
    }
}
