/*
 * Binds ranking rows from maps. The first three positions get a medal image and a name colour of
 * their own, while later positions show a text rank. Each row also shows a name, a score followed
 * by 分, and the exam time as minutes and seconds. The inflater and dataList come from
 * MyBaseAdapter.
 */
package com.app.okxueche.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.util.AppUtil;

import java.util.Map;

public class TestRankingAdapter extends MyBaseAdapter<Map<String, Object>> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater
                    .inflate(R.layout.test_ranking_list_first_item, null);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.test_ranking_list_first_name);
            viewHolder.score = (TextView) convertView
                    .findViewById(R.id.test_ranking_list_first_score);
            viewHolder.time = (TextView) convertView
                    .findViewById(R.id.test_ranking_list_first_time);
            viewHolder.numText = (TextView) convertView
                    .findViewById(R.id.test_ranking_list_text);
            viewHolder.numIcon = (ImageView) convertView
                    .findViewById(R.id.test_ranking_list_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each branch sets the visibility of both the icon and the rank text, because a recycled
        // row may come from another branch.
        if (position == 0) {
            viewHolder.name.setTextColor(0xffe5534b);
            viewHolder.numIcon.setImageDrawable(MyApplication.mContext
                    .getResources().getDrawable(R.drawable.test_ranking_one));
            viewHolder.numIcon.setVisibility(View.VISIBLE);
            viewHolder.numText.setVisibility(View.GONE);
        } else if (position == 1) {
            viewHolder.name.setTextColor(0xff036eb8);
            viewHolder.numIcon.setImageDrawable(MyApplication.mContext
                    .getResources().getDrawable(R.drawable.test_ranking_two));
            viewHolder.numIcon.setVisibility(View.VISIBLE);
            viewHolder.numText.setVisibility(View.GONE);
        } else if (position == 2) {
            viewHolder.name.setTextColor(0xff0b886e);
            viewHolder.numIcon.setImageDrawable(MyApplication.mContext
                    .getResources().getDrawable(R.drawable.test_ranking_three));
            viewHolder.numIcon.setVisibility(View.VISIBLE);
            viewHolder.numText.setVisibility(View.GONE);
        } else {
            viewHolder.name.setTextColor(0xff3e3a39);
            viewHolder.numIcon.setVisibility(View.GONE);
            // The rank is position + 1, shown enlarged in red between 第 and 名; position 3 shows 4.
            viewHolder.numText.setText(Html.fromHtml("第&nbsp;<big><font color=\"#e73828\">"
                    + (position + 1) + "</font></big>&nbsp;名"));
            viewHolder.numText.setVisibility(View.VISIBLE);
        }

        Map<String, Object> map = dataList.get(position);
        // An empty "realName" falls back to a fixed default name rather than leaving the row
        // blank.
        if (AppUtil.isNotEmpty(AppUtil.getString(map, "realName"))) {
            viewHolder.name.setText(AppUtil.getString(map, "realName"));
        } else {
            viewHolder.name.setText("OK学车用户");
        }
        viewHolder.score.setText(AppUtil.getString(map, "score") + "分");
        // examTime is split as seconds: 125 gives 125 / 60 = 2 minutes and 125 − 120 = 5 seconds,
        // shown as 2分5秒.
        long examTime = AppUtil.getLong(map, "examTime");
        long minutes = examTime / 60;
        long seconds = examTime - minutes * 60;
        viewHolder.time.setText(minutes + "分" + seconds + "秒");
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView score;
        TextView time;
        TextView numText;
        ImageView numIcon;
    }
}
