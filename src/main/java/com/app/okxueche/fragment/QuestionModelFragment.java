/*
 * Shows a two-option picker for answer mode and practice mode. The chosen option gets a selected
 * icon and the other an unselected one. onResume draws the icons from the mode that
 * MyApplication.getNowMode() reports. A tap redraws them when the tapped mode differs from that
 * stored mode, then reports the mode, 0 or 1, to the listener given through
 * setQuestionModelClickListener. The fragment never writes the mode back itself, and isShow is
 * true only between onResume and the next onPause or onDestroy.
 */
package com.app.okxueche.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.SupportBaseFragment;

public class QuestionModelFragment extends SupportBaseFragment {

    /**
     * Optional: when it is null, taps still redraw the icons but nothing is reported.
     */
    private QuestionModelClickListener questionModelClickListener;

    private RelativeLayout questionAnswerModeLayout;
    private RelativeLayout questionPracticeModeLayout;
    /**
     * Mode codes compared with MyApplication.getNowMode() and passed to the listener: answer mode
     * is 0 and practice mode is 1.
     */
    private static int ANSWERMODE = 0;
    private static int PRACTICEMODE = 1;

    private ImageView questionAnswerModeIcon;
    private ImageView questionPracticeModeIcon;

    private boolean isShow = false;

    /**
     * Returns a bare fragment; the listener must be set separately before a tap if modes are to be
     * received.
     */
    public static QuestionModelFragment newInterface() {
        return new QuestionModelFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.question_model_layout, container, false);

        questionAnswerModeLayout = (RelativeLayout) view.findViewById(R.id.question_answer_mode_layout);
        questionPracticeModeLayout = (RelativeLayout) view.findViewById(R.id.question_practice_mode_layout);
        questionAnswerModeIcon = (ImageView) view.findViewById(R.id.question_answer_mode_icon);
        questionPracticeModeIcon = (ImageView) view.findViewById(R.id.question_practice_mode_icon);

        questionAnswerModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Redraws only when the stored mode is not already answer mode. For example,
                // stored 1 and a tap on answer swaps the icons, while stored 0 leaves them alone;
                // either way the listener still fires with 0.
                if(MyApplication.getNowMode() != ANSWERMODE){
                    questionAnswerModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.question_answer_mode_icon));
                    questionPracticeModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.question_practice_mode_noselect_icon));
                }
                if(questionModelClickListener != null){
                    questionModelClickListener.onClick(ANSWERMODE);
                }
            }
        });

        questionPracticeModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the answer branch, with the icons swapped and 1 reported.
                if(MyApplication.getNowMode() != PRACTICEMODE){
                    questionAnswerModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.question_answer_mode_noselect_icon));
                    questionPracticeModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.question_practice_mode_icon));
                }
                if(questionModelClickListener != null){
                    questionModelClickListener.onClick(PRACTICEMODE);
                }
            }
        });
        return view;
    }

    public void setQuestionModelClickListener(QuestionModelClickListener questionModelClickListener){
        this.questionModelClickListener = questionModelClickListener;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A stored mode other than 0 or 1 leaves both icons as the layout inflated them.
        if(MyApplication.getNowMode() == ANSWERMODE){
            questionAnswerModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.question_answer_mode_icon));
            questionPracticeModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.question_practice_mode_noselect_icon));
        }else if(MyApplication.getNowMode() == PRACTICEMODE){
            questionAnswerModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.question_answer_mode_noselect_icon));
            questionPracticeModeIcon.setImageDrawable(getResources().getDrawable(R.drawable.question_practice_mode_icon));
        }
        // Set after the icons are synced, so isShow turns true only once they match the stored
        // mode.
        isShow = true;
    }

    @Override
    public void onDestroy() {
        isShow = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        isShow = false;
        super.onPause();
    }

    public boolean isShow(){
        return isShow;
    }

    /**
     * Receives ANSWERMODE (0) or PRACTICEMODE (1) as mode.
     */
    public interface QuestionModelClickListener{
        public void onClick(int mode);
    }
}
