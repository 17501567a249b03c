/*
 * Binds exam record rows from TestPaper objects. Each row shows the score with a small grey 分
 * suffix, a title chosen by getTitleType, and the creation time as "yyyy-MM-dd HH:mm". The
 * duration comes from getTime's "minutes:seconds" string.
 */
package com.app.okxueche.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.entiy.TestPaper;
import com.app.okxueche.util.DateUtil;

public class TestRecordListAdapter extends MyBaseAdapter<TestPaper> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.test_record_list_item, null);
            viewHolder.score = (TextView) convertView
                    .findViewById(R.id.test_record_item_score);
            viewHolder.time = (TextView) convertView
                    .findViewById(R.id.test_record_item_time);
            viewHolder.date = (TextView) convertView
                    .findViewById(R.id.test_record_item_date);
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.test_record_item_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TestPaper testPaper = dataList.get(position);

        // Three nested small tags shrink the suffix well below the size of the score digits.
        viewHolder.score.setText(Html.fromHtml(testPaper.getScore()
                + "<small><small><small><font color=\"#4b4848\">分</font></small></small></small>"));
        // The default equals case 1, so titleType values outside 1 to 4 show the same title as 1.
        String title = "马路杀手";
        switch (testPaper.getTitleType()) {
            case 1:
                title = "马路杀手";
                break;
            case 2:
                title = "驾考新秀";
                break;
            case 3:
                title = "驾考达人";
                break;
            case 4:
                title = "驾考车神";
                break;
        }
        viewHolder.title.setText(title);
        viewHolder.date.setText(DateUtil.format(testPaper.getCreateTime(),
                "yyyy-MM-dd HH:mm"));
        // getTime must contain a colon, as in "12:30", which becomes 12分30秒. Both parts are shown
        // as written, without being parsed as numbers.
        String[] times = testPaper.getTime().split(":");
        viewHolder.time.setText(times[0] + "分" + times[1] + "秒");
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView score;
        TextView date;
        TextView time;
    }
}
