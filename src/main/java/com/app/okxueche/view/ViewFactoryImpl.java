/*
 * makeView supplies the views a ViewSwitcher swaps between, building a new TextView each time the
 * switcher asks. Each constructor only stores the styling that makeView then applies.
 */
package com.app.okxueche.view;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.app.okxueche.MyApplication;

/**
 * 为 ViewSwitcher 提供单行 TextView
 */

public class ViewFactoryImpl implements ViewSwitcher.ViewFactory {
	private int textColor;
	private float textSize;
	private int bgColor;

	/**
	 * The default background has alpha 0, so it is fully transparent.
	 */
	public ViewFactoryImpl() {
		this.textColor = 0xff646363;
		this.textSize = 16;
		this.bgColor = 0x00f9fcfa;
	}

	public ViewFactoryImpl(float textSize, int textColor, int bgColor) {
		this.textSize = textSize;
		this.textColor = textColor;
		this.bgColor = bgColor;
	}

	@Override
	public View makeView() {
		// Views are built on the application context held in MyApplication.mContext, whichever
		// switcher uses this factory.
		TextView txt = new TextView(MyApplication.mContext);
		txt.setBackgroundColor(bgColor);
		txt.setTextColor(textColor);
		txt.setSingleLine(true);
		txt.setGravity(Gravity.CENTER_VERTICAL);
		txt.setEllipsize(TextUtils.TruncateAt.END);
		// Each view fills the switcher.
		txt.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// textSize is read in sp units, so it scales with the user's font setting.
		txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		return txt;
	}
}
