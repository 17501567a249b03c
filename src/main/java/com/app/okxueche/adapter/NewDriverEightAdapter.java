/*
 * Renders each map in dataList as one answerskills_list_item row, showing its "num" value as a
 * serial number and its "title" value as the text. Rows are recycled through a holder kept in the
 * view tag, so the child lookups run only when a new row is inflated.
 */
package com.app.okxueche.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.util.AppUtil;

import java.util.Map;

public class NewDriverEightAdapter extends MyBaseAdapter<Map<String, Object>> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnswerskillsViewHolder answerskillsViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.answerskills_list_item,null);
            answerskillsViewHolder = new AnswerskillsViewHolder();
            answerskillsViewHolder.SerialNumberText=(TextView)convertView.findViewById(R.id.answerskills_id);
            answerskillsViewHolder.titleText=(TextView)convertView.findViewById(R.id.answerskills_text);
            answerskillsViewHolder.lineView=convertView.findViewById(R.id.answerskills_item_line);
            convertView.setTag(answerskillsViewHolder);
        } else{
            answerskillsViewHolder = (AnswerskillsViewHolder) convertView.getTag();
        }
        // Both texts are set on every call, recycled rows included, so a reused row never shows an
        // earlier position's values.
        Map<String ,Object> map = dataList.get(position);
        answerskillsViewHolder.SerialNumberText.setText(AppUtil.getString(map, "num"));
        answerskillsViewHolder.titleText.setText(AppUtil.getString(map, "title"));
        return convertView;
    }
    class AnswerskillsViewHolder{
         TextView SerialNumberText;
         View lineView;
         TextView titleText;
    }
}
