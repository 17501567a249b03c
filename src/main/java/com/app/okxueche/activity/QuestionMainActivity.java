/*
 * Runs the question bank screen, switching subject fragments in questions_framelayout from a
 * drop-down picker in the title bar. On start it downloads all questions unless MyApplication
 * reports data already present. The general and special lists are stored through
 * QuestionDBManager, and then the subject-one fragment is shown. Tapping the title adds
 * SelectSubjectFragment to its own container and fades in an overlay. Picking a subject swaps the
 * main fragment, updates the title label and hides the picker, and a tap on the overlay also hides
 * it. Whether the picker is open is read from getIsShow(), and a null field means it was never
 * opened.
 */
package com.app.okxueche.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.fragment.NewDriverFragment;
import com.app.okxueche.fragment.SelectSubjectFragment;
import com.app.okxueche.fragment.SubjectOneFragment;
import com.app.okxueche.fragment.SubjectTwoFragment;
import com.app.okxueche.sqlite.QuestionDBManager;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;

import java.util.List;
import java.util.Map;

public class QuestionMainActivity extends BaseActivity {

	@ViewInject(R.id.nav_icon)
	private ImageView mNavIcon;

	@ViewInject(R.id.nav_title_img)
	private RelativeLayout mNavTitleImg;
	@ViewInject(R.id.nav_title_class)
	private TextView mNavTitleClass;
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.question_main_bg)
	private View mQuestionMainBg;
	private FragmentManager fm;
	private FragmentTransaction transaction;
	private SubjectOneFragment subjectOneFragment;
	private SubjectTwoFragment subjectTwoFragment;
	private SelectSubjectFragment selectSubjectFragment;
	private NewDriverFragment newDriverFragment;
	private GetTask getAllQuestionTask;

	private GetTask.GetUiChange getAllQuestionUiChange = new GetTask.GetUiChange() {

		@Override
		public void preUiChange(String requestTag) {
			showDialog("加载题目中......");
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			String resultStr = (String) result;
			// Each list is stored only when its key yields a non-null list, but subject one is
			// shown even if nothing was stored.
			List<Map<String, Object>> questionAll = AppUtil.getJsonList(
					resultStr, "questionAll");
			QuestionDBManager dbManger = new QuestionDBManager(mContext);
			if (questionAll != null) {
				dbManger.addQuestion(questionAll);

			}
			List<Map<String, Object>> sepcialQuestionAll = AppUtil.getJsonList(
					resultStr, "specialQuestion");
			if (sepcialQuestionAll != null) {
				dbManger.addSpecialQuestion(sepcialQuestionAll);
			}
			setSubjectOneFragment(1);
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.questions_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		fm = getFragmentManager();
		// The plain title is swapped for the clickable title with an arrow, and the label starts
		// at subject one to match the first fragment shown.
		mNavTitle.setVisibility(View.GONE);
		mNavTitleImg.setVisibility(View.VISIBLE);
		mNavTitleClass.setText("科目一");
		mNavTitleImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Works as a toggle that opens the picker when it was never created or is not
				// showing, and closes it otherwise.
				if (selectSubjectFragment == null
						|| !selectSubjectFragment.getIsShow()) {
					addSelectSubject();
					mNavIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.white_arrow_up));
					showPopwindowBg();
				} else {
					hideSelectSubject();
				}
			}
		});
		mQuestionMainBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSelectSubject();
			}
		});
		// Without stored data, the first fragment appears only after the download finishes, from
		// the request callback.
		if (!MyApplication.hasQuestionData()) {
			getAllQuestion();
		} else {
			setSubjectOneFragment(1);
		}
	}

	private void getAllQuestion() {
		getAllQuestionTask = GetTask.getInterface();
		// Passing null sends the request with no query parameters.
		getAllQuestionTask.getString("http://app.drivingschool.example/jiaxiao/question/getAllQuestionData.do", null,
				getAllQuestionUiChange);
	}

	/**
	 * 设置科目一
	 * 
	 * @param type
	 *            1 科目一 ；4 科目四 ；
	 */
	private void setSubjectOneFragment(int type) {
		// Types 1 and 4 share SubjectOneFragment, and each call builds a new instance that
		// replaces whatever the container holds.
		transaction = fm.beginTransaction();
		subjectOneFragment = new SubjectOneFragment(type);
		transaction.replace(R.id.questions_framelayout, subjectOneFragment);
		transaction.commit();
	}

	/**
	 * 设置科目二
	 * 
	 * @param type
	 *            1 科目二 ；2科目三 ；
	 */
	private void setSubjectTwoFragment(int type) {
		transaction = fm.beginTransaction();
		// Subjects two and three use types 1 and 2 through the newInterface factory instead of a
		// constructor.
		subjectTwoFragment = SubjectTwoFragment.newInterface(type);
		transaction.replace(R.id.questions_framelayout, subjectTwoFragment);
		transaction.commit();
	}

	/**
	 * 设置新手上路
	 */
	private void setNewDriverFragment() {
		transaction = fm.beginTransaction();
		newDriverFragment = new NewDriverFragment();
		transaction.replace(R.id.questions_framelayout, newDriverFragment);
		transaction.commit();
	}

	private void addSelectSubject() {
		transaction = fm.beginTransaction();
		// Every open builds a new picker fragment, and its listener is attached before the
		// fragment is added.
		selectSubjectFragment = new SelectSubjectFragment();
		selectSubjectFragment
				.setSubjectClickListener(new SelectSubjectFragment.SubjectClickListener() {

					@Override
					public void subjectOneClick() {
						setSubjectOneFragment(1);
						mNavTitleClass.setText("科目一");
						hideSelectSubject();
					}

					@Override
					public void subjectTwoClick() {
						setSubjectTwoFragment(1);
						mNavTitleClass.setText("科目二");
						hideSelectSubject();
					}

					@Override
					public void subjectThreeClick() {
						setSubjectTwoFragment(2);
						mNavTitleClass.setText("科目三");
						hideSelectSubject();
					}

					@Override
					public void subjectFourClick() {
						setSubjectOneFragment(4);
						mNavTitleClass.setText("科目四");
						hideSelectSubject();
					}

					@Override
					public void subjectFiveClick() {
						// The fifth choice leaves the subject fragments and shows
						// NewDriverFragment instead.
						setNewDriverFragment();
						mNavTitleClass.setText("新手上路");
						hideSelectSubject();
					}
				});
		transaction.add(R.id.select_subject_framelayout, selectSubjectFragment);
		transaction.setCustomAnimations(R.anim.fragment_bottom_enter,
				R.anim.fragment_bottom_enter);
		transaction.commit();
	}

	private void removeSelectSubject() {
		transaction = fm.beginTransaction();
		// Its only caller, hideSelectSubject, checks getIsShow first, so only a showing picker is
		// removed.
		transaction.remove(selectSubjectFragment);
		transaction.commit();
	}

	private void showPopwindowBg() {
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.fade_in);
		// The overlay fades in when shown, but hideSelectSubject hides it without any animation.
		mQuestionMainBg.setAnimation(animation);
		mQuestionMainBg.setVisibility(View.VISIBLE);

	}

	private void hideSelectSubject() {
		// Does nothing when the picker was never opened or is already hidden, so the overlay tap
		// and every subject choice can call it without checks.
		if (selectSubjectFragment != null && selectSubjectFragment.getIsShow()) {
			removeSelectSubject();
			mNavIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.white_arrow_down));
			mQuestionMainBg.setVisibility(View.GONE);
		}
	}

}
