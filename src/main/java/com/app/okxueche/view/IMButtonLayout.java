/*
 * A bottom consult button whose text changes with an animation through a TextSwitcher. init
 * inflates the layout, gives the switcher its view factory and its in and out animations, and
 * finds the clickable inner layout. setOnClickListener here takes this class's own OnClickListener
 * interface, which hides View.OnClickListener inside the class. It forwards only the clicks made
 * on the inner layout.
 */
package com.app.okxueche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.app.okxueche.R;

/**
 * 客服咨询按钮
 * 
 */
public class IMButtonLayout extends RelativeLayout {

	private TextView button;
	private TextSwitcher textSwitcher;
	private RelativeLayout layout;

	public IMButtonLayout(Context context) {
		super(context);
		init(context);
	}

	public IMButtonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.im_button_layout, this);

		textSwitcher = (TextSwitcher) findViewById(R.id.bottom_zx_textswitcher);
		// The factory must be set before any text is given to the switcher, because the switcher
		// builds its child views through it.
		textSwitcher.setFactory(new ViewFactoryImpl());
		textSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));
		textSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_top_in));

		layout = (RelativeLayout) findViewById(R.id.bottom_zx);
	}
	
	/**
	 * This overloads the View method rather than overriding it. Clicks on the inner bottom_zx
	 * layout reach the listener, and clicks elsewhere on this view do not.
	 */
	public void setOnClickListener(final OnClickListener onClickListener){
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickListener.click(view);
			}
		});
	}
	
	/**
	 * Callers set text through this switcher so that the push animations run.
	 */
	public TextSwitcher getTextSwitcher(){
		return textSwitcher;
	}
	
	public interface OnClickListener{
		void click(View v);
	}
}
