package com.app.okxueche.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.app.okxueche.adapter.MainClassPageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The home banner: pages the given views, moves to the next one every period, and keeps one dot
 * per page in the dot box, the current one drawn with the focused drawable.
 */
public class MyImgScroll extends ViewPager {
	private List<View> dots = new ArrayList<View>();
	private int periodMs;
	private int focusedRes;
	private int normalRes;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
			}
			postDelayed(this, periodMs);
		}
	};

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start(Activity activity, List<View> pages, int periodMs, LinearLayout dotBox, int dotLayout,
			int dotViewId, int focusedRes, int normalRes) {
		this.periodMs = periodMs;
		this.focusedRes = focusedRes;
		this.normalRes = normalRes;
		dots.clear();
		dotBox.removeAllViews();
		for (int i = 0; i < pages.size(); i++) {
			View item = activity.getLayoutInflater().inflate(dotLayout, dotBox, false);
			dotBox.addView(item);
			dots.add(item.findViewById(dotViewId));
		}
		setAdapter(new MainClassPageAdapter(pages));
		clearOnPageChangeListeners();
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		showDot(0);
		removeCallbacks(next);
		postDelayed(next, periodMs);
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setBackgroundResource(i == position ? focusedRes : normalRes);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
