/*
 * Shows a collapsible panel holding a grid of questions and counts of the answered ones that are
 * right and wrong. newInterface keeps the adapter, query flag and question list in static fields
 * rather than in arguments, so all instances share them and the latest call decides what any later
 * onCreateView shows. Tapping the top bar toggles the panel between 460dp and 104dp and reports
 * the new state through ShowCallBack. Tapping a grid cell passes its position to NumItemClick.
 * Once the view exists, the host can refresh the counts with setRightCountText and scroll the grid
 * with setShowPositions.
 */
package com.app.okxueche.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.adapter.RandomGridAdapter;
import com.app.okxueche.base.SupportBaseFragment;
import com.app.okxueche.entiy.Question;
import com.app.okxueche.util.AppUtil;

import java.util.List;

public class TestTopicFragment extends SupportBaseFragment {

    /**
     * Static, so every instance uses the same adapter, and each newInterface call replaces it.
     */
    private static RandomGridAdapter adapter;
    private static List<Question> questions;
    private static boolean query = false;
    private RelativeLayout testTopicLayout;
    private RelativeLayout testTopicTopLayout;
    private ImageView arrowImg;
    private TextView testTopicRightCount;
    private TextView testTopicWrongCount;
    private GridView gridView;
    private NumItemClick numItemClick;
    private ShowCallBack showCallBack;
    private boolean isShow = false;

    private VelocityTracker velocityTracker;

    public static TestTopicFragment newInterface(boolean queryMode,List<Question> questionList){

        // A fresh adapter is made on each call, so getAdapter on an older instance then returns
        // this new one.
        adapter = new RandomGridAdapter();
        query = queryMode;
        questions = questionList;
        return new TestTopicFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.test_topic_layout,container,false);

        testTopicLayout = (RelativeLayout) view.findViewById(R.id.test_topic_layout);
        arrowImg = (ImageView) view.findViewById(R.id.test_topic_top_arrow);
        testTopicRightCount = (TextView) view.findViewById(R.id.test_topic_right_count);
        testTopicWrongCount = (TextView) view.findViewById(R.id.test_topic_wrong_count);
        gridView = (GridView) view.findViewById(R.id.test_topic_gridview);
        gridView.setAdapter(adapter);

        testTopicTopLayout = (RelativeLayout) view.findViewById(R.id.test_topic_top_layout);
        testTopicTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) testTopicLayout.getLayoutParams();
                // Compares the measured height, so a panel at any height under 460dp expands, and
                // one at 460dp or more collapses to 104dp.
                if (testTopicLayout.getHeight() < AppUtil.convertDpToPx(460)) {
                    rl.height = AppUtil.convertDpToPx(460);
                    arrowImg.setImageDrawable(getResources().getDrawable(R.drawable.test_topic_down));
                    if (showCallBack != null) {
                        showCallBack.callBack(true);
                    }
                } else {
                    rl.height = AppUtil.convertDpToPx(104);
                    arrowImg.setImageDrawable(getResources().getDrawable(R.drawable.test_topic_up));
                    if (showCallBack != null) {
                        showCallBack.callBack(false);
                    }
                }
                // Reassigning the params makes the new height take effect.
                testTopicLayout.setLayoutParams(rl);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (numItemClick != null) {
                // The position is the grid index, passed on unchanged.
                numItemClick.onClick(position);
                }
            }
        });

        // Counts from the static list stored by the latest newInterface call.
        setRightCountText(questions);

        return view;
    }

    public void setNumItemClickListener(NumItemClick numItemClick) {
        this.numItemClick = numItemClick;
    }

    public void setShowCallBack(ShowCallBack showCallBack) {
        this.showCallBack = showCallBack;
    }

    /**
     * Needs onCreateView to have run first, since gridView is only bound there.
     */
    public void setShowPositions(int position) {
        gridView.setSelection(position);
    }

    /**
     * Counts only questions with a non-empty answer, and an answered one counts as right only when
     * getIsRight() is 1. For example, answers "A", "" and "B" with isRight 1, 0 and 0 give right 1
     * and wrong 1. The list must not be null, and the view must exist.
     */
    public void setRightCountText(List<Question> list) {
        int right = 0;
        int wrong = 0;
        for (int i = 0; i < list.size(); i++) {
            if (AppUtil.isNotEmpty(list.get(i).getAnswer())) {
                if (list.get(i).getIsRight() == 1) {
                    right++;
                } else {
                    wrong++;
                }
            }
        }
        testTopicRightCount.setText("对 " + right);
        testTopicWrongCount.setText("错 " + wrong);
    }

    public RandomGridAdapter getAdapter() {
        return adapter;
    }

    /**
     * Becomes true on the first onResume; nothing in this class sets it back to false.
     */
    public boolean getIsShow() {
        return isShow;
    }

    @Override
    public void onResume() {
        super.onResume();
        isShow = true;
    }

    public interface NumItemClick {
        void onClick(int position);
    }

    public interface ShowCallBack {
        /**
         * show is true when the panel has just expanded to 460dp and false when it has collapsed
         * to 104dp.
         */
        void callBack(boolean show);
    }
}
