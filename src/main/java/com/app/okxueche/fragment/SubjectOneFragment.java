/*
 * Builds the practice menu for one theory subject. On inflation it reads the subject number, fills
 * question counts from the local question database, and wires each tile to open a practice, exam,
 * record or ranking screen through baseActivity.pushView, with a Bundle that carries the subject
 * as a string plus mode codes. onResume recomputes the wrong, unanswered and collected counts and
 * each tile's clickable state. The numbers therefore change after the user answers questions in a
 * screen opened from here. dbManager is created in onCreateView and used by onResume, which the
 * fragment lifecycle runs after view creation.
 */
package com.app.okxueche.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.activity.AnswerskillsListActivity;
import com.app.okxueche.activity.ExclusivePracticeActivity;
import com.app.okxueche.activity.QuestionsViewPageActivity;
import com.app.okxueche.activity.SimulationTestActivity;
import com.app.okxueche.activity.TestRankingActivity;
import com.app.okxueche.activity.TestRecordActivity;
import com.app.okxueche.activity.WebViewActivity;
import com.app.okxueche.base.BaseFragment;
import com.app.okxueche.sqlite.QuestionDBManager;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;

@SuppressLint("ValidFragment")
public class SubjectOneFragment extends BaseFragment {

    /**
     * The no-argument constructor leaves this at 1. A fragment recreated by the system uses that
     * constructor, and onCreateView reads the subject back from its arguments.
     */
    private int subjectType = 1;
    /**
     * Serves as both a label and a link: its text and the url it opens both depend on subjectType.
     */
    private TextView mTestgaugeText;
    private TextView mAnswerskillsText;
    private RelativeLayout sequentialExerciseLayout;
    private RelativeLayout randomPracticeLayout;
    private RelativeLayout exclusivePracticeLayout;
    private RelativeLayout simulationTestLayout;
    private RelativeLayout testRecordLayout;
    private RelativeLayout rankingListLayout;
    private RelativeLayout challengeLayout;
    private RelativeLayout fallibleQuestionLayout;
    /**
     * Set in onCreateView from the hosting activity's context; every count here and in onResume is
     * queried through it.
     */
    private QuestionDBManager dbManager;
    private RelativeLayout noanswerLayout;
    private RelativeLayout errorLayout;
    private RelativeLayout collectionQuestionLayout;

    private TextView noanswerTextCount;
    private TextView errorTextCount;
    private TextView collectionQuestionTextCount;
    private TextView sequentialExerciseCount;
    private GetTask task;
    private TextView randomPracticeCount;
    private TextView exclusivePracticeCount;
    private TextView challengeCount;
    private TextView fallibleQuestionCount;
    public SubjectOneFragment(){

    }

