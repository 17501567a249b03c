/*
 * Shows one image from the imgUrl intent extra full screen in a TouchImageView, loading it through
 * Universal Image Loader with a loading dialog open meanwhile. Tapping the image closes the
 * screen. An empty URL starts no load, so neither the dialog nor the tap handler is set.
 */
package com.app.okxueche.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class TouchImageViewActivity extends BaseActivity {
    @ViewInject(R.id.touch_imageview)
    private TouchImageView mTouchImageView;
    /**
     * Replaced by the intent extra in initView.
     */
    private String url = "";

    @Override
    protected int getLayoutId() {
        return R.layout.touch_imageview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView(){
        // Sets up the base class image fetcher from 200 dp, while the picture itself is shown
        // through ImageLoader.
        initImageFetcher(AppUtil.convertDpToPx(200));
        url = mIntent.getStringExtra("imgUrl");
        if (AppUtil.isNotEmpty(url)) {
            // Uses the shared ImageLoader instance; the listener methods below fire as this one
            // load runs.
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(url, mTouchImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // The dialog opens when loading starts and is closed in onLoadingComplete,
                    // which the failure path also calls.
                    showDialog();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // With no picture there is nothing to size, but the dialog goes and a tap closes.
                    onLoadingComplete(imageUri, view, null);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    hideDialog();
                    // Sizing to the screen waits for the bitmap to arrive. The close-on-tap
                    // handler is attached only after loading completes or fails.
                    mTouchImageView.initImageView(AppUtil.getScreenWidth(mContext), AppUtil.getScreenHeight(mContext));
                    mTouchImageView.setOnClick(new TouchImageView.OnClick() {
                        @Override
                        public void onClick() {
                            popView();
                        }
                    });
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

    }
}
