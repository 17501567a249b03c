/*
 * Fills profit_account_item rows from maps; each call sets both text views again, so recycled rows
 * never show old values.
 */
package com.app.okxueche.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.util.AppUtil;

import java.util.Map;

/**
 * 收益账户：每行显示 title 和 price
 */
public class ProfitAccountAdapter extends MyBaseAdapter<Map<String, Object>> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.profit_account_item, null);
		}
		Map<String, Object> map = dataList.get(position);
		((TextView) convertView.findViewById(R.id.profit_account_title)).setText(AppUtil.getString(map, "title"));
		((TextView) convertView.findViewById(R.id.profit_account_price)).setText(AppUtil.getString(map, "price") + "元");
		return convertView;
	}
}
