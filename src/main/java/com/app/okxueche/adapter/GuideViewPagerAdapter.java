package com.app.okxueche.adapter;

import android.view.View;

import java.util.List;

/** The first-run guide pages, paged in order like the home screen's class pages. */
public class GuideViewPagerAdapter extends MainClassPageAdapter {

	public GuideViewPagerAdapter(List<View> views) {
		super(views);
	}
}
