/*
 * Shows a swipeable set of driving-test questions, loaded from the local question database by the
 * intent's exam type and subject, one page per question. initView loads the list through
 * queryQuestionsByExamType, builds the pager adapter and wires every listener. The page listener
 * then keeps the "n/N" counter, the favourite label and, for sequential practice, the saved
 * position in MyApplication.config in step with the visible page. The counter opens a numbered
 * answer panel whose clear button leads to a dialog that wipes answer records. Share and
 * display-mode panels sit over a second backdrop, and the back key closes those first.
 */
package com.app.okxueche.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.adapter.QuestionFragmentPagerAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.entiy.Question;
import com.app.okxueche.fragment.QuestionItemFragment;
import com.app.okxueche.fragment.QuestionModelFragment;
import com.app.okxueche.fragment.QuestionShareFragment;
import com.app.okxueche.fragment.RandomNumFragment;
import com.app.okxueche.fragment.SelectNumFragment;
import com.app.okxueche.fragment.TestTopicFragment;
import com.app.okxueche.sqlite.QuestionDBManager;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.view.TTLDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QuestionsViewPageActivity extends BaseActivity {

    @ViewInject(R.id.question_viewpager_bg)
    private View mQuestionViewpagerBg;
    @ViewInject(R.id.question_viewpager)
    private ViewPager mQuestionViewPager;
    @ViewInject(R.id.question_count)
    private TextView mQuestionCount;

    @ViewInject(R.id.collection_question)
    private TextView mCollectionQuestion;
    @ViewInject(R.id.share_question)
    private TextView mShareQuestion;
    @ViewInject(R.id.simple_question)
    private TextView mSimpleQuestion;

    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;

    @ViewInject(R.id.question_top_title)
    private RelativeLayout mQuestionTopLayout;

    @ViewInject(R.id.question_share_bg)
    private View mQuestionShareBg;

    /**
     * Subject code from the intent; "1" and "4" decide which saved-position key is read and
     * written.
     */
    private String subject;
    /**
     * Defaults to 1 (sequential practice); 2 shuffles the full list, and the other values select
     * queries in queryQuestionsByExamType and which answer panel the counter opens.
     */
    private int examType;
    private QuestionDBManager dbManager;
    private TestTopicFragment testTopicFragment;
    private SelectNumFragment selectNumFragment;
    private RandomNumFragment randomNumFragment;
    private QuestionShareFragment questionShareFragment;
    private QuestionModelFragment questionModelFragment;
    private FragmentManager fm;
    /**
     * Shared by every panel method; each one begins and commits its own transaction, so nothing is
     * carried over between calls.
     */
    private FragmentTransaction transaction;
    private QuestionFragmentPagerAdapter adapter;
    private int specialType;
    /**
     * Read only for exam type 5; for every other type it stays null when passed to
     * RandomNumFragment.
     */
    private String specialChildType;

    /**
     * Last page reported by onPageSelected, used to return to the same page after the adapter is
     * re-set for a display-mode change.
     */
    private int nowpager;
    /**
     * Starts empty and is replaced by the loaded list in its final order; the clear dialog reads
     * its size and items.
     */
    private List<Question> questionList = new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.questions_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        subject = mIntent.getStringExtra("subjectType");
        examType = mIntent.getIntExtra("examType", 1);
        specialType = mIntent.getIntExtra("specialType", 0);
        dbManager = new QuestionDBManager(mContext);
        fm = getSupportFragmentManager();
        mNavTitle.setVisibility(View.GONE);
        mQuestionTopLayout.setVisibility(View.VISIBLE);

        // Declared final so the listeners below can capture it; the counter, the page listener and
        // the random panel all read this same list.
        final List<Question> questions = queryQuestionsByExamType(subject);
        if (questions != null) {
            if (examType == 2) {
                // Exam type 2 shuffles in place, so each opening shows the questions in a new
                // order.
                Collections.shuffle(questions);
            }
            questionList = questions;
        }

        // The counter starts at page one, e.g. "1/500" for a 500-question list.
        mQuestionCount.setText("1/" + questions.size());

        adapter = new QuestionFragmentPagerAdapter(fm, questions, examType, new QuestionFragmentPagerAdapter.OnItemClick() {
            @Override
            public void onClick() {
                // A click on a question page starts a timer that, one second later, advances the
                // pager by one page and then cancels itself, so the one-second repeat period stops
                // after that first step.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's background thread, so the pager change is
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mQuestionViewPager.setCurrentItem(mQuestionViewPager.getCurrentItem() + 1);
                                timer.cancel();
                            }
                        });
                    }
                }, 1000, 1000);
            }
        });
        mQuestionViewPager.setAdapter(adapter);
        // 设置缓存页面数量
        mQuestionViewPager.setOffscreenPageLimit(3);
        mQuestionViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so position 4 in a 100-question list shows "5/100".
                mQuestionCount.setText((position + 1) + "/" + questions.size());
                nowpager = position;
                // Only sequential practice (type 1) records its position: subject "4" under
                // "questionNowPagefour", any other under "questionNowPage".
                if (examType == 1) {
                    SharedPreferences.Editor editor = MyApplication.config.edit();
                    editor.putInt(subject.equals("4") ? "questionNowPagefour" : "questionNowPage", position);
                    editor.commit();
                }


                // The favourite label is re-read from the database on every page change, because
                // each page can hold a different favourite state.
                Question question = adapter.getQuestionAtPosition(position);

                if (question != null) {
                    int count = dbManager.queryCollectionQuestion(question);
                    if (count > 0) {
                        mCollectionQuestion.setText("已收藏");
                    } else {
                        mCollectionQuestion.setText("收 藏");
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 点击显示底部答题界面
        mQuestionCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The counter toggles the panel: it hides the panel when it is showing and
                // otherwise adds or re-shows it.
                if (examType == 1) {

                    if (selectNumFragment != null && selectNumFragment.getIsShow()) {
                        hideBottomLayout();
                    } else {
                        addBottomLayout();
                    }

                } else if (examType == 2 || examType == 3 || examType == 4 || examType == 5||examType==7||examType==8||examType==9) {
                    if (randomNumFragment != null && randomNumFragment.getIsShow()) {
                        hideRandomBottomLayout();
                    } else {
                        // The panel gets the pager's own list, so its entries follow the same
                        // order, including the shuffle for type 2.
                        addRandomBottomLayout(questions);
                    }
                }
            }
        });

        mQuestionViewpagerBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the dim backdrop closes whichever answer panel belongs to the current
                // exam type.
                if (examType == 1) {
                    hideBottomLayout();
                } else if (examType == 2 || examType == 3 || examType == 4 || examType == 5||examType==7||examType==8||examType==9) {
                    hideRandomBottomLayout();
                }
            }
        });

        mShareQuestion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addShareLayout();
            }
        });

        mQuestionShareBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share backdrop serves both panels; each hide method acts only when its own
                // fragment is showing, so calling both is harmless.
                hideShareLayout();
                hideQuestionModelLayout();
            }
        });

        mSimpleQuestion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addQuestionModelLayout();
            }
        });

        // Only sequential practice restores a saved page, and only for subjects "1" and "4"; every
        // other case starts at the first page.
        if (examType == 1) {
            if (subject.equals("1")) {
                mQuestionViewPager.setCurrentItem(MyApplication.getQuestionNowPage());
            } else if (subject.equals("4")) {
                mQuestionViewPager.setCurrentItem(MyApplication.getQuestionNowPageFour());
            }
        }
        // onPageSelected does not fire for the page shown first, so its label is read here.
        if (!questions.isEmpty() && dbManager.queryCollectionQuestion(adapter.getQuestionAtPosition(mQuestionViewPager.getCurrentItem())) > 0) {
            mCollectionQuestion.setText("已收藏");
        }

        mCollectionQuestion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the favourite state of the visible question: it adds the question when
                // the stored count is zero or less, otherwise it deletes it, and the label
                // follows.
                Question question = adapter.getQuestionAtPosition(mQuestionViewPager.getCurrentItem());

                if (question != null) {
                    int count = dbManager.queryCollectionQuestion(question);
                    if (count <= 0) {
                        dbManager.addCollectionQuestion(question);
                        mCollectionQuestion.setText("已收藏");
                    } else {
                        dbManager.deleteCollectionQuestion(question);
                        mCollectionQuestion.setText("收 藏");
                    }
                }
            }
        });
    }


    /**
     * Maps the exam type to one database query: 3 and 4 use specialType with child type "1", 5
     * uses the child type from the intent, 6 is random filtered by "isWrite", 7 unanswered, 8
     * wrong with "0", 9 favourites, and any other value, including 1 and 2, loads the whole
     * subject.
     */
    private List<Question> queryQuestionsByExamType(String subject) {
        List<Question> questions = new ArrayList<>();
        if (examType == 3 || examType == 4) {// 专项练习
            questions = dbManager.queryQuestionBySpecialType(subject, specialType + "", "1");
        } else if (examType == 5) {// 专项练习子类
            specialChildType = mIntent.getStringExtra("specialChildType");
            questions = dbManager.queryQuestionBySpecialType(subject, specialType + "", specialChildType);
        } else if (examType == 6) { // 随机出题
            boolean isWrite = mIntent.getBooleanExtra("isWrite", false);
            questions = dbManager.queryQuestionByRandom(subject, isWrite);
        } else if (examType == 7) { //未作答的
            questions = dbManager.queryQuestionIsNoWrite(subject);
        } else if (examType == 8) {//错题
            questions = dbManager.queryQuestionIsWrong(subject, "0");
        } else if (examType == 9) {//收藏
            questions = dbManager.queryCollectionQuestions(subject);
        } else {
            questions = dbManager.queryQuestions(subject);
        }

        return questions;
    }

    /**
     * Fades in the dim backdrop that sits behind the answer panels; tapping it hides them again.
     */
    private void showPopwindowBg() {
        Animation alphaAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        mQuestionViewpagerBg.setAnimation(alphaAnimation);
        mQuestionViewpagerBg.setVisibility(View.VISIBLE);
    }

    /**
     * 添加答题界面
     */
    private void addBottomLayout() {
        // 显示背景
        showPopwindowBg();

        transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_bottom_enter, R.anim.fragment_bottom_exit);
        // The panel is created and added to question_bottom_layout only once, and is then shown or
        // hidden. Its selection and clear callbacks therefore stay the ones set here.
        if (selectNumFragment == null) {
            selectNumFragment = SelectNumFragment.newInterface(subject, examType, new SelectNumFragment.SelectNumClickListener() {
                @Override
                public void click(Question question, AdapterView<?> parent, View view, int position, long id) {
                    // A question's number is treated as one-based, so number 12 turns to page
                    // index 11.
                    mQuestionViewPager.setCurrentItem(question.getNum() - 1);
                    hideBottomLayout();
                }
            }, new SelectNumFragment.ClearClickListener() {
                @Override
                public void click() {
                    showTTLDialog();
                }
            });
            transaction.add(R.id.question_bottom_layout, selectNumFragment);
        } else {
            transaction.show(selectNumFragment);
        }
        transaction.commit();
    }

    /**
     * Asks for confirmation before clearing answer records; the negative button just closes the
     * dialog.
     */
    private void showTTLDialog() {
        TTLDialog ttlDialog = new TTLDialog();
        ttlDialog.AlertDialogView(mContext, "温馨提示", "确认删除答题记录？", new TTLDialog.DialogChoiceBtnClickListener() {
            @Override
            public void onPositiveBtnClickListener() {
                // Clears the subject's answer records and resets the saved page to 0, but only for
                // subjects "1" and "4".
                dbManager.deleteQuestionedCount(subject);
                SharedPreferences.Editor editor = MyApplication.config.edit();
                if (subject.equals("1")) {
                    editor.putInt("questionNowPage", 0);
                } else if (subject.equals("4")) {
                    editor.putInt("questionNowPagefour", 0);
                }
                editor.commit();
                // Re-setting the same adapter rebuilds the pages so they no longer show the
                // cleared answers, and the pager then returns to page 1.
                mQuestionViewPager.setAdapter(adapter);
                mQuestionViewPager.setCurrentItem(0);
                mQuestionCount.setText("1" + "/" + questionList.size());
                // No onPageSelected fires here either, so page 1's label is read as at the start.
                mCollectionQuestion.setText(dbManager.queryCollectionQuestion(adapter.getQuestionAtPosition(0)) > 0 ? "已收藏" : "收 藏");
                if (examType == 1) {
                    hideBottomLayout();
                } else if (examType == 2 || examType == 3 || examType == 4 || examType == 5||examType==7||examType==8||examType==9) {
                    // The panel keeps the pager's list and order, with the cleared results dropped.
                    // randomNumFragment exists here because the dialog is only reached from its
                    // clear button for these types.
                    for (Question question : questionList) {
                        question.setIsRight(null);
                    }
                    randomNumFragment.setDataList(questionList);
                    hideRandomBottomLayout();
                }
            }

            @Override
            public void onNegativeBtnClickListener() {

            }
        });
        ttlDialog.setNegativeBtnText("取消");
        ttlDialog.setPositiveBtnText("确认");
        ttlDialog.show();
    }


    /**
     * 移除答题界面
     */
    private void removeBottomLayout() {
        // The fragment is hidden rather than removed, so addBottomLayout can show the same
        // instance again.
        transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_bottom_enter, R.anim.fragment_bottom_exit);
        transaction.hide(selectNumFragment);
        transaction.commit();
    }


    /**
     * 隐藏答题界面
     */
    private void hideBottomLayout() {
        // Hiding the panel and the backdrop happens only while the panel is showing, so extra
        // calls do nothing.
        if (selectNumFragment != null && selectNumFragment.getIsShow()) {
            removeBottomLayout();
            mQuestionViewpagerBg.setVisibility(View.GONE);
        }
    }


    /**
     * 添加非顺序练习的答题界面
     */
    private void addRandomBottomLayout(List<Question> questions) {
        // 显示背景
        showPopwindowBg();

        transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_bottom_enter, R.anim.fragment_bottom_exit);
        // Like the sequential panel, it is built once; the list, exam type and special types
        // passed here are the ones used for the rest of this screen.
        if (randomNumFragment == null) {
            randomNumFragment = RandomNumFragment.newInterface(subject, specialType, specialChildType, questions, examType, new RandomNumFragment.SelectNumClickListener() {
                @Override
                public void click(Question question, AdapterView<?> parent, View view, int position, long id) {
                    mQuestionViewPager.setCurrentItem(question.getNum() - 1);
                    hideRandomBottomLayout();
                }
            }, new RandomNumFragment.ClearClickListener() {
                @Override
                public void click() {
                    showTTLDialog();
                }
            });
            transaction.add(R.id.question_bottom_layout, randomNumFragment);
        } else {
            transaction.show(randomNumFragment);
        }
        transaction.commit();
    }


    /**
     * 移除非顺序练习的答题界面
     */
    private void removeRandomBottomLayout() {
        // Hidden rather than removed, so addRandomBottomLayout can re-show the same instance.
        transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_bottom_enter, R.anim.fragment_bottom_exit);
        transaction.hide(randomNumFragment);
        transaction.commit();
    }

    /**
     * 隐藏非顺序练习的答题界面
     */
    private void hideRandomBottomLayout() {
        if (randomNumFragment != null && randomNumFragment.getIsShow()) {
            removeRandomBottomLayout();
            mQuestionViewpagerBg.setVisibility(View.GONE);
        }
    }

    private void addShareLayout() {
        // The share panel is given the question_view of the current page's fragment, so it shares
        // what is on screen.
        Fragment questionItemFragment = adapter.getFragment(mQuestionViewPager.getCurrentItem());
        View shareView = questionItemFragment.getView().findViewById(R.id.question_view);
        Animation alphaAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        mQuestionShareBg.setAnimation(alphaAnimation);
        mQuestionShareBg.setVisibility(View.VISIBLE);


        transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_bottom_enter, R.anim.fragment_bottom_exit);
        // A new share fragment replaces the field on every call, and hideShareLayout removes it
        // again.
        questionShareFragment = QuestionShareFragment.newInterface(shareView);
        transaction.add(R.id.question_share_layout, questionShareFragment);
        transaction.commit();
    }

    private void hideShareLayout() {
        // Unlike the answer panels, this fragment is removed, not hidden, so each share starts
        // fresh.
        if (questionShareFragment != null && questionShareFragment.isShow()) {
            transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_bottom_enter, R.anim.fragment_bottom_exit);
            transaction.remove(questionShareFragment);
            transaction.commit();
            mQuestionShareBg.setVisibility(View.GONE);
        }
    }

    private void addQuestionModelLayout() {
        Animation alphaAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        mQuestionShareBg.setAnimation(alphaAnimation);
        mQuestionShareBg.setVisibility(View.VISIBLE);


        transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_bottom_enter, R.anim.fragment_bottom_exit);
        // A fresh mode panel is built on each call and removed when it is hidden.
        questionModelFragment = QuestionModelFragment.newInterface();
        questionModelFragment.setQuestionModelClickListener(new QuestionModelFragment.QuestionModelClickListener() {

            @Override
            public void onClick(int mode) {
                // A new mode is stored under "nowmode" and applied to the current page. The
                // adapter is then re-set so all pages redraw in that mode, and the pager returns
                // to nowpager. Choosing the current mode only closes the panel.
                if (MyApplication.getNowMode() != mode) {
                    SharedPreferences.Editor editor = MyApplication.config.edit();
                    editor.putInt("nowmode", mode);
                    editor.commit();
                    QuestionItemFragment questionItemFragment = (QuestionItemFragment) adapter.getItem(mQuestionViewPager.getCurrentItem());
                    questionItemFragment.showMode(mode);
                    mQuestionViewPager.setAdapter(adapter);
                    mQuestionViewPager.setCurrentItem(nowpager);
                }
                hideQuestionModelLayout();
            }
        });
        transaction.add(R.id.question_share_layout, questionModelFragment);
        transaction.commit();
    }

    private void hideQuestionModelLayout() {
        if (questionModelFragment != null && questionModelFragment.isShow()) {
            transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.fragment_bottom_enter, R.anim.fragment_bottom_exit);
            transaction.remove(questionModelFragment);
            transaction.commit();
            mQuestionShareBg.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        // "nowmode" is cleared when the screen is destroyed, so the chosen display mode lasts only
        // while this screen is open.
        SharedPreferences.Editor editor = MyApplication.config.edit();
        editor.remove("nowmode");
        editor.commit();
        super.onDestroy();
    }

    // 按键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back closes the share panel first, then the mode panel. Otherwise it leaves the screen
        // through popView, unless a progress dialog is open: then it closes the dialog and falls
        // back to the default back handling. The answer panels are not part of this order.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (questionShareFragment != null && questionShareFragment.isShow()) {
                hideShareLayout();
            } else if (questionModelFragment != null && questionModelFragment.isShow()) {
                hideQuestionModelLayout();
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    return super.onKeyDown(keyCode, event);
                }
                popView();
            }
            handled = true;
        } else {
            // Keys other than back keep the default handling.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
