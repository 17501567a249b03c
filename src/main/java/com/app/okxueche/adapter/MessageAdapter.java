/*
 * Binds messages to rows with a fixed icon, HTML-rendered content, a formatted creation time, an
 * arrow and a red dot. A row is enabled only when "params" is non-empty, the same test that shows
 * the arrow. Rows are reused through a holder stored as the tag.
 */
package com.app.okxueche.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.DateUtil;
import com.app.okxueche.view.CircleImageView;

import java.util.Map;

public class MessageAdapter extends MyBaseAdapter<Map<String, Object>> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = inflater.inflate(R.layout.message_item, null);
			viewholder.img = (CircleImageView) convertView
					.findViewById(R.id.message_img);
			viewholder.content = (TextView) convertView
					.findViewById(R.id.message_content);
			viewholder.date = (TextView) convertView
					.findViewById(R.id.message_date);
			viewholder.arrow = (ImageView) convertView
					.findViewById(R.id.message_arrow);
			viewholder.redPoint = (ImageView) convertView
					.findViewById(R.id.message_red_point);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = dataList.get(position);
		viewholder.img.setImageDrawable(MyApplication.mContext.getResources()
				.getDrawable(R.drawable.share_icon));
		// Content is parsed as HTML, so markup in the message shows as styled text.
		viewholder.content.setText(Html.fromHtml(AppUtil.getString(map,
				"content")));
		viewholder.date.setText(DateUtil.format(
				AppUtil.getString(map, "createTime"), "yyyy-MM-dd HH:mm"));

		// The arrow is set or cleared on every bind, so a recycled row never keeps the previous
		// message's arrow.
		String params = AppUtil.getString(map, "params");
		if (AppUtil.isNotEmpty(params)) {
			viewholder.arrow.setVisibility(View.VISIBLE);
		} else {
			viewholder.arrow.setVisibility(View.GONE);
		}
		
		// An "isNow" of 1 shows the red dot; any other value hides it.
		if (AppUtil.getInteger(map, "isNow") == 1) {
			viewholder.redPoint.setVisibility(View.VISIBLE);
		} else {
			viewholder.redPoint.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		String params = AppUtil.getString(dataList.get(position), "params");
		if (AppUtil.isNotEmpty(params)) {
			return true;
		} else {
			return false;
		}
	}

	class ViewHolder {
		CircleImageView img;
		TextView content;
		TextView date;
		ImageView arrow;
		ImageView redPoint;
	}
}
