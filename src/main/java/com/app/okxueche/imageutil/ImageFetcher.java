package com.app.okxueche.imageutil;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Loads list pictures at one size (BaseActivity.initImageFetcher) through the app's ImageLoader,
 * cached in memory and on disk. A later load into the same view replaces an earlier one.
 */
public class ImageFetcher {
    private final ImageSize imageSize;
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

    public ImageFetcher(Context context, int sizePx) {
        imageSize = new ImageSize(sizePx, sizePx);
    }

    public void loadImage(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(view), options, imageSize, null, null);
    }
}