    /**
     * The value is kept in the field and in the fragment arguments, which survive recreation.
     */
    @SuppressLint("ValidFragment")
    public SubjectOneFragment(int subjectType){
        this.subjectType = subjectType;
        Bundle bundle = new Bundle();
        bundle.putInt("subjectType", subjectType);
        setArguments(bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subject_one, container, false);
        // Arguments take precedence over the field. With no arguments, the value left by a
        // constructor stands; with arguments that lack the key, getInt yields 0.
        if (getArguments() != null)
            subjectType = getArguments().getInt("subjectType");
        dbManager = new QuestionDBManager(baseActivity.mContext);
        mTestgaugeText = (TextView) view.findViewById(R.id.testgauge_text);
        mAnswerskillsText = (TextView) view.findViewById(R.id.answerskills_text);
        sequentialExerciseLayout = (RelativeLayout) view.findViewById(R.id.sequential_exercise_layout);
        randomPracticeLayout = (RelativeLayout) view.findViewById(R.id.random_practice_layout);
        exclusivePracticeLayout = (RelativeLayout) view.findViewById(R.id.exclusive_practice_layout);
        simulationTestLayout = (RelativeLayout) view.findViewById(R.id.simulation_test_layout);
        testRecordLayout = (RelativeLayout) view.findViewById(R.id.test_record_layout);
        rankingListLayout = (RelativeLayout) view.findViewById(R.id.ranking_list_layout);
        challengeLayout = (RelativeLayout) view.findViewById(R.id.challenge_layout);
        fallibleQuestionLayout = (RelativeLayout) view.findViewById(R.id.fallible_question_layout);
        noanswerLayout = (RelativeLayout) view.findViewById(R.id.noanswer_layout);
        errorLayout = (RelativeLayout) view.findViewById(R.id.error_layout);
        collectionQuestionLayout = (RelativeLayout) view.findViewById(R.id.collection_layout);
        sequentialExerciseCount = (TextView) view.findViewById(R.id.sequential_exercise_count);
        randomPracticeCount = (TextView) view.findViewById(R.id.random_practice_count);
        exclusivePracticeCount = (TextView) view.findViewById(R.id.exclusive_practice_count);
        challengeCount = (TextView) view.findViewById(R.id.challenge_count);
        fallibleQuestionCount = (TextView) view.findViewById(R.id.fallible_question_count);
        errorTextCount = (TextView) view.findViewById(R.id.error_count);
        noanswerTextCount = (TextView) view.findViewById(R.id.noanswer_count);
        collectionQuestionTextCount = (TextView) view.findViewById(R.id.collection_count);
        // Only subjects 1 and 4 get a rule label here; any other value keeps the layout's own
        // text.
        if(subjectType ==1){
            mTestgaugeText.setText("科一考规");
        }else if(subjectType ==4){
            mTestgaugeText.setText("科四考规");
        }

        // The database takes the subject as a string, so 4 is passed as "4". Sequential and random
        // practice both draw on the whole subject, which is why both tiles show the same count.
        int count = dbManager.queryQuestionCountBySubject(""+subjectType);
        sequentialExerciseCount.setText(count+"题");
        randomPracticeCount.setText(count+"题");
        // The second argument picks a special set: "1" for the exclusive tile, "2" for challenge
        // and "3" for fallible questions. The challenge and fallible tiles below pass the same
        // codes as specialType.
        int exclusiveCount = dbManager.querySpecialQuestionCount(""+subjectType,"1");
        exclusivePracticeCount.setText(exclusiveCount+"题");
        int challCount = dbManager.querySpecialQuestionCount(""+subjectType,"2");
        challengeCount.setText(challCount+"题");
        int fallCount = dbManager.querySpecialQuestionCount(""+subjectType,"3");
        fallibleQuestionCount.setText(fallCount+"题");
        mTestgaugeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                // As with the label, only subjects 1 and 4 put a url into the bundle; for any
                // other subject WebViewActivity receives an empty bundle.
                if(subjectType ==1){
                    bundle.putString("url","http://app.driving.example/ExamRule/FirstRule.html");
                }else if(subjectType ==4){
                    bundle.putString("url","http://app.driving.example/ExamRule/FourthRule.html");
                }
                baseActivity.pushView(WebViewActivity.class,bundle);
            }
        });

        // The answer-skills screen is opened with a null bundle, so nothing about the subject is
        // passed to it.
        mAnswerskillsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.pushView(AnswerskillsListActivity.class,null);
            }
        });

        sequentialExerciseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("subjectType",""+subjectType);
                // examType selects the mode in QuestionsViewPageActivity. This fragment uses 1, 2,
                // 3 and 4 for sequential, random, challenge and fallible practice, and 7, 8 and 9
                // for unanswered, wrong and collected questions.
                bundle.putInt("examType",1);
                baseActivity.pushView(QuestionsViewPageActivity.class,bundle);
            }
        });

        randomPracticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("subjectType",""+subjectType);
                bundle.putInt("examType",2);
                // specialType 0 asks for no special set, matching the whole-subject count shown on
                // this tile.
                bundle.putInt("specialType",0);
                baseActivity.pushView(QuestionsViewPageActivity.class,bundle);
            }
        });

        challengeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("subjectType",""+subjectType);
                bundle.putInt("examType",3);
                // Challenge pairs examType 3 with specialType 2, and fallible below pairs 4 with
                // 3, the same codes used for their counts above.
                bundle.putInt("specialType",2);
                baseActivity.pushView(QuestionsViewPageActivity.class,bundle);
            }
        });

        fallibleQuestionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("subjectType",""+subjectType);
                bundle.putInt("examType",4);
                bundle.putInt("specialType",3);
                baseActivity.pushView(QuestionsViewPageActivity.class,bundle);
            }
        });
        // The simulation, record, ranking and exclusive screens receive only the subject string,
        // with no mode codes.
        simulationTestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("subjectType",""+subjectType);
                baseActivity.pushView(SimulationTestActivity.class,bundle);
            }
        });
        testRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("subjectType",""+subjectType);
                baseActivity.pushView(TestRecordActivity.class,bundle);
            }
        });

        rankingListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("subjectType",""+subjectType);
                baseActivity.pushView(TestRankingActivity.class,bundle);
            }
        });
        exclusivePracticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("subjectType",""+subjectType);
                baseActivity.pushView(ExclusivePracticeActivity.class,bundle);
            }
        });

        // Called with a second argument of "0", the query feeds the wrong-question tile. Without
        // that argument it counts every answered question of the subject.
        int wrongCount = dbManager.queryQuestionedCount(""+subjectType,"0");
        int questionedCount = dbManager.queryQuestionedCount(""+subjectType);
        int questionCount = dbManager.queryQuestionCountBySubject(""+subjectType);
        // Unanswered is total minus answered. With 1000 questions and 400 answered, 600 remain and
        // the tile is clickable; once all 1000 are answered the difference is 0 and it is not.
        if( questionCount-questionedCount>0 ){
            noanswerLayout.setClickable(true);
        }else{
            noanswerLayout.setClickable(false);
        }
        noanswerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("subjectType",""+subjectType);
                bundle.putInt("examType",7);
                baseActivity.pushView(QuestionsViewPageActivity.class,bundle);
            }
        });
        // Any wrong answer makes the error tile clickable; a count of zero makes it not clickable.
        if(wrongCount>0){
            errorLayout.setClickable(true);
        }else{
            errorLayout.setClickable(false);
        }
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("subjectType",""+subjectType);
                bundle.putInt("examType",8);
                baseActivity.pushView(QuestionsViewPageActivity.class,bundle);
            }
        });

        // This tile's clickable state is set only in onResume, from the collection count.
        collectionQuestionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("subjectType",""+subjectType);
                bundle.putInt("examType",9);
                baseActivity.pushView(QuestionsViewPageActivity.class,bundle);
            }
        });
        return view;
    }

    private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {
        @Override
        public void preUiChange(String tag) {
            baseActivity.showDialog();
        }

        @Override
        public void lateUiChange(Object result) {
            baseActivity.hideDialog();
            AppUtil.getDataJson((String) result);
        }
    };
    /**
     * Runs on each return to this screen, and after onCreateView on the first display. The counts
     * and clickable states therefore reflect answers and collections made in screens opened from
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
        int wrongCount = dbManager.queryQuestionedCount(""+subjectType,"0");
        int questionedCount = dbManager.queryQuestionedCount(""+subjectType);
        int questionCount = dbManager.queryQuestionCountBySubject(""+subjectType);
        int collectionQuestionCount = dbManager.queryCollectionQuestionCount(""+subjectType);
        // A layout that is still null means onCreateView has not assigned it yet; its clickable
        // state is then left alone.
        if (errorLayout != null) {
            if(wrongCount>0){
                errorLayout.setClickable(true);
            }else{
                errorLayout.setClickable(false);
            }
        }

        if (noanswerLayout != null) {
            if( questionCount-questionedCount>0 ){
                noanswerLayout.setClickable(true);
            }else{
                noanswerLayout.setClickable(false);
            }
        }
        if (collectionQuestionLayout != null) {
            if(collectionQuestionCount>0){
                collectionQuestionLayout.setClickable(true);
            }else{
                collectionQuestionLayout.setClickable(false);
            }
        }
        // These texts get the bare numbers, for example 600 in the unanswered case above, without
        // the suffix used on the practice tiles.
        errorTextCount.setText(""+wrongCount);
        noanswerTextCount.setText(""+(questionCount-questionedCount));
        collectionQuestionTextCount.setText(""+collectionQuestionCount);
    }

}
