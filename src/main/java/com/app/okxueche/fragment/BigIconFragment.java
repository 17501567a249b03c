/*
 * Shows one IconInfo's image, title and content in a single page. The image is fetched through the
 * shared ImageLoader singleton, and its loading callbacks are left empty. Only the constructor
 * that takes an IconInfo sets both fields. With the no-argument constructor, iconInfo and
 * imageLoader stay null and the views are inflated but left unfilled.
 */
package com.app.okxueche.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.SupportBaseFragment;
import com.app.okxueche.entiy.IconInfo;
import com.app.okxueche.util.AppUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

@SuppressLint("ValidFragment")
public class BigIconFragment extends SupportBaseFragment {

    private IconInfo iconInfo;
    private ImageView img;
    private TextView title;
    private TextView content;
    private ImageLoader imageLoader;

    /**
     * Leaves iconInfo and imageLoader null. The null check in onCreateView then skips the load, so
     * the null loader is never called.
     */
    public BigIconFragment() {
    }

    public BigIconFragment(IconInfo iconInfo) {
        this.iconInfo = iconInfo;

        imageLoader = ImageLoader.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Sets the activity's image fetcher to 300dp converted to pixels before inflating. The
        // picture below is loaded through imageLoader, not through this fetcher.
        baseActivity.initImageFetcher(AppUtil.convertDpToPx(300));
        View view = inflater.inflate(R.layout.big_icon_layout, container, false);
        img = (ImageView) view.findViewById(R.id.big_icon_img);
        title = (TextView) view.findViewById(R.id.big_icon_title);
        content = (TextView) view.findViewById(R.id.big_icon_content);
        // imageLoader is assigned only when iconInfo is, so this single check guards both fields.
        if (iconInfo != null) {

            //加载图片
            imageLoader.displayImage(iconInfo.imgUrl, img, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });

            title.setText(iconInfo.title);
            content.setText(iconInfo.content);
        }

        return view;
    }
}
