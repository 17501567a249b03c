/*
 * A labeled input row with a title on the left, an edit box, and an optional button on the right.
 * Only the XML constructor exists. It reads the title, hint, input type and maximum length from
 * infoEditTextStyleAble, recycles the array, and inflates the layout. It then applies those values
 * through the same public setters that callers use later. The input type and length setters ignore
 * empty or non-positive values, while the right-button methods act on the button with no checks.
 */
package com.app.okxueche.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.util.AppUtil;

public class InfoEditText extends RelativeLayout {

	private EditText contentEdit;
	private TextView titleText;
	private TextView rightButton;

	private String titleStr;
	private String hintStr;
	private String contentStr;
	private String inputType;
	private int maxLength;

	public InfoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.infoEditTextStyleAble);
		int titleResId = typeArray.getResourceId(R.styleable.infoEditTextStyleAble_infoTitle, 0);
		// The title attribute may be a string resource reference or literal text. A resource id
		// above 0 means a reference to resolve; otherwise the raw string is read, and it is null
		// when the attribute is unset.
		titleStr = titleResId > 0 ? typeArray.getResources().getString(titleResId) : typeArray
				.getString(R.styleable.infoEditTextStyleAble_infoTitle); // 左边标题

		hintStr = typeArray.getString(R.styleable.infoEditTextStyleAble_infoHint); // 内容提示
		inputType = typeArray.getString(R.styleable.infoEditTextStyleAble_infoInputType); // 输入类型
		// The value is 0 when the attribute is unset, which means no limit; the constructor then
		// skips the filter.
		maxLength = typeArray.getInt(R.styleable.infoEditTextStyleAble_infoMaxLength, 0); // 最大输入长度
		// The array cannot be used after recycle, so every value is copied into a field first.
		typeArray.recycle();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The child views exist only from here on, so every setter call must come after this
		// inflate.
		inflater.inflate(R.layout.info_edittext, this);

		titleText = (TextView) findViewById(R.id.title);
		contentEdit = (EditText) findViewById(R.id.content);
		rightButton = (TextView) findViewById(R.id.right_button);

		titleText.setText(titleStr);
		contentEdit.setHint(hintStr);
		// A null or empty type leaves the input type set in the layout unchanged.
		setInputType(inputType);
		if (maxLength > 0) {
			setEditMaxLength(maxLength);
		}
	}

	/**
	 * 获取输入的内容
	 * 
	 * @return
	 */
	public String getContent() {
		// Never returns null. It returns "" only when the edit box was not found.
		return contentEdit != null ? contentEdit.getText().toString() : "";
	}

	/**
	 * 设置编辑框的输入类型
	 * 
	 * @param inputType
	 *            输入类型：number、phone、text、date
	 */
	public void setInputType(String inputType) {
		// A null or empty type leaves the current type unchanged, and an unknown type falls back
		// to text. For example, "phone" gives TYPE_CLASS_PHONE, while "email" gives
		// TYPE_CLASS_TEXT.
		if (contentEdit != null && AppUtil.isNotEmpty(inputType)) {
			if ("number".equals(inputType)) {
				contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if ("phone".equals(inputType)) {
				contentEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			} else if ("text".equals(inputType)) {
				contentEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			} else if ("date".equals(inputType)) {
				contentEdit.setInputType(InputType.TYPE_CLASS_DATETIME);
			} else {
				contentEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		}
	}

	/**
	 * 是否显示右边的按钮
	 * 
	 * @param visibility
	 *            是否显示
	 */
	public void showRightButton(int visibility) {
		// Takes a View visibility constant such as View.VISIBLE or View.GONE.
		rightButton.setVisibility(visibility);
	}
	
	/**
	 * 设置按钮的字体颜色
	 * @param color
	 */
	public void setRightButtonTextColor(int color){
		rightButton.setTextColor(color);
	}

	/**
	 * 设置右边按钮的显示文本
	 * 
	 * @param text
	 *            需要显示的文本
	 */
	public void setRightButtonText(CharSequence text) {
		rightButton.setText(text);
	}
	
	/**
	 * 设置右边按钮是否可点击
	 * @param clickAble
	 */
	public void setRightBUttonClickAble(boolean clickAble){
		// View.setOnClickListener makes a view clickable again, so call this after
		// setOnRightButtonClickListener if the button should stay unclickable.
		rightButton.setClickable(clickAble);
	}

	/**
	 * 设置限定输入的最大长度
	 * 
	 * @param maxLength
	 */
	public void setEditMaxLength(int maxLength) {
		if (contentEdit != null && maxLength > 0) {
			// This replaces every filter already on the edit box with a single length filter. For
			// example, a maxLength of 11 stops input after 11 characters.
			contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}
	}

	/**
	 * 设置监听回调
	 * @param onClickListener 点击事件
	 */
	public void setOnRightButtonClickListener(View.OnClickListener onClickListener){
		// A null listener is ignored, so this method cannot clear a listener that is already set.
		if(onClickListener!=null){
			rightButton.setOnClickListener(onClickListener);
		}
	}
}
