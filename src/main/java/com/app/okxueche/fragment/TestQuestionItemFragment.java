/*
 * Shows one exam question as a support fragment: the question text, its explanation, an optional
 * picture and a row per answer option, then grades the user's choice in place. onActivityCreated
 * builds the rows and fills titleMap and contentMap, keyed by option letter; the grading and
 * history methods look up those maps, so they depend on it having run first. A right answer one
 * character long makes a single-choice question that is graded on the first tap. A longer one
 * makes a multi-choice question whose taps toggle selections until the submit button grades them.
 * After grading, the answer and result are written back into the Question and handed to the answer
 * listener, and the explanation panel is shown.
 */
package com.app.okxueche.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.activity.TouchImageViewActivity;
import com.app.okxueche.base.SupportBaseFragment;
import com.app.okxueche.entiy.Question;
import com.app.okxueche.sqlite.QuestionDBManager;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.GifDataDownloader;
import com.felipecsl.gifimageview.library.GifImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 试题Fragment
 */
@SuppressLint("ValidFragment")
public class TestQuestionItemFragment extends SupportBaseFragment {

    private TextView mQuestionText, questionAnswerContent;
    private LinearLayout mQuestionSelectAnswer;
    private RelativeLayout mQuestionAnswerLayout;
    private OnAnswerClickListener onAnswerClickListener;
    private Question question;
    /**
     * Set to true as soon as a single-choice row is tapped.
     */
    private boolean isClick = false;//是否点击
    private OnChangeViewPager onChangeViewPager;
    private ViewPager viewPager;
    private GifImageView questionItemImg;
    private Button submitButton;
    private DisplayImageOptions options;
    private View selectItemView;
    private TextView title;
    /**
     * Every answer row in display order, so single-choice grading can turn off clicks on all of
     * them at once.
     */
    private List<RelativeLayout> answerLayout = new ArrayList();
    /**
     * Option letter ("A" to "D") to the letter badge of that row; grading swaps the badge for a
     * correct or wrong icon and clears its text.
     */
    private Map<String,TextView> titleMap = new HashMap<String,TextView>();
    /**
     * Option letter to the option text of that row, recoloured green, red, blue or grey by the
     * grading and selection methods.
     */
    private Map<String,TextView> contentMap = new HashMap<String,TextView>();
    /**
     * Letters currently ticked in a multi-choice question, in tap order until sendAnswer sorts
     * them.
     */
    private List<String> answer = new ArrayList<String>();
    /**
     * When true, a question with no stored answer is still shown graded, with the right answer
     * marked as if it had been chosen.
     */
    private boolean query = false;
    private QuestionDBManager dbManager;

    public TestQuestionItemFragment() {
    }

    /**
     * Instances built this way have no arguments bundle, so onCreate leaves these values as set
     * here.
     */
    public TestQuestionItemFragment(Question mQuestion, boolean query) {
        this.question = mQuestion;
        this.isClick = false;
        this.query = query;
    }

    /**
     * Puts the question and flag into the arguments bundle, which onCreate reads back into the
     * fields.
     */
    public static TestQuestionItemFragment getInterface(Question mQuestion, boolean query) {
        TestQuestionItemFragment questionItemFragment = new TestQuestionItemFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", mQuestion);
        bundle.putBoolean("query", query);
        questionItemFragment.setArguments(bundle);
        return questionItemFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments replace the constructor values only when a bundle exists; with neither,
        // question stays null and onActivityCreated fills nothing.
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("question");
            query = getArguments().getBoolean("query");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These views are only filled later, in onActivityCreated.
        View view = inflater.inflate(R.layout.question_item_view, container, false);
        mQuestionText = view.findViewById(R.id.question_item_text); //问题
        mQuestionSelectAnswer = view.findViewById(R.id.question_select_answer);//选择答案
        mQuestionAnswerLayout = view.findViewById(R.id.question_answer_layout);//选择答案布局
        questionAnswerContent = view.findViewById(R.id.question_answer_content);//答案详解
        questionItemImg = (GifImageView)view.findViewById(R.id.question_item_img);
        submitButton = (Button)view.findViewById(R.id.question_btn);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Images shown through ImageLoader are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // Without a question the inflated layout is left as is: no rows, no image, no grading.
        if (question != null) {
            dbManager = new QuestionDBManager(baseActivity.mContext);
            dbManager.queryQuestioned(question.getQuestionId(), question.getType_kemu());
            mQuestionText.setText(question.getQuestion());//问题
            questionAnswerContent.setText(question.getAnswer_explain());//答案详情

            if (AppUtil.isNotEmpty(question.getImgUrl())) {
                // A URL containing ".gif" anywhere, e.g. "q12.gif", goes to the GIF downloader so
                // it can animate; every other URL is loaded as a still bitmap.
                if (question.getImgUrl().indexOf(".gif") < 0) {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(question.getImgUrl(), questionItemImg, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            // Tap-to-zoom is attached only after a bitmap loads; it opens the
                            // viewer with the same URL. The GIF branch attaches no click handler.
                            questionItemImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("imgUrl",question.getImgUrl());
                                    baseActivity.pushView(TouchImageViewActivity.class, bundle);
                                }
                            });
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                } else {
                    // The bytes passed to onPostExecute are fed straight into the GifImageView.
                    new GifDataDownloader() {
                        @Override
                        protected void onPostExecute(byte[] bytes) {
                            // A failed (null) or empty download leaves the view blank rather
                            // than starting an animation.
                            if (bytes != null && bytes.length > 0) {
                                questionItemImg.setBytes(bytes);
                                questionItemImg.startAnimation();
                            }
                        }
                    }.execute(question.getImgUrl());
                }
                // The image view becomes visible at once, before the download or load has
                // finished.
                questionItemImg.setVisibility(View.VISIBLE);
            }else{
                questionItemImg.setVisibility(View.GONE);
            }

