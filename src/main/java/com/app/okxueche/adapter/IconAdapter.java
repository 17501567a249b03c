/*
 * Fills icon_item cells from IconInfo entries. Each call hands the cell's image view and the
 * entry's imgUrl to the fetcher given at construction, then sets the title, so a recycled cell is
 * fully overwritten.
 */
package com.app.okxueche.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.entiy.IconInfo;
import com.app.okxueche.imageutil.ImageFetcher;

/**
 * 标志图标: one grid cell per sign, its picture loaded through the shared ImageFetcher above its title.
 */
public class IconAdapter extends MyBaseAdapter<IconInfo> {
    private ImageFetcher mImageFetcher;

    /**
     * The fetcher must be non-null, because getView calls loadImage on it for every cell.
     */
    public IconAdapter(ImageFetcher imageFetcher) {
        this.mImageFetcher = imageFetcher;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.icon_item, null);
        }
        IconInfo icon = dataList.get(position);
        // The image view is looked up again on every call because no view holder is kept.
        mImageFetcher.loadImage(icon.imgUrl, (ImageView) convertView.findViewById(R.id.icon_item_img));
        ((TextView) convertView.findViewById(R.id.icon_item_title)).setText(icon.title);
        return convertView;
    }
}
