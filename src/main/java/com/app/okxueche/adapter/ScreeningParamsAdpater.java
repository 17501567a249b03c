package com.app.okxueche.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.util.AppUtil;

import java.util.Map;

/**
 * Cells of a filter chip's picker: each shows its value's "text"; the host reads "text" and
 * "param" of the tapped one.
 */
public class ScreeningParamsAdpater extends MyBaseAdapter<Map<String, Object>> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_item_layout, null);
        }
        TextView text = (TextView) convertView.findViewById(R.id.search_item_text);
        text.setText(AppUtil.getString(dataList.get(position), "text"));
        return convertView;
    }
}
