/*
 * Fills a list of reviews with the reviewer's name, comment text, creation time formatted as
 * yyyy/MM/dd HH:mm, and an avatar. Views are inflated once and reused through a holder stored as
 * the view's tag. The divider is hidden only on the last row. The avatar comes from
 * headPortraitUrl through the shared image loader, or from a bundled default image when the URL is
 * empty. isEnabled makes every row non-clickable.
 */
package com.app.okxueche.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.DateUtil;
import com.app.okxueche.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Map;

public class CoachPjAdapter extends MyBaseAdapter<Map<String, Object>>{
	/**
	 * Images are cached in memory and on disk, show a white rounded placeholder while loading, and
	 * are rotated according to their EXIF data.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true).cacheOnDisk(true)
	.showImageOnLoading(R.drawable.white_radius_bg)
	.considerExifParams(true)
	.displayer(new SimpleBitmapDisplayer()).build();
	private ImageLoader imageLoader;

	public CoachPjAdapter() {
		imageLoader=ImageLoader.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pj_list_item, null);
			viewHolder.name = (TextView)convertView.findViewById(R.id.pj_name);
			viewHolder.date = (TextView)convertView.findViewById(R.id.pj_date);
			viewHolder.content = (TextView)convertView.findViewById(R.id.pj_content);
			viewHolder.line = convertView.findViewById(R.id.pj_list_item_line);
			viewHolder.head = (CircleImageView)convertView.findViewById(R.id.pj_head_photo);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		Map<String, Object> map = dataList.get(position);
		viewHolder.name.setText(AppUtil.getString(map, "name"));
		viewHolder.content.setText(AppUtil.getString(map, "comment"));
		viewHolder.date.setText(DateUtil.format(AppUtil.getString(map, "createTime"), "yyyy/MM/dd HH:mm"));
		// Visibility is set in both branches because a recycled view keeps its old state. For
		// example, with 5 rows only position 4 hides the line, and a reused view moved to position
		// 2 shows it again.
		if(position == dataList.size()-1){
			viewHolder.line.setVisibility(View.GONE);
		}else{
			viewHolder.line.setVisibility(View.VISIBLE);
		}
		// The default image is set explicitly so a recycled row never keeps the previous
		// reviewer's avatar.
		if(AppUtil.isNotEmpty(AppUtil.getString(map, "headPortraitUrl"))){
			imageLoader.displayImage(AppUtil.getString(map, "headPortraitUrl"), viewHolder.head, options);
		}else{
			viewHolder.head.setImageDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.pj_default_img));
		}
		return convertView;
	}
	class ViewHolder{
		TextView name;
		TextView date;
		TextView content;
		View line;
		CircleImageView head;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row is disabled, so review entries do not react to clicks or selection.
		return false;
	}
}
