/*
 * Shows one selectable option with an image, a price text and a check mark, inflated from one
 * layout by every constructor. Callers toggle selection and enabled state and attach two string
 * tags, type and countyId, which the view only stores and returns.
 */
package com.app.okxueche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;

public class FightCarItems extends RelativeLayout {

	private ImageView itemImg;
	private TextView priceText;
	private ImageView checkImg;
	private String type;
	private String countyId;
	
	public FightCarItems(Context context) {
		super(context);
		initView(context);
	}
	
	public FightCarItems(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public FightCarItems(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	
	public FightCarItems(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}

	//初始化View
	private void initView(Context context) {
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.fight_car_items_item, this);
		
		itemImg = (ImageView) findViewById(R.id.fight_car_item_img);
		priceText = (TextView) findViewById(R.id.fight_car_item_price_text);
		checkImg = (ImageView) findViewById(R.id.fight_car_item_check);
	}
	
	public void setItemImg(int resId) {
		
		if (itemImg != null) {
			
			// Drawables are loaded through the application context's resources rather than the
			// view's own context.
			itemImg.setImageDrawable(MyApplication.mContext.getResources().getDrawable(resId));
		}
	}
	
	public void setPriceText(CharSequence text) {
		
		if (priceText != null) {
			priceText.setText(text);
		}
	}
	
	@Override
	public void setSelected(boolean selected) {
		// Only the image's selected state and the check mark's visibility change here. super is
		// not called, so the layout keeps its own selected state.
		if (selected) {
			itemImg.setSelected(true);
			checkImg.setVisibility(VISIBLE);
		}else {
			itemImg.setSelected(false);
			checkImg.setVisibility(GONE);
		}
	}
	
	public void setItemEnabled(boolean enabled) {
		
		itemImg.setEnabled(enabled);
		priceText.setEnabled(enabled);
		// Besides the image and the price text, the layout itself is enabled or disabled too.
		setEnabled(enabled);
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
