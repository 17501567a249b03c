/*
 * Inflates use_bank_card_item once per new row and returns reused rows as they are, binding
 * nothing from dataList, so every row looks the same.
 */
package com.app.okxueche.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;

import java.util.Map;

public class UseBankCardAdapter extends MyBaseAdapter<Map<String, Object>>{
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.use_bank_card_item, null);
		}
		return convertView;
	}
}
