/*
 * Inflates a person row layout into this RelativeLayout and writes values into its head photo,
 * name, price and icon views. Each of the four constructors calls initView right after super, so
 * the child views are found once and kept in fields. The setters then write straight to those
 * cached children. The name and price setters check for null before writing, while setName and
 * showTuanIcon do not.
 */
package com.app.okxueche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.R;

/**
 * 拼车人的信息项
 * 
 */
public class FightCarPeopleHeadItem extends RelativeLayout {

	private CircleImageView headPhoto;
	private TextView name;
	private TextView price;
	private ImageView tuanIcon;

	public FightCarPeopleHeadItem(Context context, AttributeSet attributeSet) {
		super(context,attributeSet);
		initView(context);
	}
	public FightCarPeopleHeadItem(Context context) {
		super(context);//RelativeLayout(Context context)
		initView(context);
	}
	
	//RelativeLayout(Context context, AttributeSet attrs, int defStyle)
	public FightCarPeopleHeadItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	//该方法在API 21时才支持
	//RelativeLayout(Context context, AttributeSet attrs, int defStyleAttr,int defStyleRes)
	public FightCarPeopleHeadItem(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	/**
	 * The layout is inflated with this view as its root, so its children become children of this
	 * RelativeLayout. The findViewById lookups only work after this inflate.
	 */
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fight_car_people_head_item, this);
		headPhoto = (CircleImageView) findViewById(R.id.fight_car_head_photo);
		name = (TextView) findViewById(R.id.fight_car_people_name);
		tuanIcon = (ImageView) findViewById(R.id.fight_car_tuan_icon);
		price = (TextView) findViewById(R.id.fight_car_people_price);
	}

	/**
	 * Returns the CircleImageView typed as an ImageView, so callers can load the head image into
	 * it directly.
	 */
	public ImageView getHeadPhoto() {
		return headPhoto;
	}

	public void setName(CharSequence text) {
		name.setText(text);
	}

	public void setNameColor(int color) {
		if (name != null) {
			name.setTextColor(color);
		}
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void showTuanIcon(int visibility) {
		tuanIcon.setVisibility(visibility);
	}

	public void setPrice(CharSequence text) {
		if (price != null) {
			price.setText(text);
			// Any call makes the price visible, even with empty text, and no method in this class
			// hides it again.
			price.setVisibility(View.VISIBLE);
		}
	}

}