            final List<Map<String,Object>> selectList = selectList();

            if(selectList!=null) {
                for (int i = 0; i < selectList.size(); i++) {
                    final Map<String, Object> selectMap = selectList.get(i);
                    // Each row is inflated without a parent and appended to the options container
                    // at the end of the loop body.
                    selectItemView = mInflater.inflate(R.layout.question_select_answer_item, null);//选择答案
                    RelativeLayout layout = (RelativeLayout) selectItemView.findViewById(R.id.question_select_answer_item_layout);
                    // The title field is reassigned on every pass, so afterwards it holds the
                    // badge of the last row.
                    title = (TextView) selectItemView.findViewById(R.id.question_answer_num);
                    TextView content = (TextView) selectItemView.findViewById(R.id.question_answer_content);
                    title.setText(AppUtil.getString(selectMap, "title"));
                    content.setText(AppUtil.getString(selectMap, "content"));
                    // Both maps use the displayed letter as key, which is the same letter the
                    // click handlers and answer_right use.
                    titleMap.put(AppUtil.getString(selectMap, "title"),title);
                    contentMap.put(AppUtil.getString(selectMap, "title"),content);
                    answerLayout.add(layout);
                    // Even list positions get a grey background; the index is the list position,
                    // so if option A is absent, B sits at index 0 and is shaded.
                    if (i % 2 == 0) {
                        layout.setBackgroundColor(0xffeeefef);
                    }
                    // "对"/"错" and single letters are one character and take the single-choice
                    // path; e.g. "ABD" has length 3 and takes the multi-choice path.
                    if (question.getAnswer_right().length() <= 1) {
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                clickAnswer(AppUtil.getString(selectMap, "title"));
                            }
                        });
                    } else {
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                moreClickAnswer(AppUtil.getString(selectMap, "title"));
                            }
                        });

                        // In multi-choice mode this runs once per row, setting the same visibility
                        // and listener each time.
                        submitButton.setVisibility(View.VISIBLE);
                        submitButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sendAnswer();
                            }
                        });

                    }
                    mQuestionSelectAnswer.addView(selectItemView);
                }
                // A stored answer, or query mode, replays the grading after all rows and map
                // entries exist.
                if(AppUtil.isNotEmpty(question.getAnswer())||query){
                    setHistoryAnswer(question);
                }
            }
        }
    }

    /**
     * Builds the option rows as maps with "title" (letter) and "content" (text). When all four
     * options are empty, the question is true/false and gets A "正确" and B "错误". Otherwise only
     * non-empty options are added, but each keeps its fixed letter: a question with only
     * answer_three filled yields a single "C" row.
     */
    private List<Map<String,Object>> selectList(){
        List<Map<String,Object>> selectList = new ArrayList<Map<String,Object>>();
        if(AppUtil.isEmpty(question.getAnswer_one())&&AppUtil.isEmpty(question.getAnswer_two())&&AppUtil.isEmpty(question.getAnswer_three())&&AppUtil.isEmpty(question.getAnswer_four())) {
            Map<String,Object> map1 = new HashMap<String,Object>();
            map1.put("title","A");
            map1.put("content","正确");
            selectList.add(map1);
            Map<String,Object> map2 = new HashMap<String,Object>();
            map2.put("title","B");
            map2.put("content","错误");
            selectList.add(map2);
        }else{
            if(AppUtil.isNotEmpty(question.getAnswer_one())){
                Map<String,Object> map1 = new HashMap<String,Object>();
                map1.put("title","A");
                map1.put("content",question.getAnswer_one());
                selectList.add(map1);
            }
            if(AppUtil.isNotEmpty(question.getAnswer_two())){
                Map<String,Object> map2 = new HashMap<String,Object>();
                map2.put("title","B");
                map2.put("content",question.getAnswer_two());
                selectList.add(map2);
            }
            if(AppUtil.isNotEmpty(question.getAnswer_three())){
                Map<String,Object> map3 = new HashMap<String,Object>();
                map3.put("title","C");
                map3.put("content",question.getAnswer_three());
                selectList.add(map3);
            }
            if(AppUtil.isNotEmpty(question.getAnswer_four())){
                Map<String,Object> map4 = new HashMap<String,Object>();
                map4.put("title","D");
                map4.put("content",question.getAnswer_four());
                selectList.add(map4);
            }
        }
        return selectList;
    }

    /**
     * 更新历史答题记录
     * @param question
     */
    private void setHistoryAnswer(Question question) {
        String historyAnswer = question.getAnswer();
        String rightAnswer = question.getAnswer_right();
        int isRight = question.getIsRight();

        // In query mode with no stored answer, the right answer stands in as the history, with "对"
        // mapped to A, "错" to B, and the result forced to correct.
        if(query && AppUtil.isEmpty(historyAnswer)){
            historyAnswer = question.getAnswer_right();
            if(historyAnswer.equals("对")){
                historyAnswer = "A";
            }else if(historyAnswer.equals("错")){
                historyAnswer = "B";
            }
            isRight = 1;
        }

        // Multi-choice: when correct, every right letter turns green. Otherwise chosen letters
        // absent from the right answer turn red first, then all right letters turn green; e.g.
        // history "AB", right "BC" gives A red, B and C green.
        if(rightAnswer.length()>1){//多选题
            if(isRight == 1){
                for(int i=0;i<question.getAnswer_right().length();i++){
                    String key = rightAnswer.substring(i, i+1);
                    titleMap.get(key).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.correctanswer_icon));
                    titleMap.get(key).setText("");
                    contentMap.get(key).setTextColor(0xff5db430);
                }
            }else{
                for(int i=0;i<historyAnswer.length();i++){
                    String key = historyAnswer.substring(i, i+1);
                    if(rightAnswer.indexOf(key)<0) {
                        titleMap.get(key).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.wronganswer_icon));
                        titleMap.get(key).setText("");
                        contentMap.get(key).setTextColor(0xffe50011);
                    }
                }
                for(int i=0;i<question.getAnswer_right().length();i++){
                    String key = rightAnswer.substring(i, i+1);
                    titleMap.get(key).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.correctanswer_icon));
                    titleMap.get(key).setText("");
                    contentMap.get(key).setTextColor(0xff5db430);
                }
            }
            // The question is already graded, so the submit button is hidden.
            submitButton.setVisibility(View.GONE);
        }else{//单选题
            // True/false answers are stored as "对"/"错" but the rows are keyed A/B, so they are
            // mapped before any lookup.
            if(rightAnswer.equals("对")){
                rightAnswer = "A";
            }else if(rightAnswer.equals("错")){
                rightAnswer = "B";
            }

            // E.g. history "B" with right answer "对" (now "A"): B gets the wrong icon and red
            // text, and A gets the correct icon.
            if(historyAnswer.equals(rightAnswer)){//回答正确
                titleMap.get(historyAnswer).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.correctanswer_icon));
                titleMap.get(historyAnswer).setText("");
                contentMap.get(historyAnswer).setTextColor(0xff5db430);
            }else{//回答错误
                titleMap.get(historyAnswer).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.wronganswer_icon));
                titleMap.get(historyAnswer).setText("");
                titleMap.get(rightAnswer).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.correctanswer_icon));
                titleMap.get(rightAnswer).setText("");
                contentMap.get(historyAnswer).setTextColor(0xffe50011);
            }

            // Single-choice rows are locked so a replayed answer cannot be changed by tapping.
            for (int i = 0; i < answerLayout.size(); i++) {
                answerLayout.get(i).setClickable(false);
            }
        }

        mQuestionAnswerLayout.setVisibility(View.VISIBLE);//显示答案
    }

    /**
     * Toggles one letter in the multi-choice selection: a new letter gets the selected icon and
     * blue text and is added; a letter already chosen reverts to the unselected icon and grey text
     * and is removed.
     */
    private void moreClickAnswer(String num) {
        if(!answer.contains(num)){//选择答案
            titleMap.get(num).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.question_selected_icon));
            contentMap.get(num).setTextColor(0xff4aa6cb);
            answer.add(num);
        }else{//取消选择
            titleMap.get(num).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.question_select_icon));
            contentMap.get(num).setTextColor(0xff4b4848);
            answer.remove(num);
        }
    }

    /**
     * Grades the multi-choice selection; with nothing selected the button does nothing. Letters
     * are sorted and joined, so tapping D then A gives "AD". This only equals answer_right when
     * the right answer is stored in the same ascending order.
     */
    private void sendAnswer() {
        if(answer!=null&&answer.size()>0){
            int isRight = 0;
            String historyAnswer = "";
            Collections.sort(answer);
            for(int i=0;i<answer.size();i++){
                historyAnswer+=answer.get(i);
            }
            if(historyAnswer.equals(question.getAnswer_right())){//回答正确
                isRight = 1;
                for(int i=0;i<answer.size();i++){
                    titleMap.get(answer.get(i)).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.correctanswer_icon));
                    titleMap.get(answer.get(i)).setText("");
                    contentMap.get(answer.get(i)).setTextColor(0xff5db430);
                }
            }else{//回答错误
                // Wrong picks turn red, then every right letter turns green, so letters both
                // picked and right end up green.
                for(int i=0;i<answer.size();i++){
                    String key = answer.get(i);
                    if(question.getAnswer_right().indexOf(key)<0) {
                        titleMap.get(key).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.wronganswer_icon));
                        titleMap.get(key).setText("");
                        contentMap.get(key).setTextColor(0xffe50011);
                    }
                }
                for(int i=0;i<question.getAnswer_right().length();i++){
                    String key = question.getAnswer_right().substring(i, i+1);
                    titleMap.get(key).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.correctanswer_icon));
                    titleMap.get(key).setText("");
                    contentMap.get(key).setTextColor(0xff5db430);
                }
            }

            // The view-pager callback fires before the Question is updated, whether the answer was
            // right or wrong.
            if(onChangeViewPager!=null){
                onChangeViewPager.onChange();
            }

            // Stores the sorted letter string and 1 or 0 on the shared Question, which the answer
            // listener then receives.
            question.setAnswer(historyAnswer);
            question.setIsRight(isRight);
            if (onAnswerClickListener != null) {
                onAnswerClickListener.click(question);
            }
            submitButton.setVisibility(View.GONE);
            mQuestionAnswerLayout.setVisibility(View.VISIBLE);//显示答案
        }
    }

    /**
     * Grades a single-choice tap. "对"/"错" are first mapped to A/B, so tapping "B" on a question
     * whose answer is "错" counts as correct. On a miss, the tapped row turns red and the right row
     * green.
     */
    private void clickAnswer(String num) {
        isClick = true;
        int isRight = 0;
        String rightAnswer = question.getAnswer_right();
        if(rightAnswer.equals("对")){
            rightAnswer = "A";
        }else if(rightAnswer.equals("错")){
            rightAnswer = "B";
        }
        if(num.equals(rightAnswer)){//回答正确
            isRight = 1;
            titleMap.get(num).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.correctanswer_icon));
            titleMap.get(num).setText("");
            contentMap.get(num).setTextColor(0xff5db430);
        }else{//回答错误
            titleMap.get(num).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.wronganswer_icon));
            titleMap.get(num).setText("");
            titleMap.get(rightAnswer).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.correctanswer_icon));
            titleMap.get(rightAnswer).setText("");
            contentMap.get(num).setTextColor(0xffe50011);
            contentMap.get(rightAnswer).setTextColor(0xff5db430);
        }

        // Disabling every row locks in the first tap.
        if (isClick) {
            for (int i = 0; i < answerLayout.size(); i++) {
                answerLayout.get(i).setClickable(false);
            }
        }

        // The tapped letter and 1 or 0 are written onto the Question before the listener is told.
        question.setAnswer(num);
        question.setIsRight(isRight);


        if (onAnswerClickListener != null) {
            onAnswerClickListener.click(question);
        }
        mQuestionAnswerLayout.setVisibility(View.VISIBLE);//显示答案

    }

    /**
     * 答题click监听
     */
    public interface OnAnswerClickListener {
        /**
         * Receives the same Question instance, with its answer and isRight already set by the
         * grading.
         */
        void click(Question question);
    }


    public void setOnAnswerClickListener(OnAnswerClickListener onAnswerClickListener) {
        this.onAnswerClickListener = onAnswerClickListener;
    }

    /**
     * Returns the instance that grading updates in place, so it reflects any answer given here.
     */
    public Question getQuestion() {
        return question;
    }

    /**
     * Only the multi-choice submit path calls this callback; single-choice taps do not.
     */
    public void setOnChangeViewPager(OnChangeViewPager onChangeViewPager) {
        this.onChangeViewPager = onChangeViewPager;
    }

    public interface OnChangeViewPager{
        void onChange();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
