/*
 * Runs a timed mock exam, or replays a saved one, as a ViewPager of question pages with a numbered
 * grid fragment beside it. initView reads the intent, loads questions from QuestionDBManager, and
 * wires the pager adapter, grid fragment, countdown and buttons. Each answer callback updates the
 * shared questions list, score and counters, refreshes the grid and advances the pager. Submitting
 * stores a TestPaper and its questions under one seconds-based id, posts the score through GetTask
 * when a user is logged in, then opens TestResultActivity and leaves this screen. In query mode
 * the timer and submit button are hidden.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.adapter.TestQuestionFragmentPagerAdapter;
import com.app.okxueche.adapter.TestQuestionFragmentPagerAdapter.OnItemClick;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.entiy.Question;
import com.app.okxueche.entiy.TestPaper;
import com.app.okxueche.fragment.QuestionShareFragment;
import com.app.okxueche.fragment.TestTopicFragment;
import com.app.okxueche.fragment.TestTopicFragment.NumItemClick;
import com.app.okxueche.sqlite.QuestionDBManager;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.task.GetTask.GetUiChange;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.TTLDialog;
import com.app.okxueche.view.TTLDialog.DialogChoiceBtnClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TestQuestionViewPagerActivity extends BaseActivity {

	private TestTopicFragment testTopicFragment;
	
	private QuestionShareFragment questionShareFragment;
	
	@ViewInject(R.id.nav_back)
	private ImageView mNavBack;

	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;

	private FragmentManager fm;

	private FragmentTransaction transaction;
	
	@ViewInject(R.id.question_viewpager)
	private ViewPager mQuestionViewPager;

	private List<Question> questions = new ArrayList<Question>();

	private TestQuestionFragmentPagerAdapter testQuestionFragmentPagerAdapter;

	@ViewInject(R.id.question_viewpager_bg)
	private View mQuestionViewpagerBg;
	
	@ViewInject(R.id.test_question_time)
	private TextView mTestQuestionTime;

	@ViewInject(R.id.send_test_question)
	private TextView mSendTestQuestion;
	
	@ViewInject(R.id.test_collection_question)
	private TextView mTestCollectionQuestion;
	
	private String subject;

	private QuestionDBManager dbManager;
	
	@ViewInject(R.id.test_question_top_title)
	private RelativeLayout mQuestionTopLayout;
	
	/**
	 * Points from right answers: 2 each when subject is "4", otherwise 1, so a full paper of 50 or
	 * 100 questions totals 100 either way.
	 */
	private int score = 0;

	private int wrongCount = 0;

	/**
	 * Wrong answers at which the give-up dialog starts appearing; lowered to 6, with a 50-question
	 * limit, when subject is "4".
	 */
	private int maxWrongCount = 11;
	
	private int maxQuestionCount = 100;

	private int answeredCount = 0;

	/**
	 * Countdown display state, decremented by onTick from 44:59; it is kept apart from
	 * CountDownTimer's own remaining time.
	 */
	private int minute = 44;

	private int second = 59;

	/**
	 * Start time in ms, taken in initView; sendTestQuestion subtracts it from endTime to get the
	 * elapsed time.
	 */
	private long nowTime;

	/**
	 * Set on submit; endTime / 1000 as a string is the paper id saved locally and passed to the
	 * result screen, so it must be set before the upload callback reads it.
	 */
	private long endTime;

	private CountDownTimer countDownTimer;
	
	/**
	 * True when replaying a stored paper named by the intent's testId; hides the timer and the
	 * submit button.
	 */
	private boolean query = false;

	private boolean onlyWrong =false;
	
	/**
	 * Cleared by the first "continue" on the too-many-wrong dialog, so that dialog is not shown
	 * again.
	 */
	private boolean showWrongDialog = true;
	
	@ViewInject(R.id.test_share_question)
	private TextView mTestShareQuestion;
	
	@ViewInject(R.id.question_share_bg)
	private View mQuestionShareBg;
	
	private GetTask task;
	
	@Override
	protected int getLayoutId() {
		return R.layout.questions_view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Query mode has no countdown.
		if(countDownTimer!=null){
			countDownTimer.cancel();
		}
	}

	private void initView() {
		nowTime = System.currentTimeMillis();
		subject = mIntent.getStringExtra("subjectType");
		query = mIntent.getBooleanExtra("query", false);
		onlyWrong = mIntent.getBooleanExtra("onlyWrong", false);
		dbManager = new QuestionDBManager(mContext);
		fm = this.getSupportFragmentManager();
		mNavTitle.setVisibility(View.GONE);
		mQuestionTopLayout.setVisibility(View.VISIBLE);
		questions = new ArrayList<Question>();
		// Must run after query and onlyWrong are read, since getExamQuestions branches on them.
		questions = getExamQuestions(subject);
		if(subject.equals("4")){
			maxWrongCount = 6;
			maxQuestionCount = 50;
		}
		testQuestionFragmentPagerAdapter= new TestQuestionFragmentPagerAdapter(fm, questions,query, new OnItemClick() {
			@Override
			public void onClick(Question question) {
				// answeredCount counts answer callbacks rather than distinct questions, and it drives
				// both the unanswered count on submit and the quit prompt.
				answeredCount++;
				for (int i = 0; i < questions.size(); i++) {
					// Matching by id writes the answer back into this activity's list, which both
					// the grid and the saved paper read.
					if(question.getQuestionId() == questions.get(i).getQuestionId()){
						questions.get(i).setAnswer(question.getAnswer());
						questions.get(i).setIsRight(question.getIsRight());
						if(question.getIsRight()==1){
							if(subject.equals("4")){
								score+=2;	
							}else{
								score+=1;
							}
						}else if(AppUtil.isNotEmpty(question.getAnswer()) && question.getIsRight()==0){
							wrongCount++;
							// With maxWrongCount 11 the dialog appears at the 11th wrong answer
							// and again on each later one until "continue" is picked; choosing
							// submit ends the exam.
							if(wrongCount>=maxWrongCount && showWrongDialog){
								TTLDialog dialog = new TTLDialog();
								dialog.AlertDialogView(mContext,
										"温馨提示", "您已答错" + wrongCount + "道题，是否继续答题？",
										new DialogChoiceBtnClickListener() {
											@Override
											public void onPositiveBtnClickListener() {
												sendTestQuestion();
											}
											@Override
											public void onNegativeBtnClickListener() {
												showWrongDialog = false;
											}
										});
								dialog.setNegativeBtnText("继续答题");
								dialog.setPositiveBtnText("交卷");
								dialog.show();
							}
						}
					}
				}
				
				testTopicFragment.getAdapter().refreshUIByReplaceData(questions);
				testTopicFragment.setRightCountText(questions);
					
				// move on to the next question after a short delay
				final Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mQuestionViewPager.setCurrentItem(mQuestionViewPager.getCurrentItem() + 1);
								timer.cancel();
							}
						});
					}
				};
				// The task first runs after 500 ms and cancels its Timer from the UI runnable, so
				// the repeat stops once the page has advanced.
				timer.schedule(task, 500, 500);

			}
		});

		LayoutParams layoutParams = (LayoutParams) mQuestionViewPager.getLayoutParams();
		// Reserves 104 dp, converted to pixels, below the pager.
		layoutParams.bottomMargin = AppUtil.convertDpToPx(104);
		mQuestionViewPager.setLayoutParams(layoutParams);
		mQuestionViewPager.setAdapter(testQuestionFragmentPagerAdapter);
		// Keeps three pages on each side of the current one alive, so their fragments keep their
		// views.
		mQuestionViewPager.setOffscreenPageLimit(3);
		mQuestionViewPager.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the grid's highlighted number in step with swipes.
				testTopicFragment.setShowPositions(position);
				
				Question question =testQuestionFragmentPagerAdapter.getQuestionAtPosition(position);
				if(question!=null){
					// A count above zero means the question is already in the saved collection, so
					// the label shows it as collected.
					int count = dbManager.queryCollectionQuestion(question);
					if(count>0){
						mTestCollectionQuestion.setText("已收藏");
					}else{
						mTestCollectionQuestion.setText("收 藏");
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		// onPageSelected does not fire for the page shown first, so its label is read here.
		if(!questions.isEmpty() && dbManager.queryCollectionQuestion(questions.get(0))>0){
			mTestCollectionQuestion.setText("已收藏");
		}
		// Creates testTopicFragment, which the adapter callback and page listener above use later,
		// so this must run before any page is answered or selected.
		showTestTopicLayout();
		
		// Numbers are 1-based display indexes assigned in list order, then pushed to the grid.
		for (int i = 0; i < questions.size(); i++) {
			Question question = questions.get(i);
			question.setNum(i+1);
		}
		testTopicFragment.getAdapter().refreshUIByReplaceData(questions);
		
		// The grid reports when its panel opens or closes, and the dimmed background over the
		// pager follows it.
		testTopicFragment.setShowCallBack(new TestTopicFragment.ShowCallBack() {
			@Override
			public void callBack(boolean isShow) {
				if(isShow){
					showPopwindowBg();
				}else{
					mQuestionViewpagerBg.setVisibility(View.GONE);
				}
			}
		});
		
		
		if(query){
			mTestQuestionTime.setVisibility(View.GONE);
			mSendTestQuestion.setVisibility(View.GONE);
		}else{
			mTestQuestionTime.setText(minute+":"+second);
			// 45 minutes at 1 s intervals; onTick only moves the minute and second fields and
			// stops changing them at 00:00, and onFinish is empty.
			countDownTimer =new CountDownTimer(45 * 60 * 1000,1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					if(minute!=0 || second!=0){
						// Borrows a minute: at 5:00, second is set to 60 and then decremented,
						// giving 04:59.
						if(second==0){
							second=60;
							minute--;
						}
						second--;
						String secondText;
						// Zero-pads each part, so 4 minutes 7 seconds shows as 04:07; the text set
						// before start is unpadded.
						if(second<10){
							secondText = "0"+ second;
						}else{
							secondText = second+"";
						}
						String minuteText;
						if(minute<10){
							minuteText = "0"+minute;
						}else{
							minuteText = minute+"";
						}
						mTestQuestionTime.setText(minuteText+":"+secondText);
					}
				}
				@Override
				public void onFinish() {
				}
			}.start();

			mSendTestQuestion.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With 100 allowed and 97 answered the dialog reports 3 unanswered. The timer
					// pauses while it is open; "continue" calls start(), which begins a fresh
					// 45-minute run while the display resumes from the stored minute and second.
					if(answeredCount<maxQuestionCount){
						countDownTimer.cancel();
						TTLDialog dialog = new TTLDialog();
						dialog.AlertDialogView(mContext, "温馨提示",
								"您还有" +(maxQuestionCount-answeredCount)+"道题未做", new DialogChoiceBtnClickListener() {
									@Override
									public void onPositiveBtnClickListener() {
										sendTestQuestion();
									}
									@Override
									public void onNegativeBtnClickListener() {
										countDownTimer.start();
									}
								});
						dialog.setNegativeBtnText("继续答题");
						dialog.setPositiveBtnText("交卷");
						dialog.show();
					}else{
						sendTestQuestion();
					}
				}
			});
		}
		
		
		mTestCollectionQuestion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the current page's question in the collection table and updates the
				// label to match.
				Question question = testQuestionFragmentPagerAdapter.getQuestionAtPosition(mQuestionViewPager.getCurrentItem());
				if(question!=null){
					int count = dbManager.queryCollectionQuestion(question);
					if(count<=0){
						 dbManager.addCollectionQuestion(question);
						 mTestCollectionQuestion.setText("已收藏");
					 }else{
						 dbManager.deleteCollectionQuestion(question);
						 mTestCollectionQuestion.setText("收 藏");
					 }
				}
			}
		});
		
		mNavBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backDialog();
			}
		});
		
		
		mTestShareQuestion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addShareLayout();
			}
		});
		
		mQuestionShareBg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideShareLayout();
			}
		});


	}
	
	private void sendTestQuestion() {
		endTime = System.currentTimeMillis();
		// Elapsed ms split into whole minutes and leftover seconds: 125000 ms gives mtime 2 and
		// stime 5, saved as "2:5".
		long time = (endTime - nowTime);
		long mtime = time/1000/60;
		long stime = time/1000-(60*mtime);
		TestPaper testPaper = new TestPaper();
		testPaper.setTestId(endTime / 1000 + "");
		testPaper.setScore(score);
		testPaper.setTime(mtime + ":" + stime);
		testPaper.setCreateTime(endTime / 1000 + "");
		// Title type by score band: below 90 is 1, 90 to 91 is 2, 92 to 98 is 3, and 99 or more is
		// 4.
		if (score < 90) {
			testPaper.setTitleType(1);
		} else if (score < 92) {
			testPaper.setTitleType(2);
		} else if (score < 99) {
			testPaper.setTitleType(3);
		} else {
			testPaper.setTitleType(4);
		}
		testPaper.setSubject(Integer.valueOf(subject));
		dbManager.addTestPaper(testPaper);
		// Questions are stored under the same seconds-based id as the paper, which is how query
		// mode loads them back by testId.
		dbManager.addTestPaperQuestion(questions, endTime / 1000 + "");
		dbManager.queryMaxTestPager(subject);
		
		// Logged-in users upload the score first and navigate from getUiChange; everyone else goes
		// straight to the result screen.
		if(MyApplication.getUserId()>0){
			Map<String, String> params=new HashMap<String, String>();
			params.put("type",subject);
        	params.put("score",score+"");
        	// Exam time is sent in whole seconds, unlike the minutes:seconds text saved locally.
        	params.put("examTime",time/1000+"");
        	params.put("city",MyApplication.getSelectCity());
        	task= GetTask.getInterface();
			task.getString("http://app.example/jiaxiao/question/insertScroe.do", params, getUiChange);	
		}else{
			Bundle bundle = new Bundle();
			bundle.putString("subjectType", subject);
			bundle.putString("testId", endTime / 1000 + "");
			pushView(TestResultActivity.class, bundle);
			// Opens the result screen with the subject and paper id, then pops this exam screen.
			popView();
		}
	}
	
	/**
	 * Shows a progress dialog while the upload runs; lateUiChange ignores the result, so
	 * navigation happens on any completion.
	 */
	private GetUiChange getUiChange =new GetUiChange() {
		@Override
		public void preUiChange(String fromTag) {
			showDialog();
		}
		
		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			Bundle bundle = new Bundle();
			bundle.putString("subjectType", subject);
			bundle.putString("testId", endTime / 1000 + "");
			pushView(TestResultActivity.class, bundle);
			popView();
		}
	};
	
	private List<Question> getExamQuestions(String subject) {
		List<Question> questions = new ArrayList<Question>();
		// Query mode reloads a stored paper by testId, limited to its wrong answers when onlyWrong
		// is set; otherwise random questions for the subject are drawn.
		if(query){
			String testId =mIntent.getStringExtra("testId");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("testId", testId);
			params.put("subject", subject);
			questions = dbManager.queryTestPaperQuestion(params,onlyWrong);
		}else{
			// The intent's isWrite leaves out the questions answered before.
			boolean isWrite = mIntent.getBooleanExtra("isWrite", false);
			questions = dbManager.queryQuestionByRandom(subject,isWrite);
		}
		return questions;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key goes through the same confirmation as the nav button and is always
		// consumed.
		if(event.getKeyCode() ==KeyEvent.KEYCODE_BACK ){
			backDialog();
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void showPopwindowBg() {
		mQuestionViewpagerBg.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
		mQuestionViewpagerBg.setVisibility(View.VISIBLE);
	}

	private void showTestTopicLayout() {
		transaction = fm.beginTransaction();
		testTopicFragment = TestTopicFragment.newInterface(query,questions);
		testTopicFragment.setNumItemClickListener(new NumItemClick() {
			@Override
			public void onClick(int position) {
				mQuestionViewPager.setCurrentItem(position);
			}
		});
		transaction.add(R.id.test_topic_frame_layout, testTopicFragment);
		transaction.commit();
	}

	
	private void backDialog(){
		// Asks for confirmation only once something has been answered; abandoning saves nothing.
		if(answeredCount>0){
			TTLDialog dialog = new TTLDialog();
			dialog.AlertDialogView(mContext,
					"温馨提示", "您已回答了" + answeredCount + "道题,确定放弃本次考试吗？",
					new DialogChoiceBtnClickListener() {
						@Override
						public void onPositiveBtnClickListener() {
							popView();
						}
						@Override
						public void onNegativeBtnClickListener() {
						}
					});
			dialog.setNegativeBtnText("继续考试");
			dialog.setPositiveBtnText("放弃");
			dialog.show();
		}else{
			popView();
		}
	}
	
	private void addShareLayout() {
		Fragment fragment = testQuestionFragmentPagerAdapter.getFragment(mQuestionViewPager.getCurrentItem());
		// Takes the question view from the current page's fragment and hands it to the share
		// fragment, so that fragment must already have a view.
		View questionView = fragment.getView().findViewById(R.id.question_view);
		mQuestionShareBg.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
		mQuestionShareBg.setVisibility(View.VISIBLE);
		transaction = fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.fragment_bottom_enter, R.anim.fragment_bottom_exit);
		questionShareFragment = QuestionShareFragment.newInterface(questionView);
		transaction.add(R.id.question_share_layout, questionShareFragment);
		transaction.commit();
	}
	
	private void hideShareLayout() {
		// Removes the share fragment only when it exists and reports itself shown; otherwise a tap
		// on the background does nothing.
		if (questionShareFragment != null && questionShareFragment.isShow()) {
			transaction = fm.beginTransaction();
			transaction.setCustomAnimations(R.anim.fragment_bottom_enter, R.anim.fragment_bottom_exit);
			transaction.remove(questionShareFragment);
			transaction.commit();
			mQuestionShareBg.setVisibility(View.GONE);
		}
	} 
}
