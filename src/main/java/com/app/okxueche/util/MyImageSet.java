package com.app.okxueche.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** Loads a banner picture into an image view whose tag is the picture's URL. */
public class MyImageSet {

    /** The picture is set only while the view's tag still names this URL. */
    public static void loadImage(final String url, final ImageView img) {
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (url.equals(img.getTag()))
                    img.setImageBitmap(bitmap);
            }
        });
    }
}
