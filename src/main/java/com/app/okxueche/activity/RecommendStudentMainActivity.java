/*
 * Builds a two-page recommendation screen in a ViewPager, using the recommend_student_two and
 * recommend_student_one layouts as its pages. initView inflates both pages, hides each one's
 * top_layout and wires the controls on the recommend_student_two page. It also hooks the arrow
 * images and a page-change listener so the arrows follow the current index. The arrow handlers and
 * onPageSelected keep the same rule: the left arrow is gone at index 0 and the right arrow is gone
 * at the last index. Taps on the recommend button and the account row route by the stored user id
 * to sharing, registration or bank-account screens.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.adapter.MainClassPageAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class RecommendStudentMainActivity extends BaseActivity {

	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;

	@ViewInject(R.id.viewPager)
	private ViewPager mViewPager;

	@ViewInject(R.id.recommend_left_arrow)
	private ImageView mRecommendLeftArrow;

	@ViewInject(R.id.recommend_right_arrow)
	private ImageView mRecommendRightArrow;

	private Button nowTuijianBtn,pmBtn;

	private TextView mRecommendAccountText;

	private RelativeLayout mRecommendAccountLayout;

	@Override
	protected int getLayoutId() {

		return R.layout.recommend_student_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		initView();
	}

	private void initView() {

		mNavTitle.setText("我推荐我赚钱");

		// Pages are inflated with a null parent, so nothing attaches them here; they reach the
		// screen only through the list handed to MainClassPageAdapter.
		View pageOne = inflater.inflate(R.layout.recommend_student_one, null);

		RelativeLayout topLayout1 = (RelativeLayout) pageOne
				.findViewById(R.id.top_layout);

		// Each embedded page hides its own top_layout, which leaves the activity's nav_title as
		// the only header.
		topLayout1.setVisibility(View.GONE);

		View pageTwo = inflater.inflate(R.layout.recommend_student_two, null);

		nowTuijianBtn=(Button) pageTwo.findViewById(R.id.tuijian_now_btn);
		pmBtn=(Button) pageTwo.findViewById(R.id.tuijian_paiming_btn);

		RelativeLayout topLayout2 = (RelativeLayout) pageTwo
				.findViewById(R.id.top_layout);

		topLayout2.setVisibility(View.GONE);

		mRecommendAccountText = (TextView) pageTwo
				.findViewById(R.id.recommend_account_text);

		// Html.fromHtml turns the <b> tag into bold styling, so only the clause after the comma is
		// shown bold.
		mRecommendAccountText.setText(Html
				.fromHtml("马上就会有大把的钱了，<b>填写账号收钱吧</b>"));

		mRecommendAccountLayout = (RelativeLayout) pageTwo
				.findViewById(R.id.recommend_account_layout);

		List<View> pages = new ArrayList<View>();

		// pageTwo is added first, so page 0 (the page setCurrentItem(0) opens on) is the
		// recommend_student_two layout with the buttons and the account row.
		pages.add(pageTwo);
		pages.add(pageOne);

		MainClassPageAdapter pageAdapter = new MainClassPageAdapter(pages);

		mViewPager.setAdapter(pageAdapter);
		mViewPager.setCurrentItem(0);

		nowTuijianBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A user id above zero opens ShareActivity with "type" set to "3"; any other id
				// opens RegistActivity instead.
				if (MyApplication.getUserId()>0) {
					//分享界面
					Bundle myBundle = new Bundle();
					myBundle.putString("type", "3");
					pushView(ShareActivity.class, myBundle);
				}else {
					pushView(RegistActivity.class, null);
				}
			}
		});
		
		pmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pushView(RecommendStudentPmActivity.class, null);
			}
		});

		mRecommendAccountLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// There are three outcomes. A user id that is not above zero opens RegistActivity.
				// A positive id with a null bank account opens BankAccountActivity. Otherwise
				// AccountNumberInfoActivity opens with fromRecommend set to true.
				if (MyApplication.getUserId()>0) {
					if (MyApplication.getBankAccount()==null) {
						pushView(BankAccountActivity.class, null);	
					}else {
						Bundle myBundle = new Bundle();
						myBundle.putBoolean("fromRecommend", true);
						pushView(AccountNumberInfoActivity.class,myBundle);
					}

				}else {
					pushView(RegistActivity.class, null);
				}
			}
		});

		mRecommendLeftArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The handler steps back one page only when not already at 0, then hides the left
				// arrow once index 0 is reached. For example, at index 1 a tap moves to 0, shows
				// the right arrow and hides the left one.
				if (mViewPager.getCurrentItem() > 0) {
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
					mRecommendRightArrow.setVisibility(View.VISIBLE);
				}

				if (mViewPager.getCurrentItem() == 0) {
					mRecommendLeftArrow.setVisibility(View.GONE);
				}

			}
		});

		mRecommendRightArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This mirrors the left arrow, with the upper bound taken from getChildCount() -
				// 1, the pager's attached child views. With both pages attached, a tap at index 0
				// moves to 1 and then hides the right arrow.
				if (mViewPager.getCurrentItem() < mViewPager.getChildCount() - 1) {
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
					mRecommendLeftArrow.setVisibility(View.VISIBLE);
				}
				if (mViewPager.getCurrentItem() == mViewPager.getChildCount() - 1) {
					mRecommendRightArrow.setVisibility(View.GONE);
				}
			}
		});

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				// This runs for swipes as well as arrow taps and derives both arrow visibilities
				// again from the current index, so the arrows match the page however it was
				// reached.
				if (mViewPager.getCurrentItem() == 0) {
					mRecommendLeftArrow.setVisibility(View.GONE);
				} else {
					mRecommendLeftArrow.setVisibility(View.VISIBLE);
				}

				if (mViewPager.getCurrentItem() == mViewPager.getChildCount() - 1) {
					mRecommendRightArrow.setVisibility(View.GONE);
				} else {
					mRecommendRightArrow.setVisibility(View.VISIBLE);
				}
			}
		});

	}

}
