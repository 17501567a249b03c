/*
 * A title and value row whose value is a plain TextView that shows either a hint or real content.
 * The constructor reads the SkipInfoEditText attributes, inflates the layout, and then calls
 * setTitle, setHintText and setContent in that order. Since content comes last, non-empty content
 * replaces the hint. Hint and content are told apart only by text and style: the hint is 15sp in
 * the hint color, and content is 20sp on a single line with an ellipsis. getContent compares the
 * current text with the stored hint string to decide whether a value was set.
 */
package com.app.okxueche.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.util.AppUtil;

public class LabelInfoEditText extends RelativeLayout {

	private TextView mContent;
	private TextView mTitle;

	/**
	 * The default color that the one-argument setContent uses.
	 */
	private int mTextColor;
	private String mTextStr;
	/**
	 * Kept so that getContent can tell when the hint is the text being shown.
	 */
	private String mHintStr;
	private int mHintColor;
	private String mTitleStr;
	private float mTitleHeight;
	private int mTitleColor;

	public LabelInfoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.SkipInfoEditText);

		mTextColor = typeArray.getColor(R.styleable.SkipInfoEditText_skipTextColor,
				context.getResources().getColor(R.color.info_text_color));
		mTextStr = typeArray.getString(R.styleable.SkipInfoEditText_skipText); // 显示文本
		mHintStr = typeArray.getString(R.styleable.SkipInfoEditText_skipHint); // 提示文本
		mHintColor = typeArray.getColor(R.styleable.SkipInfoEditText_skipHintColor,
				context.getResources().getColor(R.color.font_hint_color));
		int titleResId = typeArray.getResourceId(
				R.styleable.SkipInfoEditText_skipTitle, 0);
		// A resource id above 0 is resolved as a string reference; otherwise the literal attribute
		// text is used, or null when the attribute is unset.
		mTitleStr = titleResId > 0 ? typeArray.getResources().getString(titleResId)
				: typeArray
						.getString(R.styleable.SkipInfoEditText_skipTitle); // 左边标题
		mTitleHeight = typeArray.getFloat(
				R.styleable.SkipInfoEditText_skipTitleHeight, 0);
		mTitleColor = typeArray.getColor(
				R.styleable.SkipInfoEditText_skipTitleColor, context
						.getResources().getColor(R.color.title_color));
		typeArray.recycle();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.label_editinfo, this);
		mTitle = (TextView) findViewById(R.id.skipedit_title);
		mContent = (TextView) findViewById(R.id.skipedit_edit);

		// The height is applied only when positive; otherwise the height from the layout stays.
		if (mTitleHeight > 0) {
			setmTitleHeight(mTitleHeight);
		}

		Log.d("result", "mTitleStr=" + mTitleStr);
		Log.d("result", "mHintStr=" + mHintStr);
		setTitle(mTitleStr, mTitleColor);
		setHintText(mHintStr, mHintColor);
		// Content runs last, so when both skipHint and skipText are set, the content wins. When
		// skipText is empty, the hint stays on screen.
		setContent(mTextStr, mTextColor);
	}

	/**
	 * 左边标题的显示
	 * 
	 * @param titleStr
	 */
	public void setTitle(String titleStr, int color) {
		// A null or empty title is ignored together with its color, so the title and color from
		// the layout stay.
		if (mTitle != null && AppUtil.isNotEmpty(titleStr)) {
			mTitle.setText(titleStr);
			mTitle.setTextColor(color);
		}
	}

	public void setTitleWidth(float width) {
		if (mTitle != null) {
			int titleWidth = AppUtil.convertDpToPx(width);
			mTitle.setWidth(titleWidth);
		}
	}

	public void setmTitleHeight(float height) {
		if (mTitle != null) {
			int titleHeight = AppUtil.convertDpToPx(height);
			mTitle.setHeight(titleHeight);
		}
	}

	public void setContent(String text) {
		// Uses the skipTextColor attribute, or info_text_color when that attribute is unset.
		setContent(text, mTextColor);
	}

	public void setContent(String contentStr, int color) {
		// Null or empty content is ignored, so setContent("") cannot clear a value back to the
		// hint; setHintText does that.
		if (mContent != null && AppUtil.isNotEmpty(contentStr)) {
			mContent.setText(contentStr);
			mContent.setTextColor(color);
			// Content shows at 20sp on one line and is cut with an ellipsis at the end when it is
			// too long for the row.
			mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			mContent.setSingleLine();
			mContent.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	public String getContent() {
		// Returns "" while the displayed text matches mHintStr, and the displayed text otherwise.
		// A real value that equals the hint text also reads as "".
		return mContent != null && !mContent.getText().equals(mHintStr) ? mContent
				.getText().toString() : "";
	}

	public void setContentColor(int color) {
		if (mContent != null) {
			Log.d("result", "color=" + color);
			mContent.setTextColor(color);
		}
	}

	/**
	 * 获取TextView
	 * 
	 * @return
	 */
	public TextView getTitleView() {
		return mTitle;
	}

	/**
	 * 获取TextView
	 * 
	 * @return
	 */
	public TextView getContentView() {
		// Returns the value view, which is a TextView here and not an EditText.
		return mContent;
	}

	/**
	 * 输入最大长度
	 * 
	 * @param maxLength
	 */
	public void setEditMaxLength(int maxLength) {
		// TextView applies its filters on setText as well, so later content or hints longer than
		// the limit are cut. For example, a maxLength of 5 turns "abcdefg" into "abcde".
		if (mContent != null && maxLength > 0) {
			mContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					maxLength) });
		}
	}

	/**
	 * 设置提示文本及其颜色
	 * 
	 * @param text
	 *            提示文本
	 * @param hintColor
	 *            提示文本颜色
	 */
	public void setHintText(String text, int hintColor) {
		if (mContent != null && AppUtil.isNotEmpty(text)) {
			// The hint is written as the actual text, not through setHint, at 15sp and in the hint
			// color. The single-line setting from an earlier setContent is not undone.
			mContent.setText(text);
			mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			mContent.setTextColor(hintColor);
		}
	}
}
