/*
 * Shows one payment method row with an icon, a label, a check mark and a divider line, inflated
 * from one layout by every constructor. Callers set the icon and label, mark the row selected and
 * choose whether the divider shows. They also attach a payment method type string, which the view
 * only stores and returns.
 */
package com.app.okxueche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;

public class FightCarMainPayMethodItem extends RelativeLayout {

	private ImageView icon;
	private TextView text;
	private ImageView checkImg;
	private View line;
	private String payMethodType;
	
	public FightCarMainPayMethodItem(Context context) {
		super(context);
		initView(context);
	}
	
	public FightCarMainPayMethodItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	public FightCarMainPayMethodItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	
	public FightCarMainPayMethodItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fight_car_paymethod_item, this);
		
		icon = (ImageView) findViewById(R.id.fight_car_paymethod_img);
		text = (TextView) findViewById(R.id.fight_car_paymethod_text);
		checkImg = (ImageView) findViewById(R.id.fight_car_paymethod_check);
		line = findViewById(R.id.fight_car_paymethod_line);
	}
	
	public void setIcon(int resId) {
		if (icon != null) {
			// Drawables come from the application context's resources, not from this view's
			// context.
			icon.setImageDrawable(MyApplication.mContext.getResources().getDrawable(resId));
		}
	}
	
	public void setText(CharSequence content) {
		
		if (text != null) {
			text.setText(content);
		}
	}
	
	@Override
	public void setSelected(boolean selected) {
		// Selection shows the check mark and sets the label's selected state. super is not called,
		// so the row layout keeps its own selected state unchanged.
		if (selected) {
			checkImg.setVisibility(VISIBLE);
			text.setSelected(true);
		}else {
			checkImg.setVisibility(GONE);
			text.setSelected(false);
		}
	}
	
	/**
	 * visibility takes View.VISIBLE, INVISIBLE or GONE. Nothing happens if the layout has no divider.
	 */
	public void setShowLine(int visibility) {
		
		if (line!=null) {
			line.setVisibility(visibility);
		}
	}

	/**
	 * The row never reads this tag itself; callers use it to tell which method the row stands for.
	 */
	public void setPayMethodType(String payMethodType) {
		this.payMethodType = payMethodType;
	}
	
	public String getPayMethodType(){
		
		return this.payMethodType;
	}
}
