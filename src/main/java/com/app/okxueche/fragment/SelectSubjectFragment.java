/*
 * Shows a screen of five subject tiles and forwards a tap on each tile to the matching method of a
 * SubjectClickListener set by the host. The tiles are looked up when the view is inflated, but
 * their click handlers are attached in onResume and only when a listener is already set, so
 * setSubjectClickListener has to run before the fragment resumes. isShow records whether the
 * fragment is between onResume and onPause, and getIsShow exposes it.
 */
package com.app.okxueche.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.app.okxueche.R;
import com.app.okxueche.base.BaseFragment;

public class SelectSubjectFragment extends BaseFragment {

    private RelativeLayout subjectOne;
    private RelativeLayout subjectTwo;
    private RelativeLayout subjectThree;
    private RelativeLayout subjectFour;
    private RelativeLayout subjectFive;
    /**
     * Read at click time by the tile handlers, so replacing one non-null listener with another
     * changes where later taps go without another resume.
     */
    private SubjectClickListener subjectClickListener;
    /**
     * Starts false; true only from onResume until the next onPause or onDestroy.
     */
    private boolean isShow = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.select_subject, container, false);
        subjectOne = (RelativeLayout) view.findViewById(R.id.subject_one_layout);
        subjectTwo = (RelativeLayout) view.findViewById(R.id.subject_two_layout);
        subjectThree = (RelativeLayout) view.findViewById(R.id.subject_three_layout);
        subjectFour = (RelativeLayout) view.findViewById(R.id.subject_four_layout);
        subjectFive = (RelativeLayout) view.findViewById(R.id.subject_five_layout);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public interface SubjectClickListener{
        void subjectOneClick();
        void subjectTwoClick();
        void subjectThreeClick();
        void subjectFourClick();
        void subjectFiveClick();
    }

    public void setSubjectClickListener(SubjectClickListener subjectClickListener) {
        this.subjectClickListener = subjectClickListener;

    }

    @Override
    public void onResume() {
        super.onResume();
        isShow = true;
        // With no listener set yet, no tile gets a handler on this resume; the handlers are
        // attached on a later resume once a listener exists.
        if (subjectClickListener != null) {
            subjectOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each handler calls through the field rather than a captured copy, so it
                    // always reaches the current listener.
                    subjectClickListener.subjectOneClick();
                }
            });
            subjectTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subjectClickListener.subjectTwoClick();
                }
            });
            subjectThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subjectClickListener.subjectThreeClick();
                }
            });
            subjectFour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subjectClickListener.subjectFourClick();
                }
            });
            subjectFive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subjectClickListener.subjectFiveClick();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here and again in onDestroy, so a paused or destroyed fragment never reports
        // itself as shown.
        isShow = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isShow = false;
    }

    /**
     * Returns isShow: false before the first resume and after pause or destroy, true while
     * resumed.
     */
    public boolean getIsShow(){
        return isShow;
    }
}
