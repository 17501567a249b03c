/*
 * A list row view that inflates a fixed layout into itself and exposes setters for its icon, title
 * and price. Every constructor funnels into initView, so the child views are bound however the
 * view is created. Each setter skips its work when its child view was not found in the layout.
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

public class OtherPeopleTeamItem extends RelativeLayout{
	
	private ImageView icon;
	private TextView title;
	private TextView price;
	
	public OtherPeopleTeamItem(Context context) {
		super(context);
		initView(context);
	}
	
	public OtherPeopleTeamItem(Context context , AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public OtherPeopleTeamItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public OtherPeopleTeamItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children directly under this
		// RelativeLayout, which is why findViewById on this view finds them.
		inflater.inflate(R.layout.other_people_team_item, this);
		icon  = (ImageView) findViewById(R.id.other_people_team_item_icon);
		title = (TextView) findViewById(R.id.other_people_team_item_title);
		price = (TextView) findViewById(R.id.other_people_team_item_price);
	}
	
	public void setIcon(int id){
		if(icon != null){
			// The drawable is resolved through the application-wide MyApplication.mContext, not
			// this view's own context, and id must name a drawable resource.
			icon.setImageDrawable(MyApplication.mContext.getResources().getDrawable(id));
		}
	}
	
	public void setTitle(CharSequence text){
		if(title != null){
			title.setText(text);
		}
	}
	
	public void setPrice(CharSequence text){
		if(price != null){
			price.setText(text);
		}
	}

}
