/*
 * Shows one driving-test question as a page: the question text, one row for each answer option, an
 * optional picture or animated GIF, and a hidden explanation panel. onActivityCreated builds the
 * option rows. It keys each row's letter label and text view by letter in titleMap and contentMap,
 * so every later step finds and recolours an option by letter alone. Taps go to clickAnswer when
 * the right answer is a single character, or to moveClickAnswer and sendAnswer when it has
 * several. Each result is saved through QuestionDBManager, and any previous record is redrawn.
 * onResume applies the app-wide mode through showMode and then loads the image.
 */
package com.app.okxueche.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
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
 * The fragment can be built through the two-argument constructor or through getInterface. Only
 * getInterface puts the question and exam type into the argument bundle that onCreate reads back.
 */
@SuppressLint("ValidFragment")
public class QuestionItemFragment extends SupportBaseFragment {
    /**
     * Set to true at the start of clickAnswer and read only there, to decide whether the rows are
     * disabled.
     */
    private boolean isClick = false;
    private View selectItemView;

    private TextView mQuestionText;
    private LinearLayout mQuestionSelectAnswer;
    private RelativeLayout mQuestionAnswerLayout;
    private TextView questionAnswerContent;

    /**
     * One entry per option row, in display order, so every row can be made clickable or not at
     * once.
     */
    private List<RelativeLayout> answerLayout = new ArrayList<RelativeLayout>();
    /**
     * Letter label of each option row, keyed by its letter ("A" to "D"). Every marking method
     * looks up views here, so a letter with no row has no entry.
     */
    private Map<String, TextView> titleMap = new HashMap<String, TextView>();
    /**
     * Option text view of each row, keyed by the same letter as titleMap, so both views of one
     * option can be recoloured together.
     */
    private Map<String, TextView> contentMap = new HashMap<String, TextView>();
    /**
     * Letters currently ticked in a multiple-choice question, in tap order. moreClickAnswer adds
     * and removes them, and sendAnswer sorts and joins them.
     */
    private List<String> answer = new ArrayList<String>();

    private GifImageView questionItemImg;

    private Question question;

    private OnChangeViewPager onChangeViewPager;

    private Button button;

    private int examType;

    private QuestionDBManager dbManager;

    public QuestionItemFragment() {

    }

    /**
     * Stores the values only in fields. Nothing is put in the argument bundle, so onCreate leaves
     * them as they are unless arguments were set.
     */
    public QuestionItemFragment(Question question, int examType) {
        this.question = question;
        this.examType = examType;
        isClick = false;

    }

    /**
     * Builds the fragment through the no-argument constructor and passes the question and exam
     * type in the argument bundle under the keys that onCreate reads.
     */
    public static QuestionItemFragment getInterface(Question question, int examType) {
        QuestionItemFragment questionItemFragment = new QuestionItemFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", question);
        bundle.putInt("examType", examType);
        questionItemFragment.setArguments(bundle);
        return questionItemFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments exist, they replace whatever the two-argument constructor stored.
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable("question");
            examType = getArguments().getInt("examType");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.question_item_view, container, false);
        mQuestionText = (TextView) view.findViewById(R.id.question_item_text);
        mQuestionSelectAnswer = (LinearLayout) view.findViewById(R.id.question_select_answer);
        mQuestionAnswerLayout = (RelativeLayout) view.findViewById(R.id.question_answer_layout);
        questionAnswerContent = (TextView) view.findViewById(R.id.question_answer_content);
        questionItemImg = (GifImageView) view.findViewById(R.id.question_item_img);
        button = (Button) view.findViewById(R.id.question_btn);

