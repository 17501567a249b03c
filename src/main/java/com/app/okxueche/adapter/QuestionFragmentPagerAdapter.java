/*
 * Pages through a list of Question objects, creating a QuestionItemFragment for each position with
 * the exam type given at construction. When a click listener is supplied, each fragment's
 * page-change callback is forwarded to it. Fragments are also recorded by position in a map that
 * getItem fills and destroyItem empties. getFragment therefore returns the fragment last created
 * for a position until that page is destroyed, and null otherwise.
 */
package com.app.okxueche.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.app.okxueche.entiy.Question;
import com.app.okxueche.fragment.QuestionItemFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private List<Question> list;
    private int examType;
    private OnItemClick onItemClick;
    /**
     * Keyed by page position, it holds only pages created by getItem and not yet passed to
     * destroyItem.
     */
    private Map<Integer, Fragment> mPageReferenceMap;

    public interface OnItemClick {
        public void onClick();
    }

    public QuestionFragmentPagerAdapter(FragmentManager fm, List<Question> list, int examType,
            OnItemClick onItemClick) {
        super(fm);
        this.list = list;
        this.examType = examType;
        this.onItemClick = onItemClick;
        mPageReferenceMap = new HashMap<Integer, Fragment>();
    }

    @Override
    public Fragment getItem(int position) {
        QuestionItemFragment frag = QuestionItemFragment.getInterface(list.get(position), examType);
        if (onItemClick != null) {
            frag.setOnViewPagerChange(new QuestionItemFragment.OnChangeViewPager() {

                @Override
                public void onChange() {
                    if (onItemClick != null) {
                        onItemClick.onClick();
                    }
                }
            });
        }
        mPageReferenceMap.put(position, frag);
        return frag;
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
        // Dropping the entry makes getFragment return null for a destroyed page instead of the old
        // fragment.
        mPageReferenceMap.remove(position);
    }

    public Fragment getFragment(int key) {
        return mPageReferenceMap.get(key);
    }
}
