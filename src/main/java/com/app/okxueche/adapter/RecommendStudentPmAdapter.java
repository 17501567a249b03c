/*
 * Builds a ranking list from the maps in dataList: the first three positions use
 * pm_firstthree_item and the rest use pm_other_item. Each row shows a rank, the "allPrice" reward
 * amount, and a head photo fetched through the supplied ImageFetcher or a fallback drawable. It
 * also shows a name with a default, plus an area line whose visibility is fixed by the
 * constructor's type. Every call inflates a fresh view and holder, so each row's content is set
 * from scratch.
 */
package com.app.okxueche.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.imageutil.ImageFetcher;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.CircleImageView;

import java.util.Map;

public class RecommendStudentPmAdapter extends MyBaseAdapter<Map<String,Object>> {

    /**
     * 0 hides the area line on every row; any other value shows it.
     */
    private int type;
    private ImageFetcher mImageFetcher;
    public RecommendStudentPmAdapter(ImageFetcher imageFetcher, int type) {
        this.mImageFetcher = imageFetcher;
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FirstViewHolder holder = new FirstViewHolder();
        Map<String, Object> map = dataList.get(position);
        View itemView =null;
        // Positions 0, 1 and 2 get the top-three layout. position+1 gives the displayed rank, so
        // position 0 reads as 第 1 名.
        if (position <3) {
            itemView = inflater.inflate(R.layout.pm_firstthree_item, null);
            holder.name = (TextView) itemView.findViewById(R.id.pm_name);
            holder.headImg = (CircleImageView) itemView.findViewById(R.id.head_pic);
            holder.price = (TextView) itemView.findViewById(R.id.pm_price);
            holder.layout = (RelativeLayout) itemView.findViewById(R.id.pm_firstthree_layout);
            holder.pmnum=(TextView) itemView.findViewById(R.id.pm_num);
            holder.area=(TextView) itemView.findViewById(R.id.pm_area);

            // In the top three, the amount is bold and three steps larger, against two steps
            // larger in the other rows.
            holder.price.setText(Html.fromHtml("<font color=\"#4b4848\">已奖励&nbsp;&nbsp;</font>"+"<big><big><big><b><font color=\"#ef8200\">"+AppUtil.getString(map,"allPrice")+"</font></b></big></big></big><font color=\"#ef8200\">元</font>"));

            holder.pmnum.setText(Html.fromHtml("第<font color=\"#ef8200\">&nbsp;<big>"+(position+1)+"</big>&nbsp;</font>名"));

        } else {
            itemView = inflater.inflate(R.layout.pm_other_item, null);
            holder.name = (TextView) itemView.findViewById(R.id.pm_name);
            holder.headImg = (CircleImageView) itemView.findViewById(R.id.head_pic);
            holder.price = (TextView) itemView.findViewById(R.id.pm_price);
            holder.pmnum=(TextView) itemView.findViewById(R.id.pm_num);
            holder.area = (TextView)itemView.findViewById(R.id.pm_area);

            holder.pmnum.setText(Html.fromHtml("第<font color=\"#ef8200\">&nbsp;<big>"+(position+1)+"</big>&nbsp;</font>名"));

            holder.price.setText(Html.fromHtml("<font color=\"#4b4848\">已奖励&nbsp;&nbsp;</font>"
                    + "<big><big>" + AppUtil.getString(map, "allPrice") + "</b></big></big>元" ));

        }

        if (type == 0) {
            holder.area.setVisibility(View.GONE);
        } else {
            holder.area.setVisibility(View.VISIBLE);
        }

        if (AppUtil.isNotEmpty(AppUtil.getString(map, "personalPhotoUrl"))) {
            mImageFetcher.loadImage(AppUtil.getString(map, "personalPhotoUrl"), holder.headImg);
        } else {
            holder.headImg.setImageDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.share_icon));
        }

        // An empty or absent "name" falls back to the fixed label OK学车学员.
        if(AppUtil.isNotEmpty(AppUtil.getString(map, "name"))){
            holder.name.setText(AppUtil.getString(map, "name"));
        } else {
            holder.name.setText("OK学车学员");
        }

        // With no "city", the area text keeps whatever the freshly inflated layout holds. Because
        // views are not reused here, no other row's city can appear.
        if (AppUtil.isNotEmpty(AppUtil.getString(map, "city"))) {
            holder.area.setText("所属区域：" + AppUtil.getString(map, "city"));
        }

        return itemView;
    }

    class FirstViewHolder {
        TextView name;
        CircleImageView headImg;
        TextView price;
        ImageView icon;
        RelativeLayout layout;
        TextView pmnum;
        TextView area;
    }
}
