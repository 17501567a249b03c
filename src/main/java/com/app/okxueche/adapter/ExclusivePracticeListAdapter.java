/*
 * Builds rows with a title, a count followed by "张", and a strip of circular icons loaded from the
 * URLs in "iconList". Each call inflates a new row, so icons added to the icon container never
 * pile up from earlier bindings. A row's divider is hidden when the next row has a non-empty
 * "parent".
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

import java.util.List;
import java.util.Map;

public class ExclusivePracticeListAdapter extends
		MyBaseAdapter<Map<String, Object>> {

	private ImageFetcher mImageFetcher;

	public ExclusivePracticeListAdapter(ImageFetcher imageFetcher) {
		this.mImageFetcher = imageFetcher;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		convertView = inflater.inflate(R.layout.icon_shorthand_list_item, null);
		IconViewHolder iconViewHolder = new IconViewHolder();
		iconViewHolder.titleText = (TextView) convertView
				.findViewById(R.id.icon_shorthand_item_text);
		iconViewHolder.countText = (TextView) convertView
				.findViewById(R.id.icon_shorthand_item_count);
		iconViewHolder.iconLayout = (LinearLayout) convertView
				.findViewById(R.id.icon_shorthand_item_icon);
		iconViewHolder.lineView = convertView.findViewById(R.id.icon_shorthand_item_line);
		convertView.setTag(iconViewHolder);

		// The tag is set and read straight back, which yields the same holder that was just
		// filled.
		iconViewHolder = (IconViewHolder) convertView.getTag();
		Map<String, Object> row = dataList.get(position);
		iconViewHolder.titleText.setText(AppUtil.getString(row, "title"));
		iconViewHolder.countText.setText(AppUtil.getString(row, "count")
				+ "张");
		// "iconList" is cast to a list of URL strings, and each URL gets one cell. All cells share
		// weight 1, so three icons each take a third of the strip.
		List<String> list = (List<String>) row.get("iconList");
		for (int i = 0; i < list.size(); i++) {
			RelativeLayout relativeLayout = new RelativeLayout(
					MyApplication.mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			relativeLayout.setLayoutParams(lp);

			CircleImageView imageView = new CircleImageView(
					MyApplication.mContext);
			// Every icon is a 50dp square, centre-cropped, inside its own cell.
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					AppUtil.convertDpToPx(50), AppUtil.convertDpToPx(50));
			imageView.setLayoutParams(rl);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImageFetcher.loadImage(list.get(i), imageView);
			relativeLayout.addView(imageView);

			iconViewHolder.iconLayout.addView(relativeLayout);
		}
		
		// The last row has no following item, so its divider keeps the layout's default
		// visibility.
		if (position < dataList.size()-1) {
			if (AppUtil.isNotEmpty(AppUtil.getString(dataList.get(position+1), "parent"))) {
				iconViewHolder.lineView.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	class IconViewHolder {
		TextView titleText;
		TextView countText;
		LinearLayout iconLayout;
		View lineView;
	}
}
