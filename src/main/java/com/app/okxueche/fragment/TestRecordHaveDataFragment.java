/*
 * Shows the mock exam record screen: the user's real name, a subject label, the best score with a
 * link to the ranking screen, and a list of past papers that each open their result screen. The
 * subject, score and adapter come from static fields set by newInterface, so every instance shares
 * the values from the last call, and that call must come before the view is created.
 */
package com.app.okxueche.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.activity.TestRankingActivity;
import com.app.okxueche.activity.TestResultActivity;
import com.app.okxueche.adapter.TestRecordListAdapter;
import com.app.okxueche.base.SupportBaseFragment;
import com.app.okxueche.entiy.TestPaper;
import com.app.okxueche.sqlite.QuestionDBManager;

/**
 * 模拟考试首页有数据
 *
 */
public class TestRecordHaveDataFragment extends SupportBaseFragment {

    private TextView testRecordTopText, userNameText, testRecordSubjectName;
    private ListView listView;
    private static QuestionDBManager dbManager;
    /**
     * Static, so these values outlive the fragment and are overwritten by each newInterface call.
     */
    private static int maxScore = 0;
    private static String subject = "1";
    private static TestRecordListAdapter listAdapter;

    /**
     * Stores its arguments in the static fields instead of in a bundle and returns a fresh, empty
     * fragment.
     */
    public static TestRecordHaveDataFragment newInterface(String mSubject,int mMaxScore, TestRecordListAdapter adapter) {
        maxScore = mMaxScore;
        subject = mSubject;
        listAdapter = adapter;
        return new TestRecordHaveDataFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.test_record_main, container, false);
        listView = view.findViewById(R.id.test_record_listview);
        testRecordTopText = view.findViewById(R.id.test_record_top_text);
        testRecordSubjectName = view.findViewById(R.id.test_record_subject_name);
        userNameText = view.findViewById(R.id.test_record_top_name);
        userNameText.setText(MyApplication.getRealName());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Each list item is cast to TestPaper, so the adapter must supply TestPaper items.
                TestPaper testPaper = (TestPaper) listView.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putString("subjectType",subject);
                bundle.putString("testId",testPaper.getTestId());
                baseActivity.pushView(TestResultActivity.class, bundle);
            }
        });
        // Only "1" is labelled subject one; any other value is labelled subject four.
        if(subject.equals("1")){
            testRecordSubjectName.setText("小车·科目一");
        }else{
            testRecordSubjectName.setText("小车·科目四");
        }
        // The score is put into HTML so it shows large and red inside the sentence, e.g. 92 for a
        // best score of 92.
        testRecordTopText.setText(Html.fromHtml("历史最好成绩&nbsp;<big><font color=\"#e73828\">" + maxScore + "</font></big>" + "&nbsp;分，查看排名"));
        testRecordTopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("subjectType",subject);
                baseActivity.pushView(TestRankingActivity.class, bundle);
            }
        });
        return view;
    }
}
