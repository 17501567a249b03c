/*
 * Shows a sequence of icons as swipeable pages, starting at a chosen index. The icon list, title
 * and start position come from the launching intent. One BigIconFragment is built per icon and
 * served by a pager adapter. A page listener keeps the title in the form title(current/total), for
 * example "title(3/5)" when the page at index 2 of 5 is showing.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.adapter.MyFragmentPagerAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.entiy.IconInfo;
import com.app.okxueche.fragment.BigIconFragment;
import com.app.okxueche.tag.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class BigIconActivity extends BaseActivity {

	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;

	/** viewPage **/
	@ViewInject(R.id.question_viewpager)
	private ViewPager mViewPager;

	/** 碎片集合 **/
	private List<BigIconFragment> fragmentList;

	/** 碎片管理器 **/
	private FragmentManager fm;

	/** 碎片开启 **/
	private FragmentTransaction transaction;

	/** 适配器 **/
	private MyFragmentPagerAdapter adapter;

	/** 图标数据 **/
	private List<IconInfo> list;

	/** 标题 **/
	private String title;

	/** 位置 **/
	private int position;

	@Override
	protected int getLayoutId() {
		return R.layout.questions_view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		fm = getSupportFragmentManager();
		// Missing extras fall back to a null list, a null title and position 0.
		list = (List<IconInfo>) mIntent.getSerializableExtra("iconList");
		title = mIntent.getStringExtra("title");
		position = mIntent.getIntExtra("position", 0);
		fragmentList = new ArrayList<BigIconFragment>();
		// When the list is null, no fragments are built and the title is not set, so the pager
		// starts with zero pages.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				BigIconFragment bigIconFragment = new BigIconFragment(
						list.get(i));
				fragmentList.add(bigIconFragment);
			}
			// Adds 1 to the zero-based position, so the starting index 0 shows as 1.
			mNavTitle.setText(title + "(" + (position + 1) + "/" + list.size()
					+ ")");
		}
		adapter = new MyFragmentPagerAdapter(fm, fragmentList,
				fragmentList.size());
		mViewPager.setAdapter(adapter);
		// Jumps straight to the requested icon instead of the first page.
		mViewPager.setCurrentItem(position);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Uses the selected page's index to refresh the counter after every swipe.
				mNavTitle.setText(title + "(" + (position + 1) + "/" + list.size() + ")");
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

}
