/*
 * Adapter for bank maps: each row is the bank_list_item layout, and its root view is given the
 * map's bankName as text.
 */
package com.app.okxueche.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.imageutil.ImageFetcher;
import com.app.okxueche.util.AppUtil;

import java.util.Map;

/**
 * 银行列表：每行显示 bankName
 */
public class BankAdapter extends MyBaseAdapter<Map<String, Object>> {

	public BankAdapter(ImageFetcher imageFetcher) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bank_list_item, null);
		}
		((TextView) convertView).setText(AppUtil.getString(dataList.get(position), "bankName"));
		return convertView;
	}
}
