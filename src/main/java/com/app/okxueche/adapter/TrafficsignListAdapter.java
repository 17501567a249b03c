/*
 * Binds traffic-sign category rows from maps. Each row shows a circular sample image, a title and
 * a count followed by 张. Images are loaded through the ImageFetcher passed to the constructor.
 */
package com.app.okxueche.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.imageutil.ImageFetcher;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.CircleImageView;

import java.util.Map;

public class TrafficsignListAdapter extends MyBaseAdapter<Map<String, Object>> {
    private ImageFetcher mImageFetcher;

    public TrafficsignListAdapter(ImageFetcher imageFetcher) {
        this.mImageFetcher = imageFetcher;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater
                    .inflate(R.layout.trafficsign_list_item, null);
            viewHolder.icon = (CircleImageView) convertView
                    .findViewById(R.id.trafficsign_icon);
            viewHolder.titleText = (TextView) convertView
                    .findViewById(R.id.trafficsign_item_text);
            viewHolder.countText = (TextView) convertView
                    .findViewById(R.id.trafficsign_item_count);
            viewHolder.lineView = convertView
                    .findViewById(R.id.trafficsign_item_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = dataList.get(position);
        // The image address from "imgSample_one" and the row's icon view go to the fetcher on
        // every bind. A recycled row is therefore handed the new row's image instead of keeping
        // the old one.
        mImageFetcher.loadImage(
                AppUtil.getString(map, "imgSample_one"), viewHolder.icon);
        viewHolder.titleText.setText(AppUtil.getString(map, "title"));
        // The count is shown as stored, with 张 appended.
        viewHolder.countText.setText(AppUtil.getString(map, "count") + "张");
        return convertView;
    }

    class ViewHolder {
        CircleImageView icon;
        TextView titleText;
        TextView countText;
        View lineView;
    }
}