        return view;
    }

    private DisplayImageOptions options;

    /**
     * Builds the page once the host activity exists, because the inflater, the context and the
     * image fetcher all come from baseActivity.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        baseActivity.initImageFetcher(AppUtil.convertDpToPx(200));
        // These display options are kept in a field because onResume passes them to ImageLoader
        // for images that are not GIFs.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        dbManager = new QuestionDBManager(baseActivity.mContext);
        if (question != null) {
            // The saved record is read before the rows are built, but it is used only after every
            // row exists, since setHistoryAnswer needs the filled letter maps.
            Map<String, Object> map = dbManager.queryQuestioned(question.getQuestionId(), question.getType_kemu());
            mQuestionText.setText(question.getQuestion());
            questionAnswerContent.setText(question.getAnswer_explain());

            final List<Map<String, Object>> selectList = selectList();
            if (selectList != null) {
                for (int i = 0; i < selectList.size(); i++) {
                    final Map<String, Object> selectMap = selectList.get(i);
                    // Each option gets its own inflated row, attached later to
                    // mQuestionSelectAnswer through addView.
                    selectItemView = mInflater.inflate(R.layout.question_select_answer_item, null);
                    final RelativeLayout layout = (RelativeLayout) selectItemView.findViewById(R.id.question_select_answer_item_layout);
                    // The title field is overwritten on each pass, so after the loop it holds only
                    // the last row's label. Earlier labels stay reachable through titleMap.
                    title = (TextView) selectItemView.findViewById(R.id.question_answer_num);
                    final TextView content = (TextView) selectItemView.findViewById(R.id.question_answer_content);
                    title.setText(AppUtil.getString(selectMap, "title"));
                    content.setText(AppUtil.getString(selectMap, "content"));
                    // Both maps are keyed by the option letter that selectList assigned, not by
                    // row position.
                    titleMap.put(AppUtil.getString(selectMap, "title"), title);
                    contentMap.put(AppUtil.getString(selectMap, "title"), content);
                    answerLayout.add(layout);
                    // Shades rows at even positions. With four options, rows A and C get the grey
                    // background.
                    if (i % 2 == 0) {
                        layout.setBackgroundColor(0xffeeefef);
                    }

                    // A single-letter right answer means single choice; otherwise multiple choice with a submit button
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
                        // In multiple choice this runs for every row. The same submit button is
                        // made visible and given an equivalent listener each time.
                        button.setVisibility(View.VISIBLE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sendAnswer();
                            }
                        });
                    }
                    mQuestionSelectAnswer.addView(selectItemView);
                }
                // The saved answer is not redrawn for exam types 8 and 9, or when no record
                // exists. In those cases the rows are left unanswered.
                if ((examType == 8 || examType == 9) || (map == null || map.isEmpty())) {

                } else {
                    setHistoryAnswer(map);
                }
            }
        }

    }

    /**
     * Builds the option list that the row loop consumes. Letters come from the answer slot, not
     * from position: if only answers one and three are filled, the list is A then C. When all four
     * slots are empty, a fixed two-row A/B list is returned, so the result is never empty.
     */
    private List<Map<String, Object>> selectList() {
        List<Map<String, Object>> selectList = new ArrayList<>();
        // No answer options means a true/false question
        if (AppUtil.isEmpty(question.getAnswer_one()) && AppUtil.isEmpty(question.getAnswer_two()) && AppUtil.isEmpty(question.getAnswer_three()) && AppUtil.isEmpty(question.getAnswer_four())) {
            Map<String, Object> trueOption = new HashMap<>();
            trueOption.put("title", "A");
            trueOption.put("content", "正确");
            selectList.add(trueOption);
            Map<String, Object> falseOption = new HashMap<>();
            falseOption.put("title", "B");
            falseOption.put("content", "错误");
            selectList.add(falseOption);
        } else {
            if (AppUtil.isNotEmpty(question.getAnswer_one())) {
                Map<String, Object> map = new HashMap<>();
                map.put("title", "A");
                map.put("content", question.getAnswer_one());
                selectList.add(map);
            }
            if (AppUtil.isNotEmpty(question.getAnswer_two())) {
                Map<String, Object> map = new HashMap<>();
                map.put("title", "B");
                map.put("content", question.getAnswer_two());
                selectList.add(map);
            }
            if (AppUtil.isNotEmpty(question.getAnswer_three())) {
                Map<String, Object> map = new HashMap<>();
                map.put("title", "C");
                map.put("content", question.getAnswer_three());
                selectList.add(map);
            }
            if (AppUtil.isNotEmpty(question.getAnswer_four())) {
                Map<String, Object> map = new HashMap<>();
                map.put("title", "D");
                map.put("content", question.getAnswer_four());
                selectList.add(map);
            }
        }
        return selectList;
    }

    private TextView title;

    /**
     * Redraws a previously saved attempt from its record. It uses the same icons and colours as a
     * live answer, so a returning user sees what they chose and what was right.
     */
    private void setHistoryAnswer(Map<String, Object> map) {
        String savedAnswer = AppUtil.getString(map, "answer");
        String rightAnswer = question.getAnswer_right();
        // More than one character in the right answer means multiple choice, where letters are
        // compared one by one.
        if (rightAnswer.length() > 1) {
            // If the record says the attempt was right, the saved letters equal the right letters,
            // so marking the right letters green is enough.
            if (AppUtil.getInteger(map, "isRight") == 1) {
                for (int i = 0; i < question.getAnswer_right().length(); i++) {
                    String rightAnswerStr = rightAnswer.substring(i, i + 1);
                    titleMap.get(rightAnswerStr).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.correctanswer_icon));
                    titleMap.get(rightAnswerStr).setText("");
                    contentMap.get(rightAnswerStr).setTextColor(0xff5db430);
                }
            } else {
                // Marks in red only the saved letters that are not part of the right answer. For
                // right "ABD" and saved "AC", only C turns red.
                for (int i = 0; i < savedAnswer.length(); i++) {
                    String savedLetter = savedAnswer.substring(i, i + 1);
                    if (rightAnswer.indexOf(savedLetter) < 0) {
                        titleMap.get(savedLetter).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.wronganswer_icon));
                        titleMap.get(savedLetter).setText("");
                        contentMap.get(savedLetter).setTextColor(0xffe50011);
                    }
                }
                // The right letters are marked after the wrong ones. Every right letter turns
                // green whether or not it was picked, so in the example A, B and D turn green.
                for (int i = 0; i < question.getAnswer_right().length(); i++) {
                    String rightAnswerStr = rightAnswer.substring(i, i + 1);
                    titleMap.get(rightAnswerStr).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.correctanswer_icon));
                    titleMap.get(rightAnswerStr).setText("");
                    contentMap.get(rightAnswerStr).setTextColor(0xff5db430);
                }
            }
            // The submit button is hidden so a redrawn attempt is not sent again.
            button.setVisibility(View.GONE);
        } else {
            // True/false answers are stored as "对"/"错" and map to options A/B
            if (rightAnswer.equals("对")) {
                rightAnswer = "A";
            } else if (rightAnswer.equals("错")) {
                rightAnswer = "B";
            }
            // In single choice the saved letter is compared with the right letter after the
            // true/false mapping. For right "错" and saved "A", A turns red and B gets the correct
            // icon.
            if (savedAnswer.equals(rightAnswer)) {
                titleMap.get(savedAnswer).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.correctanswer_icon));
                titleMap.get(savedAnswer).setText("");
                contentMap.get(savedAnswer).setTextColor(0xff5db430);
            } else {
                titleMap.get(savedAnswer).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.wronganswer_icon));
                titleMap.get(savedAnswer).setText("");
                titleMap.get(rightAnswer).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.correctanswer_icon));
                titleMap.get(rightAnswer).setText("");
                contentMap.get(savedAnswer).setTextColor(0xffe50011);
            }
            // Disables every single-choice row so the redrawn result cannot be tapped again.
            for (int i = 0; i < answerLayout.size(); i++) {
                answerLayout.get(i).setClickable(false);
            }
        }
        mQuestionAnswerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles one letter in a multiple-choice question. The first tap marks it selected and adds
     * it to answer, the second tap restores the unselected look and removes it.
     */
    private void moreClickAnswer(String letter) {
        if (!answer.contains(letter)) {
            titleMap.get(letter).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.question_selected_icon));
            contentMap.get(letter).setTextColor(0xff4aa6cb);
            answer.add(letter);
        } else {
            titleMap.get(letter).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.question_select_icon));
            contentMap.get(letter).setTextColor(0xff4b4848);
            // This calls List.remove(Object), because the argument is a String. It removes the
            // letter itself, not an element by index.
            answer.remove(letter);
        }
    }

    /**
     * Submits the ticked letters of a multiple-choice question. It does nothing while nothing is
     * ticked, and it saves the attempt right or wrong.
     */
    private void sendAnswer() {
        if (answer != null && answer.size() > 0) {
            int isRight = 0;
            String chosenAnswer = "";
            // Sorting makes the joined string independent of tap order. Taps on C then A give
            // "AC", which can then match a right answer stored as "AC".
            Collections.sort(answer);
            for (int i = 0; i < answer.size(); i++) {
                chosenAnswer = chosenAnswer + answer.get(i);
            }
            // Only an exact match counts as right. Picking "AB" when the answer is "ABD" is scored
            // wrong even though every pick was correct.
            if (chosenAnswer.equals(question.getAnswer_right())) {
                isRight = 1;
                for (int i = 0; i < answer.size(); i++) {
                    titleMap.get(answer.get(i)).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.correctanswer_icon));
                    titleMap.get(answer.get(i)).setText("");
                    contentMap.get(answer.get(i)).setTextColor(0xff5db430);
                }
                // The listener is told only after a correct answer. A wrong answer leaves the page
                // in place so the marks can be read.
                if (onChangeViewPager != null) {
                    onChangeViewPager.onChange();
                }
            } else {
                for (int i = 0; i < answer.size(); i++) {
                    String selectAnswer = answer.get(i);
                    if (question.getAnswer_right().indexOf(selectAnswer) < 0) {
                        titleMap.get(selectAnswer).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.wronganswer_icon));
                        titleMap.get(selectAnswer).setText("");
                        contentMap.get(selectAnswer).setTextColor(0xffe50011);
                    }
                }
                for (int i = 0; i < question.getAnswer_right().length(); i++) {
                    String rightAnswer = question.getAnswer_right().substring(i, i + 1);
                    titleMap.get(rightAnswer).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.correctanswer_icon));
                    titleMap.get(rightAnswer).setText("");
                    contentMap.get(rightAnswer).setTextColor(0xff5db430);
                }
            }
            // The record and the hidden button come last, after all marking, so the saved string
            // is the sorted one compared above.
            saveQuestioned(chosenAnswer, isRight);
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a tap on a single-choice or true/false row. It marks the result, locks every row and
     * saves the tapped letter.
     */
    private void clickAnswer(String letter) {
        isClick = true;
        int isRight = 0;
        // "对" and "错" are turned into A and B, the letters selectList gives the true and false
        // rows. For right "对" and a tap on B, B turns red and A turns green.
        String rightAnswer = question.getAnswer_right();
        if (rightAnswer.equals("对")) {
            rightAnswer = "A";
        } else if (rightAnswer.equals("错")) {
            rightAnswer = "B";
        }
        if (letter.equals(rightAnswer)) {
            isRight = 1;
            titleMap.get(letter).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.correctanswer_icon));
            titleMap.get(letter).setText("");
            contentMap.get(letter).setTextColor(0xff5db430);
            if (onChangeViewPager != null) {
                onChangeViewPager.onChange();
            }
        } else {
            titleMap.get(letter).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.wronganswer_icon));
            titleMap.get(letter).setText("");
            titleMap.get(rightAnswer).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.correctanswer_icon));
            titleMap.get(rightAnswer).setText("");
            contentMap.get(letter).setTextColor(0xffe50011);
            // Only the wrong branch colours the text of the right option, because in the right
            // branch that option is the tapped one.
            contentMap.get(rightAnswer).setTextColor(0xff5db430);
        }
        // Disabling all rows stops a second tap from overwriting the first result and its saved
        // record.
        if (isClick) {
            for (int i = 0; i < answerLayout.size(); i++) {
                answerLayout.get(i).setClickable(false);
            }
        }
        saveQuestioned(letter, isRight);
    }

    /**
     * Writes the attempt as a map of question id, matching id, chosen letters, a 0/1 right flag
     * and subject. It then shows the explanation panel.
     */
    private void saveQuestioned(String chosenAnswer, int isRight) {
        Map<String, Object> answerMap = new HashMap<>();
        answerMap.put("questionId", question.getQuestionId());
        answerMap.put("matchingId", question.getMatchingId());
        answerMap.put("answer", chosenAnswer);
        answerMap.put("isRight", isRight);
        answerMap.put("subject", question.getType_kemu());
        // A question answered before has its record updated; otherwise a record is added.
        if (!dbManager.queryQuestioned(question.getQuestionId(), question.getType_kemu()).isEmpty()) {
            dbManager.updateQuestioned(answerMap);
        } else {
            dbManager.addQuestioned(answerMap);
        }
        // For exam types 7 to 9 the result is also written into the Question object, where callers
        // of getQuestion can read it.
        if (examType == 7 || examType == 8 || examType == 9) {
            question.setIsRight(isRight);
            question.setAnswer(chosenAnswer);
        }
        mQuestionAnswerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the question shown here. For exam types 7 to 9 it also carries the latest chosen
     * answer and right flag.
     */
    public Question getQuestion() {
        return question;
    }

    /**
     * Switches the page between two display modes. Mode 0 clears a shown answer, but only when no
     * attempt is saved. Mode 1 reveals the right answer and locks the rows. Any other value
     * changes nothing.
     */
    public void showMode(int mode) {
        if (question != null) {
            String rightAnswer = question.getAnswer_right();
            if (mode == 0) {
                Map<String, Object> map = dbManager.queryQuestioned(question.getQuestionId(), question.getType_kemu());
                // A saved attempt keeps its marks in mode 0. Only pages with no answered record
                // are reset.
                if (map.isEmpty() || map.get("answer") == null) {
                    if (rightAnswer.length() > 1) {
                        for (int i = 0; i < rightAnswer.length(); i++) {
                            String answer = question.getAnswer_right().substring(i, i + 1);
                            // The correct-answer icon cleared the label text, so resetting puts
                            // back the plain icon, the letter and white text. Only right letters
                            // are restored, because mode 1 marks nothing else.
                            titleMap.get(answer).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.question_select_icon));
                            titleMap.get(answer).setText(answer);
                            titleMap.get(answer).setTextColor(0xfffefefe);
                            contentMap.get(answer).setTextColor(0xff4b4848);
                        }
                    } else {
                        if (rightAnswer.equals("对")) {
                            rightAnswer = "A";
                        } else if (rightAnswer.equals("错")) {
                            rightAnswer = "B";
                        }
                        titleMap.get(rightAnswer).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.question_select_icon));
                        titleMap.get(rightAnswer).setText(rightAnswer);
                        titleMap.get(rightAnswer).setTextColor(0xfffefefe);
                        contentMap.get(rightAnswer).setTextColor(0xff4b4848);
                    }
                    // Hides the explanation and makes every row tappable again, so the question
                    // can be answered fresh.
                    mQuestionAnswerLayout.setVisibility(View.GONE);
                    for (int i = 0; i < answerLayout.size(); i++) {
                        answerLayout.get(i).setClickable(true);
                    }
                }
            } else if (mode == 1) {
                if (rightAnswer.length() > 1) {
                    for (int i = 0; i < rightAnswer.length(); i++) {
                        String answer = question.getAnswer_right().substring(i, i + 1);
                        titleMap.get(answer).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.correctanswer_icon));
                        titleMap.get(answer).setText("");
                        contentMap.get(answer).setTextColor(0xff5db430);
                        // Hides the submit button, so a question whose answer is already shown
                        // cannot be submitted.
                        button.setVisibility(View.GONE);
                    }
                } else {
                    if (rightAnswer.equals("对")) {
                        rightAnswer = "A";
                    } else if (rightAnswer.equals("错")) {
                        rightAnswer = "B";
                    }
                    titleMap.get(rightAnswer).setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.correctanswer_icon));
                    titleMap.get(rightAnswer).setText("");
                    contentMap.get(rightAnswer).setTextColor(0xff5db430);
                }
                mQuestionAnswerLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < answerLayout.size(); i++) {
                    answerLayout.get(i).setClickable(false);
                }
            }
        }
    }

    /**
     * Runs each time the page returns to the foreground. It reapplies the current global mode and
     * then loads the question image, if there is one.
     */
    @Override
    public void onResume() {
        super.onResume();
        showMode(MyApplication.getNowMode());

        if (question != null) {
            Log.d("TAG", "question.content=" + question.getQuestion());
        }
        if (question != null && AppUtil.isNotEmpty(question.getImgUrl())) {
            // URLs without ".gif" go through ImageLoader with the cached options. GIF URLs are
            // downloaded as raw bytes so GifImageView can animate them.
            if (question.getImgUrl().indexOf(".gif") < 0) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(question.getImgUrl(), questionItemImg, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // On failure, the image view is given a fixed 100 dp height, a 20 dp
                        // bottom margin and horizontal centring, and it shows the error drawable.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AppUtil.convertDpToPx(100));
                        lp.bottomMargin = AppUtil.convertDpToPx(20);
                        lp.gravity = Gravity.CENTER_HORIZONTAL;
                        questionItemImg.setLayoutParams(lp);
                        questionItemImg.setImageDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.question_img_error));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The tap-to-enlarge action is attached only after a successful load. It
                        // passes the image URL in the bundle under "imgUrl".
                        questionItemImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                bundle.putString("imgUrl", question.getImgUrl());
                                baseActivity.pushView(TouchImageViewActivity.class, bundle);
                            }
                        });
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            } else {
                // onPostExecute receives the downloaded bytes. A null or empty array gets the same
                // error placeholder as a failed normal image.
                new GifDataDownloader() {
                    @Override
                    protected void onPostExecute(byte[] bytes) {
                        if (bytes != null && bytes.length > 0) {
                            questionItemImg.setBytes(bytes);
                            questionItemImg.startAnimation();
                        } else {
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AppUtil.convertDpToPx(100));
                            lp.bottomMargin = AppUtil.convertDpToPx(20);
                            lp.gravity = Gravity.CENTER_HORIZONTAL;
                            questionItemImg.setLayoutParams(lp);
                            questionItemImg.setImageDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.question_img_error));
                        }
                    }
                }.execute(question.getImgUrl());
            }
            // The view is made visible at once, before either load finishes, so the result or the
            // placeholder appears in place.
            questionItemImg.setVisibility(View.VISIBLE);
        } else {
            questionItemImg.setVisibility(View.GONE);
        }
        Log.d("TAG", "questionItem onResume");
    }

    /**
     * Registers the listener that is called after a correct answer. Without one, correct answers
     * only change the marks.
     */
    public void setOnViewPagerChange(OnChangeViewPager onChangeViewPager) {
        this.onChangeViewPager = onChangeViewPager;
    }

    /**
     * Callback with a single method, which clickAnswer and sendAnswer call after a correct answer.
     */
    public interface OnChangeViewPager {
        void onChange();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Starts the GIF animation when the page becomes visible, paired with the stop in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        questionItemImg.startAnimation();

    }

    /**
     * Stops the GIF animation while the page is not visible.
     */
    @Override
    public void onStop() {
        super.onStop();

        questionItemImg.stopAnimation();

    }

    @Override
    public void onDestroy() {
        Log.d("TAG", "onDestroy");
        super.onDestroy();
    }

}
