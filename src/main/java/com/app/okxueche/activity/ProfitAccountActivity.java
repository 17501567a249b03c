/*
 * Lists two fixed earning options and opens the matching push target when one is tapped. initView
 * builds each row as a map of title, price and a small JSON string carrying a push code. Tapping a
 * row reads that string back and passes it to ParesePushExra from the base class. The text button
 * in the nav bar opens the bank card screen.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.adapter.ProfitAccountAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.entiy.PushCode;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfitAccountActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.nav_text)
	private TextView mNavText;
	@ViewInject(R.id.profit_account_listview)
	private ListView mProfitAccountListView;
	private ProfitAccountAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.profit_account_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavTitle.setText("收益账户");
		mNavText.setText("我的账号");
		mNavText.setVisibility(View.VISIBLE);
		mNavText.setOnClickListener(this);
		initView();
	}

	private void initView() {
		adapter = new ProfitAccountAdapter();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> recommendRow = new HashMap<String, Object>();
		recommendRow.put("title", "分享也赚钱");
		recommendRow.put("price", "100");
		// The data value is a one-field JSON object built by string concatenation, in the form
		// {"pushCode":"<PushCode.recommendComein>"}, and the click handler forwards it unchanged.
		recommendRow.put("data", "{\"pushCode\":\"" + PushCode.recommendComein + "\"}");

		list.add(recommendRow);

		Map<String, Object> xcbRow = new HashMap<String, Object>();
		xcbRow.put("title", "学车宝");
		xcbRow.put("price", "10000");
		xcbRow.put("data", "{\"pushCode\":\"" + PushCode.xcb + "\"}");

		list.add(xcbRow);
		// The adapter is filled before setAdapter, so both rows are already present when the list
		// is attached.
		adapter.refreshUIByReplaceData(list);
		mProfitAccountListView.setAdapter(adapter);
		mProfitAccountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// The unchecked cast assumes the adapter's items are the row maps built above.
				Map<String, Object> item = (Map<String, Object>) mProfitAccountListView
						.getItemAtPosition(position);
				String data = AppUtil.getString(item, "data");
				ParesePushExra(mContext, data, false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only mNavText is registered with this listener, so this is the only case handled.
		case R.id.nav_text:
			pushView(UseBankCardActivity.class, null);
			break;
		}
	}

}
