/*
 * Shows an answer sheet for a given list of questions as a plain grid, with counts of right, wrong
 * and unanswered answers. newInterface stores the subject, paper type, exam type, listeners, list
 * and a grid adapter in static fields. It numbers each question and, for exam types other than 8
 * and 9, copies its stored result from the database. onCreateView then reads that shared state, so
 * every instance shows what the latest newInterface call set. onHiddenChanged repeats the load and
 * the counting when the sheet is shown again, and isShow tracks whether it is on screen.
 */
package com.app.okxueche.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.adapter.RandomGridAdapter;
import com.app.okxueche.base.SupportBaseFragment;
import com.app.okxueche.entiy.Question;
import com.app.okxueche.sqlite.QuestionDBManager;
import com.app.okxueche.util.AppUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RandomNumFragment extends SupportBaseFragment {
    /**
     * The static fields here are written by newInterface and read by every instance; setDataList
     * can also replace mQuestionList.
     */
    private static List<Question> mQuestionList = new ArrayList<>();
    private static RandomGridAdapter randomGridAdapter;
    private static QuestionDBManager dbManager;
    private static String subjectType;
    private static SelectNumClickListener mSelectNumClickListener;
    private static ClearClickListener mClearClickListener;
    private TextView correctCountText;
    private TextView wrongCountText;
    private TextView totalCountText;
    private Button clearButton;
    private StickyGridHeadersGridView headersGridView;
    private GridView gridView;
    /**
     * Holds the instance returned by the latest newInterface call.
     */
    private static RandomNumFragment randomNumFragment;
    private static int mSpecialType;
    private static String mChildSpecialType;
    private static int examType;
    private boolean isShow = false;

    public RandomNumFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run before onCreateView, which reads the adapter, listeners and type values set here.
     * The questions in list are the same objects the caller holds, so the caller's questions
     * receive the numbers and results as well.
     */
    public static RandomNumFragment newInterface(String subject, int specialType, String childSpecialType, List<Question> list, int mExamType, SelectNumClickListener selectNumListener, ClearClickListener clearListener) {
        subjectType = subject;
        mSpecialType = specialType;
        mChildSpecialType = childSpecialType;
        examType = mExamType;
        mSelectNumClickListener = selectNumListener;
        mClearClickListener = clearListener;
        dbManager = new QuestionDBManager(MyApplication.mContext);
        mQuestionList = list;
        //设置题号，是否做过，做的对错
        for (int i = 0; i < mQuestionList.size(); i++) {
            Question question = mQuestionList.get(i);
            // Exam types 8 and 9 skip the stored-result lookup, so their questions keep whatever
            // isRight they arrived with. For the others, a non-empty result map overwrites
            // isRight.
            if (examType != 8 && examType != 9) {
                Map<String, Object> queryResult = dbManager.queryQuestioned(question.getQuestionId(), subject);
                if (queryResult != null && !queryResult.isEmpty()) {
                    question.setIsRight(AppUtil.getInteger(queryResult, "isRight"));
                }
            }
            // Numbers start at 1 and follow list order; for example, the third question gets 3.
            question.setNum(i + 1);
        }
        randomGridAdapter = new RandomGridAdapter();
        randomGridAdapter.refreshUIByReplaceData(mQuestionList);
        randomNumFragment = new RandomNumFragment();
        return randomNumFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_num_layout, container, false);
        correctCountText = (TextView) view.findViewById(R.id.correct_count_text);
        wrongCountText = (TextView) view.findViewById(R.id.wrong_count_text);
        totalCountText = (TextView) view.findViewById(R.id.total_question_count);
        clearButton = (Button) view.findViewById(R.id.clear_button);
        headersGridView = (StickyGridHeadersGridView) view.findViewById(R.id.select_num_list);
        gridView = (GridView) view.findViewById(R.id.random_select_num_list);
        // The layout holds both grids; this sheet uses only the plain one and hides the
        // sticky-header grid.
        headersGridView.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        gridView.setAdapter(randomGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is mapped back to its question through the adapter. The
                // listener is called without a null check, so it must have been passed to
                // newInterface.
                mSelectNumClickListener.click((Question) randomGridAdapter.getItem(position), parent, view, position, id);
            }
        });
        // Exam types 7, 8 and 9 hide the clear button; its click listener is still attached.
        if (examType == 7 || examType == 8 || examType == 9) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClearClickListener.click();
            }
        });
        int correctCount = 0;
        int wrongCount = 0;
        int allCount = 0;
        // The paper type picks the count source: 0 is the whole paper, 1 the illustrated paper
        // filtered by child type, and any other value a special paper.
        if (mSpecialType == 0) {//全部试卷
            // For exam types 7 to 9 the counts come from the list itself. An isRight of 1 counts
            // as right. Any other non-null isRight counts as wrong only when the question's answer
            // is non-empty. A null isRight counts as neither, so it ends up unanswered.
            if (examType == 7 || examType == 8 || examType == 9) {
                allCount = mQuestionList.size();
                for (int i = 0; i < allCount; i++) {
                    Question question = mQuestionList.get(i);
                    Integer isRight = question.getIsRight();
                    if (isRight != null) {
                        if (isRight == 1) {//正确
                            correctCount++;
                        } else if (AppUtil.isNotEmpty(question.getAnswer())) {
                            wrongCount++;
                        }
                    }
                }
            } else {
                // For other exam types the right and wrong counts cover the whole subject in the
                // database, and the total is the subject's question count rather than the list
                // size.
                correctCount = dbManager.queryQuestionedCount(subjectType, "1");//做对数
                wrongCount = dbManager.queryQuestionedCount(subjectType, "0");//做错数
                allCount = dbManager.queryQuestionCountBySubject(subjectType);//总题数
            }
        } else if (mSpecialType == 1) {//图解试卷
            correctCount = dbManager.queryQuestionedCountBySpecialType(subjectType, mSpecialType + "", mChildSpecialType + "", "1");//做对数
            wrongCount = dbManager.queryQuestionedCountBySpecialType(subjectType, mSpecialType + "", mChildSpecialType + "", "0");//做错数
            allCount = mQuestionList.size();
        } else {//专项试卷
            // Special papers always pass "1" as the child type, whatever mChildSpecialType holds.
            correctCount = dbManager.queryQuestionedCountBySpecialType(subjectType, mSpecialType + "", "1", "1");//做对数
            wrongCount = dbManager.queryQuestionedCountBySpecialType(subjectType, mSpecialType + "", "1", "0");//做错数
            allCount = mQuestionList.size();
        }
        correctCountText.setText("对 " + correctCount);//做对数
        wrongCountText.setText("错 " + wrongCount);//做错数
        // Unanswered is derived from the other counts: a total of 100 with 60 right and 15 wrong
        // shows 未答 25.
        totalCountText.setText("未答 " + (allCount - correctCount - wrongCount));//未答数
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
        Log.d("TAG", getClass().getSimpleName() + " onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("TAG", getClass().getSimpleName() + " onStop");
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

    /**
     * Replaces only the static list. The adapter keeps its old data until onHiddenChanged
     * refreshes it from the new list, and the counts read the new list at that point too.
     */
    public void setDataList(List<Question> list) {
        mQuestionList = list;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Being shown again reloads the results and counts, so answers stored while the sheet was
        // hidden appear.
        if (!hidden) {
            isShow = true;
            if (null != randomGridAdapter) {
                //设置题号，是否做过，做的对错
                for (int i = 0; i < mQuestionList.size(); i++) {
                    Question question = mQuestionList.get(i);
                    // Unlike newInterface, numbering here also sits inside the exam-type check, so
                    // for exam types 8 and 9 the numbers set by newInterface stay unchanged.
                    if (examType != 8 && examType != 9) {
                        Map<String, Object> queryResult = dbManager.queryQuestioned(question.getQuestionId(), subjectType);
                        if (queryResult != null && !queryResult.isEmpty()) {
                            question.setIsRight(AppUtil.getInteger(queryResult, "isRight"));
                        }
                        question.setNum(i + 1);
                    }
                }
                randomGridAdapter.refreshUIByReplaceData(mQuestionList);
            }
            // Same counting rules as onCreateView, applied to the current static state.
            int correctCount = 0;
            int wrongCount = 0;
            int allCount = 0;
            Log.d("TAG", "mSpecialType=" + mSpecialType);
            if (mSpecialType == 0) {//全部试卷
                if (examType == 7 || examType == 8 || examType == 9) {
                    allCount = mQuestionList.size();
                    for (int i = 0; i < allCount; i++) {
                        Question question = mQuestionList.get(i);
                        Integer isRight = question.getIsRight();
                        if (isRight != null) {
                            if (isRight == 1) {//正确
                                correctCount++;
                            } else if (AppUtil.isNotEmpty(question.getAnswer())) {
                                wrongCount++;
                            }
                        }
                    }
                } else {
                    correctCount = dbManager.queryQuestionedCount(subjectType, "1");//做对数
                    wrongCount = dbManager.queryQuestionedCount(subjectType, "0");//做错数
                    allCount = dbManager.queryQuestionCountBySubject(subjectType);//总题数
                }
            } else if (mSpecialType == 1) {//图解试卷
                Log.d("TAG", "mChildSpecialType=" + mChildSpecialType);
                correctCount = dbManager.queryQuestionedCountBySpecialType(subjectType, mSpecialType + "", mChildSpecialType + "", "1");//做对数
                wrongCount = dbManager.queryQuestionedCountBySpecialType(subjectType, mSpecialType + "", mChildSpecialType + "", "0");//做错数
                allCount = mQuestionList.size();
            } else {//专项试卷
                correctCount = dbManager.queryQuestionedCountBySpecialType(subjectType, mSpecialType + "", "1", "1");//做对数
                wrongCount = dbManager.queryQuestionedCountBySpecialType(subjectType, mSpecialType + "", "1", "0");//做错数
                allCount = mQuestionList.size();
            }
            correctCountText.setText("对 " + correctCount);//做对数
            wrongCountText.setText("错 " + wrongCount);//做错数
            totalCountText.setText("未答 " + (allCount - correctCount - wrongCount));//未答数
        } else {
            isShow = false;
        }
    }

    /**
     * True after onResume or after being shown, false after onPause, onDestroy or being hidden;
     * setIsShow overrides it directly.
     */
    public boolean getIsShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    //选中题号监听器
    public interface SelectNumClickListener {
        /**
         * Receives the tapped question together with the grid's own click arguments.
         */
        public void click(Question question, AdapterView<?> parent, View view, int position, long id);
    }

    //清空回调监听器
    public interface ClearClickListener {
        public void click();
    }
}
