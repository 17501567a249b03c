/*
 * Plain holder of margins, divider, background and a click listener for a list view, with no
 * defaults or logic; the listener type comes from ListViewFragment.
 */
package com.app.okxueche.entiy;

import android.graphics.drawable.Drawable;

import com.app.okxueche.fragment.ListViewFragment;

/**
 * ListView 布局属性
 * 
 */
public class ListLayoutParams {
    /**
     * 边距
     */
    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public int marginBottom;

    /**
     * 分割线
     */
    public Drawable divider;
    public int dividerHeight;

    /**
     * 背景
     */
    public Drawable backgroundDrawable;
    public int backgroundColor;

    /**
     * 列表选中监听
     */
    public ListViewFragment.OnListClick ListClick;
}
