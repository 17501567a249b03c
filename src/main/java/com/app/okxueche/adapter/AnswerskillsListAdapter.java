/*
 * Fills a list that mixes header rows with two kinds of item rows. A row whose "parent" value is
 * non-empty is drawn as a header and is disabled. Other rows use "listType": 0 draws a numbered
 * tip with a title, and 1 draws a title, an image count and a strip of round images loaded from
 * the URLs in "iconList". Each call inflates a fresh view instead of reusing convertView. An
 * item's divider is hidden when the next row is a header, so sections are not closed by an extra
 * line.
 */
package com.app.okxueche.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.imageutil.ImageFetcher;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 答题技巧和图标速记的适配器
 */
public class AnswerskillsListAdapter extends MyBaseAdapter<Map<String, Object>> {
	/**
	 * Shared singleton used to load the icon images into the 1-type rows asynchronously.
	 */
	private ImageLoader imageLoader;
	private ImageFetcher mImageFetcher;

	public AnswerskillsListAdapter(ImageFetcher mImageFetcher) {
		this.mImageFetcher = mImageFetcher;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ParentViewHolder parentViewHolder;
		AnswerskillsViewHolder answerskillsViewHolder;
		IconViewHolder iconViewHolder;
		final Map<String, Object> row = dataList.get(position);
		if (row != null) {
			// The header test is the same one used by isEnabled and by the divider checks, so
			// these three stay consistent.
			if (AppUtil.isNotEmpty(AppUtil.getString(row, "parent"))) {
				convertView = inflater.inflate(
						R.layout.answerskills_list_parent_item, null);
				parentViewHolder = new ParentViewHolder();
				parentViewHolder.titleText = (TextView) convertView
						.findViewById(R.id.answerskills_parent_text);
				parentViewHolder.titleText.setText(AppUtil.getString(row,
						"parent"));
			} else {
				// Only the values 0 and 1 produce a layout here.
				int type = AppUtil.getInteger(row, "listType");
				if (type == 0) {
					convertView = inflater.inflate(
							R.layout.answerskills_list_item, null);
					answerskillsViewHolder = new AnswerskillsViewHolder();
					answerskillsViewHolder.SerialNumberText = (TextView) convertView
							.findViewById(R.id.answerskills_id);
					answerskillsViewHolder.titleText = (TextView) convertView
							.findViewById(R.id.answerskills_text);
					answerskillsViewHolder.lineView = convertView
							.findViewById(R.id.answerskills_item_line);
					answerskillsViewHolder.titleText.setText(AppUtil.getString(
							row, "title"));
					answerskillsViewHolder.SerialNumberText.setText(AppUtil
							.getString(row, "num"));
					// The bounds check keeps position + 1 inside the list. For example, with 5
					// rows where row 4 is a header, row 3 hides its line. The last row (position
					// 4) skips the check and keeps the line from its layout.
					if (position < dataList.size() - 1
							&& AppUtil.isNotEmpty(AppUtil.getString(
									dataList.get(position + 1), "parent"))) {
						answerskillsViewHolder.lineView.setVisibility(View.GONE);
					}
				} else if (type == 1) {
					convertView = inflater.inflate(
							R.layout.icon_shorthand_list_item, null);
					iconViewHolder = new IconViewHolder();
					iconViewHolder.titleText = (TextView) convertView
							.findViewById(R.id.icon_shorthand_item_text);
					iconViewHolder.countText = (TextView) convertView
							.findViewById(R.id.icon_shorthand_item_count);
					iconViewHolder.iconLayout = (LinearLayout) convertView
							.findViewById(R.id.icon_shorthand_item_icon);
					iconViewHolder.lineView = convertView
							.findViewById(R.id.icon_shorthand_item_line);
					iconViewHolder.titleText.setText(AppUtil.getString(row,
							"title"));
					// The count is shown with the 张 (sheets) suffix, for example "12张".
					iconViewHolder.countText.setText(AppUtil.getString(row,
							"count") + "张");
					List<String> list = (List<String>) row.get("iconList");
					// Adds one cell per URL, so the number of images in the strip equals the size
					// of iconList.
					for (int i = 0; i < list.size(); i++) {
						RelativeLayout relativeLayout = new RelativeLayout(
								MyApplication.mContext);
						// Weight 1.0 on each cell splits the strip's width equally, for example
						// three URLs give three cells of one-third width each.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
						relativeLayout.setLayoutParams(lp);

						CircleImageView imageView = new CircleImageView(
								MyApplication.mContext);
						// Each image is a 50dp square, converted to pixels for the current screen
						// density.
						RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
								AppUtil.convertDpToPx(50),
								AppUtil.convertDpToPx(50));
						imageView.setLayoutParams(rl);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageLoader.displayImage(list.get(i), imageView);
						relativeLayout.addView(imageView);
						iconViewHolder.iconLayout.addView(relativeLayout);
					}
					if (position < dataList.size() - 1
							&& AppUtil.isNotEmpty(AppUtil.getString(
									dataList.get(position + 1), "parent"))) {
						iconViewHolder.lineView.setVisibility(View.GONE);
					}
				}
			}
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected; all other rows use the superclass rule.
		if (AppUtil.isNotEmpty(AppUtil.getString(dataList.get(position),
				"parent"))) {
			return false;
		} else {
			return super.isEnabled(position);
		}
	}

	class AnswerskillsViewHolder {
		TextView SerialNumberText;
		TextView titleText;
		View lineView;
	}

	class IconViewHolder {
		TextView titleText;
		TextView countText;
		LinearLayout iconLayout;
		View lineView;

	}

	class ParentViewHolder {
		TextView titleText;

	}
}
