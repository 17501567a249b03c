/*
 * Adapter for big_icon_layout rows. On a first inflation it looks up the image, title and content
 * views and stores them in a holder kept as the view's tag. Recycled views get their holder back
 * from that tag, and the row returned is whatever the superclass getView gives for this view.
 */
package com.app.okxueche.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;

import java.util.Map;

public class BigIconAdapter extends MyBaseAdapter<Map<String, Object>>{
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// convertView is null only when the list has no recycled row, so the findViewById lookups
		// run once for each inflated row.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.big_icon_layout, null);
			viewHolder.img = (ImageView)convertView.findViewById(R.id.big_icon_img);
			viewHolder.title = (TextView)convertView.findViewById(R.id.big_icon_title);
			viewHolder.content = (TextView)convertView.findViewById(R.id.big_icon_content);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		return super.getView(position, convertView, parent);
	}
	class ViewHolder{
		ImageView img;
		TextView title;
		TextView content;
	}
}
