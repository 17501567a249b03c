/*
 * A selectable row that shows an icon, a total price, a price label, a back-price section that can
 * be collapsed, and a divider line. The constructors inflate the layout into this view and cache
 * its children, and every setter checks its child for null before writing. showPrice ties the
 * selected state of the whole row to whether the back-price section is shown. type and countyId
 * are plain values stored on the item for callers to read back, and nothing here displays them.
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

public class FightCarUpdateTeamItem extends RelativeLayout {
	/**
	 * These values are carried with the row for callers and are never drawn.
	 */
	private String type, countyId;
	private ImageView icon;
	private TextView totalPrice, priceText, price;
	private RelativeLayout backPriceLayout;
	private View line;

	public FightCarUpdateTeamItem(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initView(context);
	}

	public FightCarUpdateTeamItem(Context context) {
		super(context);
		initView(context);
	}

	public FightCarUpdateTeamItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public FightCarUpdateTeamItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	/**
	 * Inflating with this view as the root attaches the children here, so the lookups below must
	 * follow it.
	 */
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fight_car_updateteam_item, this);
		icon = (ImageView) findViewById(R.id.fight_car_updateteam_img);
		totalPrice = (TextView) findViewById(R.id.fight_car_update_price);
		priceText = (TextView) findViewById(R.id.fight_car_update_text);
		price = (TextView) findViewById(R.id.back_price);
		backPriceLayout = (RelativeLayout) findViewById(R.id.fight_car_updateteam_check_layout);
		line = findViewById(R.id.fight_car_updateteam_line);
	}

	public void setIcon(int id) {
		if (icon != null) {
			// The drawable is resolved through the application-wide MyApplication.mContext, not
			// through this view's own context. An id that is not a drawable resource makes
			// getDrawable throw Resources.NotFoundException.
			icon.setImageDrawable(MyApplication.mContext.getResources().getDrawable(id));
		}
	}

	public void setTotalPrice(CharSequence text) {
		if (totalPrice != null) {
			totalPrice.setText(text);
		}
	}

	public void setPriceText(CharSequence text) {
		if (priceText != null) {
			priceText.setText(text);
		}
	}

	public void setPrice(CharSequence text) {
		if (price != null) {
			price.setText(text);
		}
	}

	public void showPrice(boolean isShow) {
		if (backPriceLayout != null) {
			// Marks the whole row as selected, so any state selectors in the layout follow whether
			// the back price is shown. This runs only when backPriceLayout was found.
			setSelected(isShow);
			if (isShow) {
				backPriceLayout.setVisibility(View.VISIBLE);
			} else {
				// Uses GONE rather than INVISIBLE, so the hidden section takes no space and the
				// row becomes shorter.
				backPriceLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Takes a View visibility constant, for example View.GONE to hide the divider.
	 */
	public void showLine(int visibility) {
		if (line != null) {
			line.setVisibility(visibility);
		}
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCountyId() {
		return countyId;
	}

	public void setCountyId(String countyId) {
		this.countyId = countyId;
	}
}
