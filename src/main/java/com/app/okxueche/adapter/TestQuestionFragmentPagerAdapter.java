/*
 * Pages one TestQuestionItemFragment per question, building each from its question and the query
 * flag. Answer clicks are forwarded to the OnItemClick given to the constructor. getItem records
 * each fragment it creates in mPageReferenceMap by position, and destroyItem drops it again, so
 * getFragment can reach the page alive at a position.
 */
package com.app.okxueche.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.app.okxueche.entiy.Question;
import com.app.okxueche.fragment.TestQuestionItemFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 答题页的适配器
 */
public class TestQuestionFragmentPagerAdapter extends
        FragmentStatePagerAdapter {
    private List<Question> list;
    private boolean query;
    private OnItemClick onItemClick;
    /**
     * Holds only pages created through getItem and not yet destroyed, so getFragment returns null
     * for any other position.
     */
    private Map<Integer, Fragment> mPageReferenceMap;

    public TestQuestionFragmentPagerAdapter(FragmentManager fm,
                                            List<Question> list, boolean query, OnItemClick onItemClick) {
        super(fm);
        this.list = list;
        this.query = query;
        this.onItemClick = onItemClick;
        this.mPageReferenceMap = new HashMap<Integer, Fragment>();
    }

	@Override
	public Fragment getItem(int position) {
		TestQuestionItemFragment fragment = TestQuestionItemFragment.getInterface(
				list.get(position), query);
		// With a null OnItemClick, the fragment gets no answer listener at all.
		if (onItemClick != null) {
			fragment.setOnAnswerClickListener(new TestQuestionItemFragment.OnAnswerClickListener() {

				@Override
				public void click(Question question) {
					onItemClick.onClick(question);
				}
			});
		}
        mPageReferenceMap.put(position, fragment);
		return fragment;
	}

    @Override
    public int getCount() {
        return list.size();
    }

    public Question getQuestionAtPosition(int position) {
        return list.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Removing the entry keeps getFragment from returning a page the pager has already
        // destroyed.
        mPageReferenceMap.remove(position);
    }

    public Fragment getFragment(int key) {
        return mPageReferenceMap.get(key);
    }

    public interface OnItemClick {
        void onClick(Question question);
    }
}
