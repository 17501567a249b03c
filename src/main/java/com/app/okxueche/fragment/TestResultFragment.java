/*
 * Shows the result of one finished test paper: its score, time taken, the user's real name, a
 * subject icon and one of four rank titles, all read from the local question database by subject
 * and test id. newInterface stores the subject and test id as arguments, and onCreateView reads
 * them back, binds the views, wires the four action buttons and then fills in the values through
 * getData. Three buttons open other screens for the same subject. The share button hands the
 * result content layout to whatever ShareOnClickListener the host has set.
 */
package com.app.okxueche.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.activity.TestQuestionViewPagerActivity;
import com.app.okxueche.activity.TestRankingActivity;
import com.app.okxueche.base.SupportBaseFragment;
import com.app.okxueche.entiy.TestPaper;
import com.app.okxueche.sqlite.QuestionDBManager;

public class TestResultFragment extends SupportBaseFragment{

    /**
     * Created anew in each onCreateView; getData relies on it already being set when it runs.
     */
    private QuestionDBManager dbManager;
    private String subject;
    private String testId;

    private TextView testResultScore;
    private TextView testResultTime;
    private TextView testResultTitle;
    private ImageView testResultTitleIcon;
    private TextView testResultName;
    private TextView testResultTitleText;
    private ImageView testResultSubjectIcon;

    private TextView testResultCheckPapers;
    private TextView testResultOnlywrong;
    private TextView testResultRanking;
    private TextView testResultShare;

    private LinearLayout testResultContentLayout;

    /**
     * Set by the host and read only when share is tapped, so it may be set any time before that;
     * while it is null the tap does nothing.
     */
    private ShareOnClickListener shareOnClickListener;

    /**
     * Subject and test id go into the arguments, so a fragment the system recreates reads them
     * back in onCreateView.
     */
    public static TestResultFragment newInterface(Context context,String mSubject,String mTestId){
        TestResultFragment testResultFragment = new TestResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("subject", mSubject);
        bundle.putString("testId", mTestId);
        testResultFragment.setArguments(bundle);
        return testResultFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.test_result_main,container,false);
        // The arguments must come from newInterface, because a fragment made with the plain
        // constructor has none and getArguments() returns null here.
        subject = getArguments().getString("subject");
        testId = getArguments().getString("testId");
        dbManager = new QuestionDBManager(getActivity());

        testResultScore = (TextView) view.findViewById(R.id.test_result_score);
        testResultTime = (TextView) view.findViewById(R.id.test_result_time);
        testResultTitle = (TextView) view.findViewById(R.id.test_result_title);
        testResultTitleIcon = (ImageView) view.findViewById(R.id.test_result_title_icon);
        testResultName = (TextView) view.findViewById(R.id.test_result_name);
        testResultTitleText = (TextView) view.findViewById(R.id.test_result_main_title_text);
        testResultSubjectIcon = (ImageView) view.findViewById(R.id.test_result_subject_icon);

        testResultCheckPapers = (TextView) view.findViewById(R.id.test_result_check_papers);
        testResultOnlywrong = (TextView) view.findViewById(R.id.test_result_onlywrong);
        testResultRanking = (TextView) view.findViewById(R.id.test_result_ranking);
        testResultShare = (TextView) view.findViewById(R.id.test_result_share);

        testResultContentLayout = (LinearLayout) view.findViewById(R.id.test_result_content_layout);


        testResultName.setText(MyApplication.getRealName());

        // Only the subjects "1" and "4" change the icon; any other value keeps the image from the
        // layout.
        if (subject.equals("1")) {
            testResultSubjectIcon.setImageDrawable(getResources().getDrawable(R.drawable.test_result_subject_one));
        } else if (subject.equals("4")) {
            testResultSubjectIcon.setImageDrawable(getResources().getDrawable(R.drawable.test_result_subject_four));
        }

        testResultCheckPapers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("subjectType", subject);
                bundle.putBoolean("query", true);
                bundle.putString("testId", testId);
                baseActivity.pushView(TestQuestionViewPagerActivity.class, bundle);
            }
        });

        testResultOnlywrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putString("subjectType", subject);
                bundle.putBoolean("query", true);
                // The two review buttons send the same subject, query flag and test id, and this
                // extra onlyWrong=true is the only difference between them.
                bundle.putBoolean("onlyWrong",true);
                bundle.putString("testId", testId);
                baseActivity.pushView(TestQuestionViewPagerActivity.class,bundle);

            }
        });

        testResultRanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("subjectType", subject);
                // The ranking screen gets only the subject, not the test id, so it is not tied to
                // this paper.
                baseActivity.pushView(TestRankingActivity.class,bundle);
            }
        });

        testResultShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareOnClickListener != null) {
                // The listener receives the content layout, not the tapped button, so the share
                // handler works on the result card's view.
                shareOnClickListener.onClick(testResultContentLayout);
                }
            }
        });

        // Runs last because it writes into the views bound above.
        getData();

        return view;
    }

    public void setShareOnClickListener(ShareOnClickListener shareOnClickListener) {
        this.shareOnClickListener = shareOnClickListener;
    }

    /**
     * If no paper matches the subject and test id, every field keeps its layout default.
     */
    private void getData(){
        TestPaper testPaper = dbManager.queryTestPaper(subject,testId);
        if (testPaper != null) {
            // The score is followed by a small grey unit suffix, shrunk by three nested small
            // tags.
            testResultScore.setText(Html.fromHtml(testPaper.getScore() + "<small><small><small><font color=\"#717071\">分</font></small></small></small>"));
            // getTime() must hold two parts split by a colon. For example, "12:05" gives ["12",
            // "05"], and each part is shown followed by its own small grey unit suffix. A value
            // with no colon makes times[1] throw.
            String[] times = testPaper.getTime().split(":");
            testResultTime.setText(Html.fromHtml(times[0] + "<small><small><small><font color=\"#717071\">分</font></small></small></small>"
                    + times[1] + "<small><small><small><font color=\"#717071\">秒</font></small></small></small>"));

            // titleType picks one of four sets of title, tagline and icon; any value outside 1 to
            // 4 leaves the layout's defaults in place.
            if (testPaper.getTitleType() == 1) {
                testResultTitle.setText("马路杀手");
                testResultTitleText.setText("偷懒了吧？没认真学习了吧？被我发现了吧！");
                testResultTitleIcon.setImageDrawable(getResources().getDrawable(R.drawable.test_result_title_icon));
            } else if (testPaper.getTitleType() == 2) {
                testResultTitle.setText("驾考新秀");
                testResultTitleText.setText("哎哟不错哦！加把劲还能考更高哦！");
                testResultTitleIcon.setImageDrawable(getResources().getDrawable(R.drawable.test_result_title_two_icon));
            } else if (testPaper.getTitleType() == 3) {
                testResultTitle.setText("驾考达人");
                testResultTitleText.setText("棒棒哒！你就是下一代车神！");
                testResultTitleIcon.setImageDrawable(getResources().getDrawable(R.drawable.test_result_title_three_icon));
            } else if (testPaper.getTitleType() == 4) {
                testResultTitle.setText("驾考车神");
                testResultTitleText.setText("大神……不就是要膝盖吗？拿去！");
                testResultTitleIcon.setImageDrawable(getResources().getDrawable(R.drawable.test_result_title_four_icon));
            }
        }
    }


    /**
     * Lets the host decide what sharing does with the result view.
     */
    public interface ShareOnClickListener{
        void onClick(View view);
    }
}
