/*
 * Shows the entry screen for a mock driving test, labelled for subject one or, when the
 * subjectType extra is "4", subject four, and opens the question pager in one of two modes.
 * onCreate reads subjectType, sets the title and calls initView, which creates the
 * QuestionDBManager that onResume queries, so onResume relies on onCreate having run first. The
 * left button asks for confirmation in a dialog before starting with isWrite false, while the
 * right button starts at once with isWrite true. Each onResume reloads today's best score and
 * makes the ranking row clickable only when that score is positive.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.sqlite.QuestionDBManager;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.view.TTLDialog;

public class SimulationTestActivity extends BaseActivity {

    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;
    @ViewInject(R.id.simulation_test_name)
    private TextView mSimulationTestName;
    @ViewInject(R.id.simulation_left_button)
    private Button mSimulationLeftButton;
    @ViewInject(R.id.simulation_right_button)
    private Button mSimulationRightButton;

    @ViewInject(R.id.simulation_test_status_layout)
    private RelativeLayout mSimulationTestStatusLayout;
    @ViewInject(R.id.simulation_test_status_text)
    private TextView mSimulationTestStatusText;
    @ViewInject(R.id.simulation_test_status_arrow)
    private ImageView mSimulationTestStatusArrow;

    @ViewInject(R.id.questions_count)
    private TextView mQuestionsCount;
    @ViewInject(R.id.questions_time)
    private TextView mQuestionsTime;
    @ViewInject(R.id.questions_qualifiedstandar)
    private TextView mQuestionsQualifiedstandar;

    /**
     * Created in initView and queried in every onResume, together with subjectType, to fill the
     * daily status row.
     */
    private QuestionDBManager dbManager;

    @Override
    protected int getLayoutId() {
        return R.layout.simulation_test_layout;
    }

    /**
     * Raw intent extra, compared only against "4", so any other value falls back to the subject
     * one title, question count and notice text.
     */
    private String subjectType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subjectType = mIntent.getStringExtra("subjectType");
        String navTitle = "科目一";
        if (subjectType.equals("4")) {
            navTitle = "科目四";
        }
        mNavTitle.setText(navTitle + "模拟考试");
        initView();
    }

    private void initView() {
        dbManager = new QuestionDBManager(mContext);
        mSimulationTestName.setText(MyApplication.getRealName());

        // Question count for the header: 100 by default, 50 when subjectType is "4"; the 45-minute
        // limit and the 100-point scale with 90 to pass are shown unchanged for both subjects.
        String total = "100";
        if (subjectType.equals("4")) {
            total = "50";
        }

        mQuestionsCount.setText(Html.fromHtml("<font color=\"#ef8200\">" + total + "</font>题"));
        mQuestionsTime.setText(Html.fromHtml("<font color=\"#ef8200\">45</font>分钟"));
        mQuestionsQualifiedstandar.setText(Html.fromHtml("满分<font color=\"#ef8200\">100</font>分,<font color=\"#ef8200\">90</font>分及格"));

        mSimulationLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = "按交管部门通知，科目一考试系统全面更新。全真模拟考试下不能修改答案，每做一题，系统自动计算错误题数，及格标准为90题。";
                if (subjectType.equals("4")) {
                    msg = "按交管部门通知，科目四考试系统全面更新。全真模拟考试下不能修改答案，每做一题，系统自动计算错误题数，及格标准为45题。";
                }
                TTLDialog dialog = new TTLDialog();
                dialog.AlertDialogView(mContext, "温馨提示", msg, new TTLDialog.DialogChoiceBtnClickListener() {
                    @Override
                    public void onPositiveBtnClickListener() {

                        // Runs only from the dialog's positive button; the negative handler is
                        // empty, so cancelling starts nothing.
                        Bundle extras = new Bundle();
                        extras.putString("subjectType", subjectType);
                        extras.putBoolean("isWrite", false);
                        pushView(TestQuestionViewPagerActivity.class, extras);
                    }

                    @Override
                    public void onNegativeBtnClickListener() {

                    }
                });
                dialog.setNegativeBtnText("取消");
                dialog.setPositiveBtnText("确认");
                dialog.show();
            }
        });

        mSimulationRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the left button, this opens the same pager without a confirmation dialog
                // and with isWrite set to true.
                Bundle extras = new Bundle();
                extras.putString("subjectType", subjectType);
                extras.putBoolean("isWrite", true);
                pushView(TestQuestionViewPagerActivity.class, extras);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Current time in whole seconds as a decimal string, for example 123456789 ms becomes
        // "123456", passed as the reference time for the per-day score query.
        String createAt = (System.currentTimeMillis()) / 1000 + "";
        int maxScore = dbManager.queryMaxTestPagerByToday(subjectType, createAt);

        // A best score of zero or below is treated as no mock test taken today.
        if (maxScore <= 0) {
            mSimulationTestStatusText.setText("今天还未做过模拟考试，赶紧开始吧~");
            mSimulationTestStatusArrow.setVisibility(View.GONE);
            // Turning clickability off stops a listener attached on an earlier resume, when a
            // score was shown, from still opening the ranking screen.
            mSimulationTestStatusLayout.setClickable(false);
        }else {
            mSimulationTestStatusText.setText(Html.fromHtml("今日最好成绩<font color=\"#ef8200\">" + maxScore + "</font>分，查看排名"));
            mSimulationTestStatusArrow.setVisibility(View.VISIBLE);
            mSimulationTestStatusLayout.setClickable(true);
            // A new listener replaces the previous one on each resume and reads subjectType when
            // clicked.
            mSimulationTestStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到排名界面
                    Bundle extras = new Bundle();
                    extras.putString("subjectType", subjectType);
                    pushView(TestRankingActivity.class, extras);
                }
            });
        }

    }
}
