/*
 * Binds practice categories to rows showing type, name and a count in parentheses, laid out in
 * pairs by position. Even positions keep a right divider, odd positions are indented instead, and
 * the final pair drops its bottom divider. Rows are reused through a holder stored as the tag.
 */
package com.app.okxueche.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.util.AppUtil;

import java.util.Map;

public class ExclusivePracticeAdapter extends MyBaseAdapter<Map<String, Object>> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.exclusive_practice_item, null);
			viewHolder.id = (TextView) convertView.findViewById(R.id.exclusive_practice_item_id);
			viewHolder.text = (TextView) convertView.findViewById(R.id.exclusive_practice_item_text);
			viewHolder.countText = (TextView) convertView.findViewById(R.id.exclusive_practice_item_count);
			viewHolder.bottomLine = convertView.findViewById(R.id.exclusive_practice_item_bottom_line);
			viewHolder.rightLine = convertView.findViewById(R.id.exclusive_practice_item_right_line);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = dataList.get(position);
		viewHolder.id.setText(AppUtil.getString(map, "type"));
		viewHolder.text.setText(AppUtil.getString(map, "name"));
		viewHolder.countText.setText("("+ AppUtil.getInteger(map, "count") + ")");
		
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) viewHolder.id.getLayoutParams();
		// Even positions show the right divider with no indent; odd positions hide it and indent
		// the id by 20dp, so position 3 gets the 20dp margin.
		if (position%2 == 0) {
			viewHolder.rightLine.setVisibility(View.VISIBLE);
			rl.leftMargin = 0;
		} else {
			viewHolder.rightLine.setVisibility(View.GONE);
			rl.leftMargin = AppUtil.convertDpToPx(20);
		}
		
		// lastNum is the first position of the final pair. For a size of 5 it is 4, so only
		// position 4 loses its bottom line; for a size of 6 it is also 4, so positions 4 and 5
		// both lose it.
		int lastNum = dataList.size() - 1;
		if (dataList.size() % 2 == 0) {
			lastNum = dataList.size() - 2;
		}
		
		if (position >= lastNum) {
			viewHolder.bottomLine.setVisibility(View.GONE);
		} else {
			viewHolder.bottomLine.setVisibility(View.VISIBLE);
		}
		// The margin is set in both branches and reapplied, so a recycled row never keeps the
		// indent of an earlier position.
		viewHolder.id.setLayoutParams(rl);
		return convertView;
	}

	class ViewHolder {
		TextView id;
		TextView text;
		TextView countText;
		View bottomLine;
		View rightLine;
	}
}
