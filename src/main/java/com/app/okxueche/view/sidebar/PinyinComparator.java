package com.app.okxueche.view.sidebar;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders names as the sidebar index does: Chinese by pinyin.
 */
public class PinyinComparator implements Comparator<String> {
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(String lhs, String rhs) {
        return collator.compare(lhs, rhs);
    }
}
