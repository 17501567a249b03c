/*
 * Fills video_item cells from VideoInfo entries. Each call asks the fetcher given at construction
 * for the entry's imgUrl thumbnail and sets the title, so a recycled cell is fully overwritten.
 */
package com.app.okxueche.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.entiy.VideoInfo;
import com.app.okxueche.imageutil.ImageFetcher;

/**
 * 教学视频: one grid cell per lesson video, its thumbnail (through the shared ImageFetcher) and title.
 */
public class VideoAdapter extends MyBaseAdapter<VideoInfo> {
    private ImageFetcher mImageFetcher;

    /**
     * The fetcher must be non-null, because getView calls loadImage on it for every cell.
     */
    public VideoAdapter(ImageFetcher imageFetcher) {
        this.mImageFetcher = imageFetcher;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.video_item, null);
        }
        VideoInfo video = dataList.get(position);
        // The image view is looked up on each call because no view holder is kept; a reused cell
        // gets the new URL here.
        mImageFetcher.loadImage(video.imgUrl, (ImageView) convertView.findViewById(R.id.video_item_img));
        ((TextView) convertView.findViewById(R.id.video_item_title)).setText(video.title);
        return convertView;
    }
}
