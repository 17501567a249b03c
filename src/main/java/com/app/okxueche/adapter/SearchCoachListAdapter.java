/*
 * Fills coach_list_item rows from the coach maps in dataList. Each row shows the name, teaching
 * years, price, a recommended badge and background, the distance from the current location, a
 * rating and follow line, a head photo and a block of tag labels. Head photos go through Universal
 * Image Loader, with options that cache in memory and on disk and show white_radius_bg while
 * loading. Rows reuse a holder kept in the view tag, so every text, visibility and the tag
 * container are reset on each call.
 */
package com.app.okxueche.adapter;

import android.graphics.Bitmap;
import android.text.Html;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

public class SearchCoachListAdapter extends MyBaseAdapter<Map<String,Object>> {

    private ImageFetcher mImageFetcher;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public SearchCoachListAdapter(ImageFetcher imageFetcher) {
        mImageFetcher = imageFetcher;

        // Built once here and shared by every displayImage call. considerExifParams lets the
        // loader apply the photo's EXIF orientation.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.white_radius_bg)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer()).build();
        // This is the library's shared singleton, which must be initialised with a configuration
        // before displayImage is called.
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.coach_list_item, null);
            viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.coach_list_item_layout);
            viewHolder.headPhoto = (CircleImageView) convertView.findViewById(R.id.coach_head_photo);
            viewHolder.name = (TextView) convertView.findViewById(R.id.coach_name);
            viewHolder.workYear = (TextView) convertView.findViewById(R.id.coach_age);
            viewHolder.gz = (TextView) convertView.findViewById(R.id.coach_gz);
            viewHolder.price = (TextView) convertView.findViewById(R.id.coach_price);
            viewHolder.distance = (TextView) convertView.findViewById(R.id.coach_distance);
            viewHolder.recommendImg = (ImageView) convertView.findViewById(R.id.recommend_coache_img);
            viewHolder.bqLayout = (LinearLayout) convertView.findViewById(R.id.coach_bq_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = dataList.get(position);
        viewHolder.name.setText(AppUtil.getString(map, "name"));
        // Example: workYear "5" renders as 教龄：5年, with the label smaller and in its own colour.
        viewHolder.workYear.setText(Html.fromHtml("<small><font color='#717071'>教龄：</font></small>" + AppUtil.getString(map, "workYear") + "年"));
        viewHolder.price.setText(Html.fromHtml("<small><small><small>￥</small></small></small>" + AppUtil.getString(map, "price")));
        // recommendCoaches 1 shows the badge over coach_bg_selector. Any other value hides it and
        // uses white_bg_selector, so both are reset on recycled rows.
        if (AppUtil.getInteger(map, "recommendCoaches") == 1) {
            viewHolder.recommendImg.setVisibility(View.VISIBLE);
            viewHolder.layout.setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.coach_bg_selector));
        } else {
            viewHolder.recommendImg.setVisibility(View.GONE);
            viewHolder.layout.setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.white_bg_selector));
        }

        // A coach whose latitude and longitude are both zero or below counts as having no
        // position, and the distance is hidden. It is also hidden for any coach while
        // MyApplication.location is null.
        if (AppUtil.getDouble(map, "latitude") > 0 || AppUtil.getDouble(map, "longitude") > 0) {
            if (MyApplication.location != null) {
                // gps2m takes the coach's latitude and longitude, then the device's, and its
                // result is printed followed by km.
                viewHolder.distance.setText(Html.fromHtml("<small><font color='#717071'>距离：</font></small>"
                        + AppUtil.gps2m(AppUtil.getDouble(map, "latitude"), AppUtil.getDouble(map, "longitude"),
                        MyApplication.location.getLatitude(), MyApplication.location.getLongitude())
                        + "km"));
                viewHolder.distance.setVisibility(View.VISIBLE);
            } else {
                viewHolder.distance.setVisibility(View.GONE);
            }
        } else {
            viewHolder.distance.setVisibility(View.GONE);
        }

        // Example: hpcount 3 and attentionCount 10 read as 3好评(10关注), with the bracket smaller.
        // hpcount 0 or less shows only 10关注.
        if (AppUtil.getInteger(map, "hpcount") > 0) {
            viewHolder.gz.setText(Html.fromHtml(AppUtil.getInteger(map, "hpcount") + "好评"
                    + "<small><font color=\"#656464\">(" + AppUtil.getInteger(map, "attentionCount") + "关注)</font></small>"));
        } else {
            viewHolder.gz.setText(Html.fromHtml(
                    "<small><font color=\"#656464\">" + AppUtil.getInteger(map, "attentionCount") + "关注</font></small>"));
        }

        if (AppUtil.isNotEmpty(AppUtil.getString(map, "personalPhotoUrl"))) {
            // All four listener callbacks are empty, so load progress and failures trigger nothing
            // further here.
            imageLoader.displayImage(AppUtil.getString(map, "personalPhotoUrl"), viewHolder.headPhoto, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            viewHolder.headPhoto.setImageDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.pj_default_img));
        }

        // tags are laid out two per row
        viewHolder.bqLayout.removeAllViews();
        // layout always points at the row begun at the latest even index, so each odd-index tag
        // joins the row created just before it.
        LinearLayout layout = null;
        List<String> bqList = AppUtil.getStringList(map, "bqList");
        // Example with five tags: indices 0, 2 and 4 each start a row, and rows after the first
        // get a 4dp top margin. Tags 1 and 3 sit beside the tag before them with a 4dp left
        // margin, and the last row holds a single tag.
        for (int i = 0; i < bqList.size(); i++) {
            if (i % 2 == 0) {
                layout = new LinearLayout(MyApplication.mContext);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (i != 0)
                    lp.topMargin = AppUtil.convertDpToPx(4);
                layout.setLayoutParams(lp);
            }

            // Even-index tags get no explicit layout parameters here, so the row's defaults apply
            // when they are added.
            TextView bqText = (TextView) inflater.inflate(R.layout.bq_text, null);

            if (i % 2 != 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = AppUtil.convertDpToPx(4);
                bqText.setLayoutParams(lp);
            }
            bqText.setText(bqList.get(i));
            layout.addView(bqText);
            if (i % 2 == 0) {
                // A row joins the container as soon as it is created at an even index. The odd tag
                // added afterwards still appears, because it goes into that same row object.
                viewHolder.bqLayout.addView(layout);
            }
        }

        return convertView;
    }

    class ViewHolder {
        RelativeLayout layout;
        CircleImageView headPhoto;
        TextView name;
        TextView workYear;
        TextView gz;
        TextView price;
        TextView distance;
        ImageView recommendImg;
        LinearLayout bqLayout;
    }
}
