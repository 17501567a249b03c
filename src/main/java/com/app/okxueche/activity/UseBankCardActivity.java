/*
 * Shows the account list with a single data item and no server call. The adapter is given one
 * empty map, and any tap opens BindBankcardActivity with no extras.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.adapter.UseBankCardAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的账号：收益所用的银行卡。行是 UseBankCardAdapter 的固定行，点击去绑定银行卡。
 */
public class UseBankCardActivity extends BaseActivity {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.use_bank_card_listview)
	private ListView mListView;

	@Override
	protected int getLayoutId() {
		return R.layout.use_bank_card;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavTitle.setText("我的账号");
		UseBankCardAdapter adapter = new UseBankCardAdapter();
		// singletonList gives a fixed-size list holding one element, so the adapter receives
		// exactly one empty map to draw from.
		adapter.refreshUIByReplaceData(Collections.<Map<String, Object>>singletonList(new HashMap<String, Object>()));
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position and id are ignored, so every row leads to the same bind screen.
				pushView(BindBankcardActivity.class, null);
			}
		});
	}
}
