/*
 * Binds exam tip maps to rows showing an image from "imgUrl", a title and content text. Recycled
 * rows are reused through a holder stored as the view's tag, and image loading goes to the
 * ImageFetcher passed in.
 */
package com.app.okxueche.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.imageutil.ImageFetcher;
import com.app.okxueche.util.AppUtil;

import java.util.Map;

public class ExamTipsAdapter extends MyBaseAdapter<Map<String, Object>> {

	private ImageFetcher mImageFetcher;

	public ExamTipsAdapter(ImageFetcher imageFetcher) {
		this.mImageFetcher = imageFetcher;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Inflation and view lookups happen only for new rows; a recycled row gives its holder
		// back from the tag, so every field must be rebound below on each call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exam_tips_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (ImageView) convertView.findViewById(R.id.exam_tips_item_img);
			viewHolder.title = (TextView) convertView.findViewById(R.id.exam_tips_item_title);
			viewHolder.content = (TextView) convertView.findViewById(R.id.exam_tips_item_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = dataList.get(position);
		// Image loading is handed to the fetcher for this ImageView.
		mImageFetcher.loadImage(AppUtil.getString(map, "imgUrl"), viewHolder.img);
		viewHolder.title.setText(AppUtil.getString(map, "title"));
		viewHolder.content.setText(AppUtil.getString(map, "content"));
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView title;
		TextView content;
	}
}
