/*
 * Builds one search_item_layout text row per map in dataList, choosing which key to show by
 * precedence. "name" comes first and is rendered as HTML, then "classType", then "className" with
 * an optional "classNameInfo" suffix.
 */
package com.app.okxueche.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.util.AppUtil;

import java.util.Map;

public class PopWindowAdapter extends MyBaseAdapter<Map<String, Object>>{

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.search_item_layout, null);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The lookup runs on every call, for new and recycled rows alike, so the holder field
        // always points at this row's TextView.
        viewHolder.itemText = (TextView) convertView.findViewById(R.id.search_item_text);

        Map<String,Object> map = dataList.get(position);
        // An empty "name" falls through to "classType", whose newlines are removed before display.
        if (!AppUtil.getString(map, "name").equals("")) {
            viewHolder.itemText.setText(Html.fromHtml(AppUtil.getString(map, "name")));
        } else if (!AppUtil.getString(map, "classType").equals("")) {
            viewHolder.itemText.setText(AppUtil.getString(map, "classType").replace("\n", ""));
        } else {
            // Example: className "A" with classNameInfo "B" gives A（B), with the bracketed part
            // two steps smaller. With no classNameInfo, the small tags wrap an empty string.
            String describe = "";
            if (AppUtil.isNotEmpty(AppUtil.getString(map, "classNameInfo"))) {
                describe = "（"+AppUtil.getString(map, "classNameInfo")+")";
            }

            String className = AppUtil.getString(map, "className")
                    + "<small><small>" + describe
                    + "</small></small>";

            viewHolder.itemText.setText(Html.fromHtml(className));
        }

        return convertView;
    }

    class ViewHolder {
        TextView itemText;
    }
}
