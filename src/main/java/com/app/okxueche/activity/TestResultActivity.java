/*
 * Shows the result of one stored exam, picked by subject and test id from the intent, inside a
 * TestResultFragment, and lets the user share it or delete the record. The fragment's share
 * callback adds a share panel fragment over a dimmed background, and tapping the background
 * removes the panel again. Deleting asks for confirmation, removes the record from the local
 * database and closes the screen.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.entiy.TestPaper;
import com.app.okxueche.fragment.QuestionShareFragment;
import com.app.okxueche.fragment.TestResultFragment;
import com.app.okxueche.sqlite.QuestionDBManager;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.view.TTLDialog;

public class TestResultActivity extends BaseActivity {
    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;
    @ViewInject(R.id.question_share_bg)
    private View mQuestionShareBg;
    @ViewInject(R.id.nav_text)
    private TextView mNavText;

    private FragmentManager fm;
    private FragmentTransaction transaction;
    private QuestionShareFragment mQuestionShareFragment;
    private TestResultFragment testResultFragment;
    private QuestionDBManager dbManager;

    /**
     * Both come from intent extras; subject is kept as text but must parse as a decimal integer
     * when deleting.
     */
    private String subject,testId;

    @Override
    protected int getLayoutId() {
        return R.layout.message_list_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavTitle.setText("考试结果");
        initView();
    }

    private void initView() {
        dbManager = new QuestionDBManager(mContext);
        subject = mIntent.getStringExtra("subjectType");
        testId = mIntent.getStringExtra("testId");

        fm = getSupportFragmentManager();
        // The result fragment is added once, from onCreate, into the frame layout.
        transaction = fm.beginTransaction();
        testResultFragment = TestResultFragment.newInterface(mContext, subject, testId);
        testResultFragment.setShareOnClickListener(new TestResultFragment.ShareOnClickListener() {
            @Override
            public void onClick(View view) {
                // The view passed by the result fragment is handed on to the share panel.
                addShareLayout(view);
            }
        });
        transaction.add(R.id.frame_layout,testResultFragment);
        transaction.commit();

        mQuestionShareBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The background reacts only while the share panel reports that it is shown.
                if (mQuestionShareFragment.isShow()) {
                    hideShareLayout();
                }
            }
        });
        mNavText.setText("删除记录");
        mNavText.setVisibility(View.VISIBLE);
        mNavText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTTLDialog();
            }
        });
    }

    private void showTTLDialog(){
        TTLDialog dialog = new TTLDialog();
        dialog.AlertDialogView(mContext,"温馨提示","是否删除该条考试记录？", new TTLDialog.DialogChoiceBtnClickListener() {
            @Override
            public void onPositiveBtnClickListener() {
                // The delete request is a TestPaper carrying only the test id and subject, which
                // deleteTestPaper receives to pick the record.
                TestPaper testPaper = new TestPaper();
                testPaper.setTestId(testId);
                testPaper.setSubject(Integer.valueOf(subject));
                dbManager.deleteTestPaper(testPaper);
                // Closes the screen after deleting, so the removed result is no longer shown.
                popView();
            }

            @Override
            public void onNegativeBtnClickListener() {

            }
        });
        dialog.setNegativeBtnText("取消");
        dialog.setPositiveBtnText("确认");
        dialog.show();
    }

    private void addShareLayout(View view) {
        // The background fades in while the panel slides in from the bottom through the custom
        // animations.
        mQuestionShareBg.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
        mQuestionShareBg.setVisibility(View.VISIBLE);
        transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_bottom_enter, R.anim.fragment_bottom_exit);
        // Each call builds a new panel instance; the field keeps the latest one, which
        // hideShareLayout removes.
        mQuestionShareFragment = QuestionShareFragment.newInterface(view);
        transaction.add(R.id.question_share_layout, mQuestionShareFragment);
        transaction.commit();
    }

    private void hideShareLayout() {
        // Does nothing unless a panel exists and reports itself shown.
        if (mQuestionShareFragment != null && mQuestionShareFragment.isShow()) {
            transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_bottom_enter, R.anim.fragment_bottom_exit);
            transaction.remove(mQuestionShareFragment);
            transaction.commit();
            mQuestionShareBg.setVisibility(View.GONE);
        }
    }
}
