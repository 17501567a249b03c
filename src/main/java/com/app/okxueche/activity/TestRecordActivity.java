/*
 * Lists the locally stored exam records for one subject, showing either a list fragment or an
 * empty-state fragment in the frame layout. initView runs from onResume rather than onCreate, so
 * each time the screen returns the records are read from the database again and the fragment is
 * replaced.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.adapter.TestRecordListAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.entiy.TestPaper;
import com.app.okxueche.fragment.TestRecordHaveDataFragment;
import com.app.okxueche.fragment.TestRecordNoDataFragment;
import com.app.okxueche.sqlite.QuestionDBManager;
import com.app.okxueche.tag.ViewInject;

import java.util.List;

public class TestRecordActivity extends BaseActivity {
    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;
    private QuestionDBManager dbManager;
    private String subject;

    /**
     * Highest score among the loaded records, handed to the list fragment; it is reset to 0 before
     * each scan.
     */
    private int maxScore;
    private FragmentManager fm;
    private FragmentTransaction transaction;
    private TestRecordHaveDataFragment haveDataFragment;
    private TestRecordNoDataFragment noDataFragment;

    private TestRecordListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.message_list_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavTitle.setText("考试记录");
    }

    private void initView(){
        dbManager = new QuestionDBManager(mContext);
        subject = mIntent.getStringExtra("subjectType");
        fm = getSupportFragmentManager();

        adapter = new TestRecordListAdapter();
        List<TestPaper> list = getData();
        // A null or empty result takes the empty-state branch.
        if (list != null && list.size() >0) {
            maxScore = 0;
            // Example: scores 72, 90 and 85 leave maxScore at 90; because the scan starts at 0,
            // the result is never below 0.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getScore()>maxScore) {
                    maxScore = list.get(i).getScore();
                }
            }
            adapter.refreshUIByReplaceData(list);
            addHaveDataFragment();
        } else {
            addNoDataFragment();
        }
    }

    private List<TestPaper> getData(){
        return dbManager.queryTestPagerList(subject);
    }

    private void addHaveDataFragment() {
        transaction = fm.beginTransaction();
        haveDataFragment = TestRecordHaveDataFragment.newInterface(subject,maxScore,adapter);
        // replace rather than add, so each resume swaps the fragment instead of stacking a new
        // one.
        transaction.replace(R.id.frame_layout, haveDataFragment);
        transaction.commit();
    }

    private void addNoDataFragment(){
        transaction = fm.beginTransaction();
        noDataFragment = TestRecordNoDataFragment.newInterface(subject);
        transaction.replace(R.id.frame_layout, noDataFragment);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initView();
    }
}
