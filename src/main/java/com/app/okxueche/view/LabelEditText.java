/*
 * A title and edit-box row configured from attributes in the InfoEditText styleable. The
 * constructor reads the title, title height and color, hint and hint color, maximum length and
 * input type. Both colors fall back to the app colors title_color and font_hint_color. After
 * inflating the layout, it applies every value through the public setters, so XML and code take
 * the same paths. Sizes given in dp go through AppUtil.convertDpToPx. The one-argument setContent
 * always uses 18sp. setContentEditable changes focusability, not the enabled state, so the text
 * keeps its normal look.
 */
package com.app.okxueche.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.util.AppUtil;

public class LabelEditText extends RelativeLayout {

	private EditText mContent;
	private TextView mTitle;

	private String mTitleStr;
	/**
	 * The title height in dp. A value of 0 keeps the height from the layout.
	 */
	private float mTitleHeight;
	private int mTitleColor;
	private String mHintStr;
	private int mHintColor;
	private int maxLength;
	private String mInputType;

	public LabelEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.InfoEditText);
		int titleResId = typeArray.getResourceId(R.styleable.InfoEditText_labelTitle,
				0);
		// A resource id above 0 is resolved as a string reference; otherwise the literal attribute
		// text is used, or null when the attribute is unset.
		mTitleStr = titleResId > 0 ? typeArray.getResources().getString(titleResId)
				: typeArray
						.getString(R.styleable.InfoEditText_labelTitle); // 左边标题
		// Read as a plain float and treated later as dp.
		mTitleHeight = typeArray.getFloat(
				R.styleable.InfoEditText_labelTitleHeight, 0);
		// This default applies when the attribute is missing, so setTitleColor below always gets a
		// real color.
		mTitleColor = typeArray.getColor(
				R.styleable.InfoEditText_labelTitleColor, context.getResources()
						.getColor(R.color.title_color));
		mHintStr = typeArray.getString(R.styleable.InfoEditText_labelHint);
		mHintColor = typeArray.getColor(R.styleable.InfoEditText_labelHintColor,
				context.getResources().getColor(R.color.font_hint_color));
		// The value is 0 when unset, and setEditMaxLength then adds no filter.
		maxLength = typeArray.getInt(
				R.styleable.InfoEditText_labelMaxLength, 0);
		mInputType = typeArray
				.getString(R.styleable.InfoEditText_labelInputType);
		typeArray.recycle();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.label_edittext, this);
		mTitle = (TextView) findViewById(R.id.edit_title);
		mContent = (EditText) findViewById(R.id.edit_edit);

		Log.d("result", "mHintStr=" + mHintStr);
		Log.d("result", "mTitleStr=" + mTitleStr);
		mTitle.setText(mTitleStr);
		// The height is applied only when positive; otherwise the height from the layout stays.
		if (mTitleHeight > 0) {
			setmTitleHeight(mTitleHeight);
		}
		// Length and input type ignore unset values. The colors always apply because they have
		// defaults. setHintText has no empty check, so a missing labelHint sets a null hint and
		// clears any hint from the layout.
		setEditMaxLength(maxLength);
		setInputType(mInputType);
		setTitleColor(mTitleColor);
		setHintText(mHintStr);
		setHintColor(mHintColor);
	}

	/**
	 * 左边标题的显示
	 * 
	 * @param titleStr
	 */
	public void setTitle(String titleStr) {
		if (mTitle != null) {
			mTitle.setText(titleStr);
		}
	}

	public void setTitleWidth(float width) {
		if (mTitle != null) {
			// Converts dp to pixels; setWidth then fixes the title at exactly that width.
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

	public void setTitleColor(int color) {
		if (mTitle != null) {
			mTitle.setTextColor(color);
		}
	}

	/**
	 * 设置编辑中提示文字
	 * 
	 * @param hint
	 */
	public void setHintText(String hint) {
		if (mContent != null) {
			mContent.setHint(hint);
		}
	}

	public void setHintColor(int color) {
		if (mContent != null) {
			mContent.setHintTextColor(color);
		}
	}

	public void setContent(String text) {
		// Delegates with a size of 18sp.
		setContent(text, 18);
	}

	public void setContent(String text, float size) {
		if (mContent != null) {
			mContent.setText(text);
			// The size is set on every call, so the one-argument setContent resets any earlier
			// size back to 18sp.
			mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	public String getContent() {
		// Never returns null. It returns "" only when the edit box was not found.
		return mContent != null ? mContent.getText().toString() : "";
	}

	public void setContentColor(int color) {
		if (mContent != null) {
			mContent.setTextColor(color);
		}
	}

	/**
	 * 设置listener
	 * 
	 * @param l
	 */
	public void setOnTextChange(TextWatcher l) {
		if (mContent != null) {
			// This adds a watcher rather than replacing one. Repeated calls stack watchers, and
			// each one fires on every text change.
			mContent.addTextChangedListener(l);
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
	 * 获取EditText
	 * 
	 * @return
	 */
	public EditText getContentView() {
		// Gives direct access to the edit box for anything this class does not wrap.
		return mContent;
	}

	/**
	 * 输入最大长度
	 * 
	 * @param maxLength
	 */
	public void setEditMaxLength(int maxLength) {
		if (mContent != null && maxLength > 0) {
			// This replaces every filter already on the edit box with a single length filter. For
			// example, a maxLength of 6 stops input at 6 characters.
			mContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					maxLength) });
		}
	}

	/**
	 * 输入的类型
	 * 
	 * @param inputType
	 */
	public void setInputType(String inputType) {
		// A null or empty type keeps the current type, and an unknown type falls back to text. For
		// example, "date" gives TYPE_CLASS_DATETIME, while "email" gives TYPE_CLASS_TEXT.
		if (mContent != null && AppUtil.isNotEmpty(inputType)) {
			if ("number".equals(inputType)) {
				mContent.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if ("phone".equals(inputType)) {
				mContent.setInputType(InputType.TYPE_CLASS_PHONE);
			} else if ("text".equals(inputType)) {
				mContent.setInputType(InputType.TYPE_CLASS_TEXT);
			} else if ("date".equals(inputType)) {
				mContent.setInputType(InputType.TYPE_CLASS_DATETIME);
			} else {
				mContent.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		}
	}
	
	/**
	 * 设置输入框是否可编辑
	 * @param editable 
	 */
	public void setContentEditable(boolean editable){
		if(mContent != null){
			// Both flags are set, so the box can get focus neither from a touch nor from the
			// keyboard. setContent still changes the text, and passing true restores editing.
			mContent.setFocusable(editable);
			mContent.setFocusableInTouchMode(editable);
		}
	}
}
