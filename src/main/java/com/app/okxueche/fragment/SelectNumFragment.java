/*
 * Builds an answer sheet for one subject. newInterface loads and numbers the questions, attaches
 * their stored results and hands them to a StickyGridAdapter, storing the two listeners on the new
 * instance. onCreateView attaches that adapter and fills the right, wrong and unanswered counts
 * from database totals. onHiddenChanged rebuilds the list and the counts each time the sheet
 * becomes visible again. Taps on a cell or on the clear button go to the listeners, and isShow
 * follows resume, pause and hide events.
 */
package com.app.okxueche.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.adapter.StickyGridAdapter;
import com.app.okxueche.base.SupportBaseFragment;
import com.app.okxueche.entiy.Question;
import com.app.okxueche.sqlite.QuestionDBManager;
import com.app.okxueche.util.AppUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.List;
import java.util.Map;

/**
 * Answer sheet over every question of a subject, loaded from the database into a sticky-header
 * grid. Each instance keeps the state that newInterface gave it; the subject is in its arguments.
 */
public class SelectNumFragment extends SupportBaseFragment {
    /**
     * Set by newInterface on the new instance; onCreate builds one only when it is still null.
     */
    private StickyGridAdapter stickyGridAdapter;
    private QuestionDBManager dbManager;
    /**
     * Stored in the arguments as well as in this field, so onCreate can restore it from there.
     */
    private String subjectType;
    private SelectNumClickListener mSelectNumClickListener;
    private ClearClickListener mClearClickListener;
    private TextView correctCountText;
    private TextView wrongCountText;
    private TextView totalCountText;
    private Button clearButton;
    private StickyGridHeadersGridView gridView;

    private boolean isShow = false;

    public SelectNumFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet that the system recreates has only its arguments, so its grid is loaded again.
        subjectType = getArguments().getString("subjectType");
        dbManager = new QuestionDBManager(MyApplication.mContext);
        // A sheet made by newInterface already has its adapter, so this reload is skipped.
        // Otherwise the adapter is taken from a temporary instance that newInterface builds with
        // null listeners.
        if (stickyGridAdapter == null)
            stickyGridAdapter = newInterface(subjectType, 1, null, null).stickyGridAdapter;
    }

    /**
     * Must run before onCreateView, which reads the adapter and listeners set here.
     * Every question of the subject is loaded, with one extra stored-result query per question.
     */
    public static SelectNumFragment newInterface(String subject,int examType,SelectNumClickListener numClickListener, ClearClickListener clearListener) {
        SelectNumFragment selectNumFragment = new SelectNumFragment();
        Bundle bundle = new Bundle();
        bundle.putString("subjectType", subject);
        selectNumFragment.setArguments(bundle);
        selectNumFragment.mSelectNumClickListener = numClickListener;
        selectNumFragment.mClearClickListener = clearListener;
        QuestionDBManager dbManager = new QuestionDBManager(MyApplication.mContext);
        List<Question> questionList = dbManager.queryQuestions(subject);
        // Numbers follow the database order starting at 1. A non-empty stored-result map sets
        // isRight; otherwise the question keeps its loaded value.
        for(int i=0;i<questionList.size();i++){
            Question question = questionList.get(i);
            Map<String, Object> queryResult = dbManager.queryQuestioned(question.getQuestionId(), subject);
            if(queryResult != null && !queryResult.isEmpty()){
                question.setIsRight(AppUtil.getInteger(queryResult, "isRight"));
            }
            question.setNum(i+1);
        }
        // The adapter receives the list already numbered and marked.
        selectNumFragment.stickyGridAdapter = new StickyGridAdapter(MyApplication.mContext, questionList);
        return selectNumFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_num_layout, container, false);
        correctCountText = (TextView) view.findViewById(R.id.correct_count_text);
        wrongCountText = (TextView) view.findViewById(R.id.wrong_count_text);
        totalCountText = (TextView) view.findViewById(R.id.total_question_count);
        clearButton = (Button) view.findViewById(R.id.clear_button);
        gridView = (StickyGridHeadersGridView) view.findViewById(R.id.select_num_list);
        gridView.setAdapter(stickyGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is mapped back to its question through the adapter. Both
                // listeners are called without a null check, so a sheet must have them before it
                // is tapped.
                mSelectNumClickListener.click((Question) stickyGridAdapter.getItem(position),parent,view,position,id);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClearClickListener.click();
            }
        });

        // The counts are database totals for the subject, not counts over the grid's list.
        // Unanswered is the total minus right minus wrong: for example, 500 questions with 320
        // right and 40 wrong show 未答 140.
        int correctCount = dbManager.queryQuestionedCount(subjectType,"1");
        int wrongCount = dbManager.queryQuestionedCount(subjectType,"0");
        int allCount = dbManager.queryQuestionCountBySubject(subjectType);
        correctCountText.setText("对 "+correctCount);
        wrongCountText.setText("错 "+wrongCount);
        totalCountText.setText("未答 "+(allCount-correctCount-wrongCount));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isShow = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isShow = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        isShow = true;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloading on every show picks up answers stored while the sheet was hidden. The adapter
        // is handed a newly queried list rather than an edited one.
        if(!hidden){
            isShow = true;
            if(null != stickyGridAdapter){
                List<Question> questionList = dbManager.queryQuestions(subjectType);
                for(int i=0;i<questionList.size();i++){
                    Question question = questionList.get(i);
                    Map<String, Object> queryResult = dbManager.queryQuestioned(question.getQuestionId(), subjectType);
                    if(queryResult != null && !queryResult.isEmpty()){
                        question.setIsRight(AppUtil.getInteger(queryResult, "isRight"));
                    }
                    question.setNum(i+1);
                }
                stickyGridAdapter.refreshUIByReplaceData(questionList);
            }
            // The counts are refreshed even when there is no adapter, using the views bound in
            // onCreateView.
            int correctCount = dbManager.queryQuestionedCount(subjectType,"1");
            int wrongCount = dbManager.queryQuestionedCount(subjectType,"0");
            int allCount = dbManager.queryQuestionCountBySubject(subjectType);
            correctCountText.setText("对 "+correctCount);
            wrongCountText.setText("错 "+wrongCount);
            totalCountText.setText("未答 "+(allCount-correctCount-wrongCount));
        }else{
            isShow = false;
        }
    }

    /**
     * True after onResume or after being shown, until onPause, onDestroy or being hidden;
     * setIsShow overrides it.
     */
    public boolean getIsShow(){
		return isShow;
	}

    public void setIsShow(boolean isShow){
        this.isShow = isShow;
    }

    //选中题号监听器
    public interface SelectNumClickListener {
        /**
         * Receives the tapped question together with the grid's own click arguments.
         */
        public void click(Question question,AdapterView<?> parent,View view,int position,long id);
    }

    //清空回调监听器
    public interface ClearClickListener {
        public void click();
    }
}
