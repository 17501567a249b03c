/*
 * Drives the question-bank screens end to end under Robolectric, with StubServer answering their
 * network calls. Each test opens QuestionMainActivity through openBank, or opens a screen directly
 * with an Intent from subject(). It then clicks views, taps list rows and answers pager pages, and
 * follows each started-activity intent into the next screen with next() and start(). It asserts on
 * shown text and on rows read back through QuestionDBManager. Every helper idles the main looper
 * after acting so that posted work runs before the next assertion. await and next also poll with
 * short sleeps for work that completes off the main thread, such as downloads and uploads.
 */
package com.app.okxueche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.app.okxueche.activity.AnswerskillsListActivity;
import com.app.okxueche.activity.BigIconActivity;
import com.app.okxueche.activity.ExamTipsActivity;
import com.app.okxueche.activity.ExclusivePracticeActivity;
import com.app.okxueche.activity.NewDriverEightActivity;
import com.app.okxueche.activity.ProhibitionSignActivity;
import com.app.okxueche.activity.QuestionMainActivity;
import com.app.okxueche.activity.QuestionsViewPageActivity;
import com.app.okxueche.activity.SimulationTestActivity;
import com.app.okxueche.activity.TestQuestionViewPagerActivity;
import com.app.okxueche.activity.TestRankingActivity;
import com.app.okxueche.activity.TestRecordActivity;
import com.app.okxueche.activity.TestResultActivity;
import com.app.okxueche.activity.TouchImageViewActivity;
import com.app.okxueche.activity.TrafficsignActivity;
import com.app.okxueche.activity.VideoDownloadActivity;
import com.app.okxueche.activity.VideoOperationMethodActivity;
import com.app.okxueche.activity.WebViewActivity;
import com.app.okxueche.adapter.QuestionFragmentPagerAdapter;
import com.app.okxueche.adapter.TestQuestionFragmentPagerAdapter;
import com.app.okxueche.entiy.Question;
import com.app.okxueche.entiy.TestPaper;
import com.app.okxueche.entiy.User;
import com.app.okxueche.fragment.SubjectOneFragment;
import com.app.okxueche.fragment.SubjectTwoFragment;
import com.app.okxueche.server.StubServer;
import com.app.okxueche.sqlite.QuestionDBManager;
import com.app.okxueche.view.TouchImageView;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The question-bank area's jobs, from QuestionMainActivity on, with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuestionJobsTest {
    @Before
    public void setUp() throws Exception {
        // StubServer.start() runs before every test so that the screens' requests get answers.
        // missingQuestionImageClosesOnATap calls it again only to read its origin, and reads that
        // origin from the value the call returns.
        StubServer.start();
    }

    /**
     * Checks the condition first, so a condition that already holds returns without idling.
     * Otherwise it sleeps 25 ms and idles the main looper, up to 400 rounds (about 10 s). The
     * final assertTrue turns a timeout into a test failure instead of a silent return.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * The cast assumes the id names a TextView in the activity's current hierarchy; any other view
     * type throws ClassCastException, and a missing id throws NullPointerException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idling after performClick lets handlers and transactions posted by the click finish, so
     * callers can assert on the result immediately.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Works on whichever dialog Robolectric saw last, so the step before must have shown a dialog
     * with dialog_ok_btn; an older dialog would be clicked otherwise.
     */
    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible. A null
     * intent is accepted, as openBank passes. The activity is built directly, so callers first
     * take the intent the previous screen started with next() and pass it in.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen that a started, followed by its class. */
    private static Intent next(Activity a, Class<?> cls) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call consumes one start
        // and calls must follow the order in which screens were started. It polls like await. If
        // nothing starts within about 10 s, intent stays null and the assertEquals line throws
        // NullPointerException instead of a plain assertion failure.
        Intent intent = shadowOf(a).getNextStartedActivity();
        for (int i = 0; i < 400 && intent == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Intent subject(Class<?> cls, String subject) {
        // The component is set by explicit package and class name, and subjectType is always a
        // String such as "1" or "4", never an int.
        return new Intent().setClassName("com.app.okxueche", cls.getName()).putExtra("subjectType", subject);
    }

    /** Rows of the first list or grid under id, once there are n. */
    private static AbsListView list(Activity a, int id, int n) throws Exception {
        // A one-element array carries the view out of the lambda, which may capture only
        // effectively final locals. The search repeats on every poll because the list may only be
        // added once a fragment attaches. It needs the count to equal n exactly, so a list that
        // grows past n times out.
        final AbsListView[] found = new AbsListView[1];
        await(() -> (found[0] = find(a.findViewById(id))) != null && found[0].getAdapter().getCount() == n);
        return found[0];
    }

    /**
     * Depth-first and pre-order: v itself is tested first, then each child in index order, and the
     * first AbsListView met wins. A null v returns null because instanceof is false for null.
     */
    private static AbsListView find(View v) {
        if (v instanceof AbsListView)
            return (AbsListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AbsListView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    private static void tapRow(AbsListView list, int position) {
        // Position doubles as the row id and the clicked view is null, so this works only where
        // the item listener uses position or id rather than the view.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the question bank; the first visit downloads and stores it. */
    private static QuestionMainActivity openBank() throws Exception {
        final QuestionMainActivity a = start(QuestionMainActivity.class, null);
        // The appearance of sequential_exercise_count is taken as the sign that the bank is ready;
        // firstVisitDownloadsTheBankAndSwitchesSubjects then checks that hasQuestionData() holds.
        await(() -> a.findViewById(R.id.sequential_exercise_count) != null);
        return a;
    }

    private static void pickSubject(QuestionMainActivity a, int row) {
        // The first click opens the subject menu. The row id must be reachable through the
        // activity once that click has been processed.
        click(a, R.id.nav_title_img);
        click(a, row);
    }

    /** Answers the pager's current page, rightly or not, waits for the pager to move on after a right one; the option tapped. */
    private static View answer(Activity a, boolean right) throws Exception {
        final ViewPager pager = (ViewPager) a.findViewById(R.id.question_viewpager);
        final int page = pager.getCurrentItem();
        // Both adapters expose getQuestionAtPosition and getFragment, but they share no type here,
        // so the question and the page's root view are read through whichever adapter the pager
        // holds.
        Object adapter = pager.getAdapter();
        Question q;
        View view;
        if (adapter instanceof QuestionFragmentPagerAdapter) {
            q = ((QuestionFragmentPagerAdapter) adapter).getQuestionAtPosition(page);
            view = ((QuestionFragmentPagerAdapter) adapter).getFragment(page).getView();
        } else {
            q = ((TestQuestionFragmentPagerAdapter) adapter).getQuestionAtPosition(page);
            view = ((TestQuestionFragmentPagerAdapter) adapter).getFragment(page).getView();
        }
        String r = q.getAnswer_right();
        // Maps the stored answer to an option row: "对" gives 0, "错" gives 1, and a letter gives
        // its offset from 'A', so "C" gives 2.
        int row = r.equals("对") ? 0 : r.equals("错") ? 1 : r.charAt(0) - 'A';
        ViewGroup rows = (ViewGroup) view.findViewById(R.id.question_select_answer);
        // The wrong pick is (row + 1) % 2, always row 0 or 1: right row 0 gives 1, row 1 gives 0,
        // and row 2 gives 1.
        View option = rows.getChildAt(right ? row : (row + 1) % 2);
        option.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A right answer before the last page is expected to move the pager on by itself, so the
        // helper waits for page + 1. After a wrong answer, or on the last page, it moves the pager
        // by hand. On the last page page + 1 is past the end, and ViewPager keeps the index within
        // range.
        if (right && page < pager.getAdapter().getCount() - 1)
            await(() -> pager.getCurrentItem() == page + 1);
        else
            pager.setCurrentItem(page + 1);
        return option;
    }

    private static void login() throws Exception {
        // constructUser is fed a successful response for studentId 1, whose realName the ranking
        // test later expects to see. commit() writes selectCity synchronously, so the next screen
        // already reads it.
        User.constructUser(new JSONObject("{\"ret\":\"ok\",\"data\":{\"studentId\":1,\"realName\":\"王小明\"}}"));
        MyApplication.config.edit().putString("selectCity", "杭州").commit();
    }

    /** Takes the mock exam of subject from its entry screen, answering the first `right` questions rightly and the rest wrongly. */
    private static TestQuestionViewPagerActivity exam(String subject, int right) throws Exception {
        // Opens the subject's mock-exam entry screen, presses its left button and confirms the
        // dialog. It then starts the exam screen from the intent the entry screen launched,
        // answers every page the pager adapter counts, submits with send_test_question and
        // confirms. For example, exam("1", 5) answers pages 0 to 4 rightly and the rest wrongly.
        SimulationTestActivity entry = start(SimulationTestActivity.class, subject(SimulationTestActivity.class, subject));
        click(entry, R.id.simulation_left_button);
        confirmDialog();
        TestQuestionViewPagerActivity a = start(TestQuestionViewPagerActivity.class, next(entry, TestQuestionViewPagerActivity.class));
        int n = ((ViewPager) a.findViewById(R.id.question_viewpager)).getAdapter().getCount();
        for (int i = 0; i < n; i++)
            answer(a, i < right);
        click(a, R.id.send_test_question);
        confirmDialog(); // the paper counts 100 (50) questions, so some are left unanswered
        return a;
    }

    @Test
    public void firstVisitDownloadsTheBankAndSwitchesSubjects() throws Exception {
        // The bank served by StubServer holds six subject-one questions. Both the database query
        // and the sequential-practice counter must agree on that number before the subject switch
        // to subject four, which has four.
        QuestionMainActivity a = openBank();
        assertTrue(MyApplication.hasQuestionData());
        assertEquals(6, new QuestionDBManager(a).queryQuestions("1").size());
        assertEquals("6题", text(a, R.id.sequential_exercise_count));
        pickSubject(a, R.id.subject_four_layout);
        assertEquals("科目四", text(a, R.id.nav_title_class));
        assertEquals("4题", text(a, R.id.sequential_exercise_count));
    }

    @Test
    public void eachSubjectMenuKeepsItsSubject() throws Exception {
        QuestionMainActivity a = openBank();
        // A second fragment is created after the first but never attached. The assertion then
        // shows that creating it leaves the attached fragment's subject unchanged.
        SubjectTwoFragment two = SubjectTwoFragment.newInterface(1);
        SubjectTwoFragment.newInterface(2); // a later subject three page
        // commitNow applies the replace synchronously, so the rule text can be read on the next
        // line.
        a.getFragmentManager().beginTransaction().replace(R.id.questions_framelayout, two).commitNow();
        assertEquals("科二考规", text(a, R.id.testgauge_text));
        // as the system recreates a subject four menu: from its class and arguments
        a.getFragmentManager().beginTransaction().replace(R.id.questions_framelayout, android.app.Fragment.instantiate(a,
                SubjectOneFragment.class.getName(), new SubjectOneFragment(4).getArguments())).commitNow();
        // Fragment.instantiate rebuilds the menu from its class and saved arguments only, so
        // subject four must come from the arguments rather than the constructor's state.
        assertEquals("科四考规", text(a, R.id.testgauge_text));
        assertEquals("4题", text(a, R.id.sequential_exercise_count));
    }

    @Test
    public void practiceRecordsAnswersAndWrongPracticeShowsTheWrongOne() throws Exception {
        openBank();
        QuestionsViewPageActivity a = start(QuestionsViewPageActivity.class, subject(QuestionsViewPageActivity.class, "1"));
        assertEquals("1/6", text(a, R.id.question_count));
        // Answering the first question rightly must both colour the chosen option's text
        // 0xff5db430 (as an ARGB int) and advance the pager, shown as "2/6".
        View option = answer(a, true);
        assertEquals(0xff5db430, ((TextView) option.findViewById(R.id.question_answer_content)).getCurrentTextColor());
        assertEquals("2/6", text(a, R.id.question_count));
        answer(a, false);
        // The wrong answer left the pager on its third page, so this collects that question, and
        // the answer sheet then counts one right answer and one wrong one.
        click(a, R.id.collection_question);
        assertEquals("已收藏", text(a, R.id.collection_question));
        click(a, R.id.question_count);
        assertEquals("对 1", text(a, R.id.correct_count_text));
        assertEquals("错 1", text(a, R.id.wrong_count_text));

        // With examType 8 the screen lists only the question answered wrongly above. With examType
        // 9 it also lists one question, matching the single collection made above.
        QuestionsViewPageActivity wrong = start(QuestionsViewPageActivity.class,
                subject(QuestionsViewPageActivity.class, "1").putExtra("examType", 8));
        assertEquals("1/1", text(wrong, R.id.question_count));
        click(wrong, R.id.question_count);
        assertEquals("错 1", text(wrong, R.id.wrong_count_text));
        assertEquals("1/1", text(start(QuestionsViewPageActivity.class,
                subject(QuestionsViewPageActivity.class, "1").putExtra("examType", 9)), R.id.question_count));
    }

    @Test
    public void recreatedAnswerSheetCountsItsOwnSubject() throws Exception {
        openBank();
        // Subject four records one wrong answer and opens its sheet. A subject-one sheet is then
        // opened on another screen. After recreate, the subject-four screen must still count its
        // own wrong answer rather than take state from the screen opened last.
        ActivityController<QuestionsViewPageActivity> four = Robolectric
                .buildActivity(QuestionsViewPageActivity.class, subject(QuestionsViewPageActivity.class, "4")).setup();
        answer(four.get(), false);
        click(four.get(), R.id.question_count);
        click(start(QuestionsViewPageActivity.class, subject(QuestionsViewPageActivity.class, "1")), R.id.question_count);
        four.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("错 1", text(four.get(), R.id.wrong_count_text));
    }

    @Test
    public void answerskillsListsTheSignGroups() throws Exception {
        QuestionMainActivity main = openBank();
        // On the default subject, answerskills_text leads to AnswerskillsListActivity. Its list
        // under frame_layout has three rows, and row 1 opens the traffic-sign screen with the
        // title extra "交通标志".
        click(main, R.id.answerskills_text);
        AnswerskillsListActivity a = start(AnswerskillsListActivity.class, next(main, AnswerskillsListActivity.class));
        tapRow(list(a, R.id.frame_layout, 3), 1);
        assertEquals("交通标志", next(a, TrafficsignActivity.class).getStringExtra("title"));
    }

    @Test
    public void exclusivePracticeAndSignsLeadToTheBigIcon() throws Exception {
        openBank();
        ExclusivePracticeActivity a = start(ExclusivePracticeActivity.class, subject(ExclusivePracticeActivity.class, "1"));
        // Grid entry 1 starts a practice of three questions. The same entry screen `a` is then
        // reused, since its queue of started intents is still read after the practice screen was
        // built.
        tapRow(list(a, R.id.exclusive_practice_grid, 2), 1);
        QuestionsViewPageActivity practice = start(QuestionsViewPageActivity.class, next(a, QuestionsViewPageActivity.class));
        assertEquals("1/3", text(practice, R.id.question_count));

        tapRow(list(a, R.id.exclusive_practice_listview, 2), 0);
        TrafficsignActivity signs = start(TrafficsignActivity.class, next(a, TrafficsignActivity.class));
        tapRow(list(signs, R.id.frame_layout, 2), 0);
        ProhibitionSignActivity grid = start(ProhibitionSignActivity.class, next(signs, ProhibitionSignActivity.class));
        // Tapping item 1 of three must open the big-icon pager at index 1, and the title shows
        // position + 1 over the count, so "(2/3)".
        tapRow(list(grid, R.id.frame_layout, 3), 1);
        BigIconActivity big = start(BigIconActivity.class, next(grid, BigIconActivity.class));
        assertEquals("禁令标志(2/3)", text(big, R.id.nav_title));
        assertEquals(1, ((ViewPager) big.findViewById(R.id.question_viewpager)).getCurrentItem());
    }

    @Test
    public void mockExamScoresSavesUploadsAndRanks() throws Exception {
        openBank();
        login();
        // A logged-in user answering five subject-one questions rightly scores "5分", one point per
        // right answer, and gets the title "马路杀手".
        TestQuestionViewPagerActivity exam = exam("1", 5);
        Intent result = next(exam, TestResultActivity.class); // only once the score was uploaded
        // The exam screen finishes itself once it has started the result screen.
        assertTrue(exam.isFinishing());
        TestResultActivity r = start(TestResultActivity.class, result);
        assertEquals("5分", text(r, R.id.test_result_score));
        assertEquals("马路杀手", text(r, R.id.test_result_title));

        TestRecordActivity records = start(TestRecordActivity.class, subject(TestRecordActivity.class, "1"));
        // The record list and ranking are reloaded from the saved paper, so each holds exactly one
        // row for this exam, with the login's name and score.
        assertEquals(1, list(records, R.id.test_record_listview, 1).getCount());
        assertTrue(text(records, R.id.test_record_top_text).contains("5"));

        TestRankingActivity ranking = start(TestRankingActivity.class, subject(TestRankingActivity.class, "1"));
        list(ranking, R.id.test_ranking_listview, 1);
        assertEquals("王小明", text(ranking, R.id.test_ranking_name));
        assertEquals("5分", text(ranking, R.id.test_ranking_score));
        assertTrue(text(ranking, R.id.test_ranking_num).contains("1"));
    }

    @Test
    public void anEarlierResultStillReviewsItsOwnPaper() throws Exception {
        // No bank screen is opened in this test, so MyApplication is initialised directly before
        // QuestionDBManager is used.
        MyApplication.init(RuntimeEnvironment.getApplication());
        for (String id : new String[] { "1700000001", "1700000002" }) {
            TestPaper p = new TestPaper();
            p.setTestId(id);
            p.setTime("30:5");
            p.setSubject(1);
            new QuestionDBManager(RuntimeEnvironment.getApplication()).addTestPaper(p);
        }
        TestResultActivity first = start(TestResultActivity.class, subject(TestResultActivity.class, "1").putExtra("testId", "1700000001"));
        start(TestResultActivity.class, subject(TestResultActivity.class, "1").putExtra("testId", "1700000002")); // ranking, exam again
        // Opening a second result screen must not change which paper the first one reviews: the
        // review intent carries subject "1" and the first paper's testId.
        click(first, R.id.test_result_check_papers);
        Intent review = next(first, TestQuestionViewPagerActivity.class);
        assertEquals("1", review.getStringExtra("subjectType"));
        assertEquals("1700000001", review.getStringExtra("testId"));
    }

    @Test
    public void lessonVideoDownloadsToDiskAndShowsItsSize() throws Exception {
        QuestionMainActivity main = openBank();
        pickSubject(main, R.id.subject_two_layout);
        // Subject two's lesson grid has three videos. The replaceAll strips the scheme and host so
        // the check does not depend on the server's address or port.
        tapRow(list(main, R.id.subject_two_mygrid_view, 3), 0);
        assertEquals("/media/video_1.mp4",
                next(main, VideoOperationMethodActivity.class).getStringExtra("videoUrl").replaceAll("^http://[^/]+", ""));

        // onlyWifiDownload is committed as false before the download screen opens, so the download
        // starts under Robolectric's network state.
        MyApplication.config.edit().putBoolean("onlyWifiDownload", false).commit();
        click(main, R.id.subject_two_download_layout);
        final VideoDownloadActivity a = start(VideoDownloadActivity.class, next(main, VideoDownloadActivity.class));
        final View row = ((ViewGroup) a.findViewById(R.id.download_list_layout)).getChildAt(0);
        row.findViewById(R.id.download_item_layout).performClick();
        final File file = new File(Environment.getExternalStorageDirectory(), "okxueche/video_1.mp4");
        // The status text is polled because the download writes the file outside the main thread.
        await(() -> "已下载".equals(((TextView) row.findViewById(R.id.download_status)).getText().toString()));
        // 262144 bytes is 0.25 MiB, and the size label shows it with one decimal as "0.2M".
        assertEquals(262144, file.length());
        assertEquals("0.2M", ((TextView) row.findViewById(R.id.download_size)).getText().toString());
    }

    @Test
    public void examTipsAndNewDriverGuideOpenTheirPages() throws Exception {
        QuestionMainActivity main = openBank();
        pickSubject(main, R.id.subject_two_layout);
        // With subject two selected, the same answerskills_text id opens ExamTipsActivity instead
        // of the answer-skills list. Which screen it opens therefore depends on the chosen
        // subject.
        click(main, R.id.answerskills_text);
        ExamTipsActivity tips = start(ExamTipsActivity.class, next(main, ExamTipsActivity.class));
        tapRow(list(tips, R.id.exam_tips_list, 2), 0);
        assertTrue(next(tips, WebViewActivity.class).getStringExtra("url").endsWith("/jiaxiao/page/tip.html?id=21"));

        // Subject five's guide entries open web pages directly, except the eighth. That one lists
        // nine pages, and row 0 loads NewDriver_8_1.html.
        pickSubject(main, R.id.subject_five_layout);
        click(main, R.id.newdriver_one_text);
        assertTrue(next(main, WebViewActivity.class).getStringExtra("url").endsWith("NewDriver_1.html"));
        click(main, R.id.newdriver_eight_text);
        NewDriverEightActivity eight = start(NewDriverEightActivity.class, next(main, NewDriverEightActivity.class));
        tapRow(list(eight, R.id.frame_layout, 9), 0);
        assertTrue(next(eight, WebViewActivity.class).getStringExtra("url").endsWith("NewDriver_8_1.html"));
    }

    @Test
    public void questionImageOpensZoomedAndClosesOnATap() throws Exception {
        openBank();
        QuestionsViewPageActivity practice = start(QuestionsViewPageActivity.class, subject(QuestionsViewPageActivity.class, "1"));
        ViewPager pager = (ViewPager) practice.findViewById(R.id.question_viewpager);
        pager.setCurrentItem(3); // question 1004, the one with a picture
        shadowOf(Looper.getMainLooper()).idle();
        final View picture = ((QuestionFragmentPagerAdapter) pager.getAdapter()).getFragment(3).getView()
                .findViewById(R.id.question_item_img);
        // The click listener is set only after the picture loads, so performClick before that
        // would do nothing.
        await(() -> picture.hasOnClickListeners()); // once loaded
        picture.performClick();
        final TouchImageViewActivity a = start(TouchImageViewActivity.class, next(practice, TouchImageViewActivity.class));
        final TouchImageView image = (TouchImageView) a.findViewById(R.id.touch_imageview);
        await(() -> image.getDrawable() != null);
        // tap sends a real down/up pair rather than performClick, so the image view's own touch
        // handling decides that it was a tap and closes the screen.
        tap(image);
        assertTrue(a.isFinishing());
    }

    @Test
    public void missingQuestionImageClosesOnATap() throws Exception {
        // The image URL points at a path StubServer does not serve, so loading fails.
        TouchImageViewActivity a = start(TouchImageViewActivity.class,
                new Intent().putExtra("imgUrl", StubServer.start().origin + "/missing.png"));
        // Waits until the latest dialog this screen showed is no longer showing. getLatestDialog
        // is null if none was shown, which would fail the poll.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        tap(a.findViewById(R.id.touch_imageview));
        assertTrue(a.isFinishing());
    }

    private static void tap(View image) {
        long now = android.os.SystemClock.uptimeMillis();
        // Both events sit at (10, 10), 50 ms apart in event time, so they form a short tap rather
        // than a drag or a long press.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // idleFor advances the main looper's clock by one second, so callbacks the view posts with
        // a delay after the touch also run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void rankingListsEveryoneNationwideAndAsksAVisitorToLogIn() throws Exception {
        MyApplication.init(RuntimeEnvironment.getApplication()); // as earlier screens did
        TestRankingActivity a = start(TestRankingActivity.class, subject(TestRankingActivity.class, "1"));
        // The two clicks switch the ranking to its nationwide list, which needs no login. The
        // user-rank area meanwhile shows the login prompt, whose button opens RegistActivity.
        click(a, R.id.test_ranking_top_total);
        click(a, R.id.title_right_button);
        final AbsListView rows = (AbsListView) a.findViewById(R.id.test_ranking_listview);
        await(() -> rows.getAdapter().getCount() >= 2); // the seeded scores (and any uploaded), best first
        // Stripping every non-digit reduces the first row's score label to its number, so "96分"
        // becomes "96".
        assertEquals("96", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.test_ranking_list_first_score)).getText().toString().replaceAll("\\D", ""));
        assertEquals("登录后可查看您的排名", text(a, R.id.no_data_text));
        click(a, R.id.no_data_button);
        next(a, com.app.okxueche.activity.RegistActivity.class);
    }

    @Test
    public void subjectThreeAfterSubjectTwoShowsItsVideos() throws Exception {
        QuestionMainActivity main = openBank();
        pickSubject(main, R.id.subject_two_layout);
        // list waits for exact counts, so the grid must be replaced when subject three is picked:
        // three rows become two, not five.
        list(main, R.id.subject_two_mygrid_view, 3);
        pickSubject(main, R.id.subject_three_layout);
        list(main, R.id.subject_two_mygrid_view, 2);
        assertEquals("共2个视频", text(main, R.id.subject_two_download_count));
    }

    @Test
    public void afterAClearTheSheetListsThePagesInTheirOrder() throws Exception {
        openBank();
        QuestionsViewPageActivity a = start(QuestionsViewPageActivity.class,
                subject(QuestionsViewPageActivity.class, "1").putExtra("examType", 2));
        // examType 2 practice. After one right answer the pager is moved to the last page, that
        // question is collected, and the sheet is cleared and confirmed.
        answer(a, true);
        ((ViewPager) a.findViewById(R.id.question_viewpager)).setCurrentItem(5);
        click(a, R.id.collection_question);
        click(a, R.id.question_count);
        click(a, R.id.clear_button);
        confirmDialog();
        // Clearing also removes the collection, so the button goes back to "收 藏".
        assertEquals("收 藏", text(a, R.id.collection_question));
        click(a, R.id.question_count);
        AbsListView sheet = list(a, R.id.random_select_num_list, 6);
        QuestionFragmentPagerAdapter pages = (QuestionFragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.question_viewpager)).getAdapter();
        String rows = "", order = "";
        // Concatenated question ids compare the sheet's row order against the pager's page order
        // in one assertion.
        for (int i = 0; i < 6; i++) {
            rows += ((Question) sheet.getItemAtPosition(i)).getQuestionId();
            order += pages.getQuestionAtPosition(i).getQuestionId();
        }
        assertEquals(order, rows);
        // Row 0 was answered before the clear and must now be drawn in 0xff888889.
        assertEquals(0xff888889, ((TextView) sheet.getAdapter().getView(0, null, sheet).findViewById(R.id.num_text)).getCurrentTextColor());
        // Tapping sheet row 5 jumps to the last page, shown as "6/6".
        tapRow(sheet, 5);
        assertEquals("6/6", text(a, R.id.question_count));
    }

    @Test
    public void collectedQuestionAnsweredAgainKeepsOneAnswer() throws Exception {
        openBank();
        QuestionsViewPageActivity a = start(QuestionsViewPageActivity.class, subject(QuestionsViewPageActivity.class, "1"));
        click(a, R.id.collection_question);
        // The same question is answered wrongly in practice and then rightly in the collected list
        // (examType 9). The database must keep one answer record for it, with none left under "0".
        answer(a, false);
        QuestionsViewPageActivity collected = start(QuestionsViewPageActivity.class,
                subject(QuestionsViewPageActivity.class, "1").putExtra("examType", 9));
        answer(collected, true);
        QuestionDBManager db = new QuestionDBManager(collected);
        assertEquals(1, db.queryQuestionedCount("1"));
        assertEquals(0, db.queryQuestionedCount("1", "0"));
    }

    @Test
    public void collectedFirstQuestionShowsCollected() throws Exception {
        QuestionDBManager db = new QuestionDBManager(openBank());
        // Every subject-one question is collected straight in the database, so whichever question
        // each screen shows first is collected.
        for (Question q : db.queryQuestions("1"))
            db.addCollectionQuestion(q);
        assertEquals("已收藏", text(start(QuestionsViewPageActivity.class,
                subject(QuestionsViewPageActivity.class, "1")), R.id.collection_question));
        // The exam screen uses its own button id, test_collection_question, and must show the same
        // state.
        assertEquals("已收藏", text(start(TestQuestionViewPagerActivity.class,
                subject(TestQuestionViewPagerActivity.class, "1")), R.id.test_collection_question));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void subjectFourScoresTwoPerRightAnswerAndGradesTheTitle() throws Exception {
        openBank();
        // A visitor answering three subject-four questions rightly scores 6, two points per right
        // answer, and the single saved paper gets titleType 1.
        TestQuestionViewPagerActivity exam = exam("4", 3);
        next(exam, TestResultActivity.class); // a visitor goes to the result at once
        List<TestPaper> papers = new QuestionDBManager(exam).queryTestPagerList("4");
        assertEquals(1, papers.size());
        assertEquals(6, papers.get(0).getScore());
        assertEquals(1, papers.get(0).getTitleType());
    }

    @Test
    public void examClockRunsPastOneMinuteDownToZero() throws Exception {
        openBank();
        TestQuestionViewPagerActivity a = start(TestQuestionViewPagerActivity.class,
                subject(TestQuestionViewPagerActivity.class, "1"));
        for (String field : new String[] { "minute", "second" }) { // skip to 01:01 of the 45 minutes
            // Sets the screen's private int fields minute and second to 1 each, so the clock reads
            // 01:01. getDeclaredField throws NoSuchFieldException if these names change.
            java.lang.reflect.Field f = TestQuestionViewPagerActivity.class.getDeclaredField(field);
            f.setAccessible(true);
            f.setInt(a, 1);
        }
        // Two seconds take 01:01 to 00:59. Seventy more would go below zero, so "00:00" shows that
        // the clock stops at zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:59", text(a, R.id.test_question_time));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertEquals("00:00", text(a, R.id.test_question_time));
    }

    @Test
    public void examClockStopsWhenTheExamScreenCloses() throws Exception {
        openBank();
        ActivityController<TestQuestionViewPagerActivity> exam = Robolectric
                .buildActivity(TestQuestionViewPagerActivity.class, subject(TestQuestionViewPagerActivity.class, "1")).setup();
        // Once the screen is destroyed, three seconds of looper time must leave the shown time
        // unchanged.
        exam.pause().stop().destroy();
        String shown = text(exam.get(), R.id.test_question_time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, text(exam.get(), R.id.test_question_time));
    }

    @Test
    public void eachTheorySubjectKeepsItsOwnPracticePosition() throws Exception {
        openBank();
        Intent four = subject(QuestionsViewPageActivity.class, "4");
        ((ViewPager) start(QuestionsViewPageActivity.class, four).findViewById(R.id.question_viewpager)).setCurrentItem(2);
        QuestionsViewPageActivity one = start(QuestionsViewPageActivity.class, subject(QuestionsViewPageActivity.class, "1"));
        assertEquals(0, ((ViewPager) one.findViewById(R.id.question_viewpager)).getCurrentItem());
        assertEquals("3/4", text(start(QuestionsViewPageActivity.class, four), R.id.question_count));
    }

    @Test
    public void recordsTitleEachGradeAndDropADeletedBest() throws Exception {
        QuestionDBManager db = new QuestionDBManager(openBank());
        for (int grade = 1; grade <= 4; grade++) {
            TestPaper p = new TestPaper();
            p.setTestId("170000000" + grade);
            p.setCreateTime("170000000" + grade);
            // Papers 1 to 4 score 91, 94, 97 and 100 (88 + 3 × grade) with titleType 1 to 4, so
            // the best is 100 and the next best 97.
            p.setScore(88 + grade * 3);
            p.setTime("30:5");
            p.setTitleType(grade);
            p.setSubject(1);
            db.addTestPaper(p);
        }
        ActivityController<TestRecordActivity> records = Robolectric
                .buildActivity(TestRecordActivity.class, subject(TestRecordActivity.class, "1")).setup();
        AbsListView rows = list(records.get(), R.id.test_record_listview, 4);
        String titles = "";
        for (int i = 0; i < 4; i++)
            titles += ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.test_record_item_title)).getText();
        // The rows show their titles in titleType order 1 to 4.
        assertEquals("马路杀手驾考新秀驾考达人驾考车神", titles);
        assertTrue(text(records.get(), R.id.test_record_top_text).contains("100"));

        TestResultActivity best = start(TestResultActivity.class,
                subject(TestResultActivity.class, "1").putExtra("testId", "1700000004"));
        // Deleting the best paper from its result screen and confirming finishes that screen.
        click(best, R.id.nav_text);
        confirmDialog();
        assertTrue(best.isFinishing());
        // pause then resume makes the records screen reload, so its top score falls from 100 to
        // 97.
        records.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(records.get(), R.id.test_record_top_text).contains("97"));
        assertFalse(text(records.get(), R.id.test_record_top_text).contains("100"));
    }
}
