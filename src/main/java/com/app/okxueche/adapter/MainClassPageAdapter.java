package com.app.okxueche.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the given views in order. Each page is added as a child of the pager, and the list is
 * copied because MainActivity clears and refills its own list for the next adapter.
 */
public class MainClassPageAdapter extends PagerAdapter {
	private List<View> views;

	public MainClassPageAdapter(List<View> views) {
		this.views = new ArrayList<View>(views);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
