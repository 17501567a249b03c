/*
 * Shows a button made of an icon, a title, an optional note text and a red dot, all inflated from
 * one layout into this frame. The two-argument constructor reads the title and icon from XML
 * attributes before inflating, and initView applies them. Later calls can replace the icon and
 * title, show or hide the note, and toggle the dot.
 */
package com.app.okxueche.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.util.AppUtil;

public class CenterButtonView extends FrameLayout {
	
	private ImageView mButtonIcon;
	private TextView mButtonTitle;
	private TextView mButtonBzText;
	private ImageView mButtonRedPoint;

	private int iconSrc;
	private String titleStr;
	
	public CenterButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.centerButtonStyleAble);
		int titleResourceId = typedArray.getResourceId(R.styleable.centerButtonStyleAble_centerButtonTitle, 0);
		// A title given as a string resource is resolved through the resources, and a literal
		// title is read as is. A missing title leaves titleStr null, which initView skips.
		titleStr = titleResourceId > 0 ? typedArray.getResources().getString(titleResourceId) : typedArray.getString(R.styleable.centerButtonStyleAble_centerButtonTitle);
		iconSrc = typedArray.getResourceId(R.styleable.centerButtonStyleAble_centerButtonIcon, 0);
		typedArray.recycle();
		
		initView(context);
	}

	/**
	 * Reads no XML attributes, so titleStr and iconSrc stay at null and 0 and the layout's default
	 * title and icon remain.
	 */
	public CenterButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView(context);
	}
	
	public CenterButtonView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.center_button_view, this);
		
		mButtonIcon = (ImageView) findViewById(R.id.button_icon);
		mButtonTitle = (TextView) findViewById(R.id.button_title);
		mButtonBzText = (TextView) findViewById(R.id.button_bz_text);
		mButtonRedPoint = (ImageView) findViewById(R.id.button_red_point);
		
		if (AppUtil.isNotEmpty(titleStr)) {
			mButtonTitle.setText(titleStr);
		}
		
		// 0 is the value when no icon attribute is set, so in that case the layout's own image is
		// kept.
		if (iconSrc > 0) {
			mButtonIcon.setImageDrawable(context.getResources().getDrawable(iconSrc));
		}
		
	}
	
	/**
	 * 动态设置图标和标题
	 */
	public void initContentView(int icon, String title){
		
		mButtonIcon.setImageDrawable(MyApplication.mContext.getResources().getDrawable(icon));
		mButtonTitle.setText(title);
	}
	
	/**
	 * 设置备注信息
	 */
	public void setBzText(String bzText){
		
		// An empty or absent note hides the note view with GONE so it takes no space.
		if(AppUtil.isNotEmpty(bzText)){
			
			mButtonBzText.setText(bzText);
			mButtonBzText.setVisibility(View.VISIBLE);
			
		}else {
			mButtonBzText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置是否显示按钮处的小红点
	 */
	public void setShowPoint(boolean isShow){
		
		if(isShow){
			mButtonRedPoint.setVisibility(View.VISIBLE);
		}else {
			mButtonRedPoint.setVisibility(View.GONE);
		}
	}
	
}
