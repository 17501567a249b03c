package com.app.okxueche.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.okxueche.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有行数据 dataList，子类只写 getView
 */
public class MyBaseAdapter<T> extends BaseAdapter {
    protected LayoutInflater inflater = LayoutInflater.from(MyApplication.mContext);
    protected List<T> dataList = new ArrayList<T>();

    /** Replaces the rows with a copy of list; an empty or null list clears them. */
    public void refreshUIByReplaceData(List<T> list) {
        dataList.clear();
        if (list != null)
            dataList.addAll(list);
        notifyDataSetChanged();
    }

    /** Appends the rows to the current ones. */
    public void refreshUIByAddData(List<T> list) {
        if (list != null)
            dataList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
