/*
 * Loads a list of banks from the server into a ListView and returns the tapped bank to the caller.
 * The GetTask request started in initView fills the adapter through uiChange. Tapping a row puts
 * the row's "bankName" and "id" values into the result intent under "bankName" and "bankId" and
 * closes with result code 1. BankAccountActivity reads these extras and this code in
 * onActivityResult.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.adapter.BankAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;

import java.util.List;
import java.util.Map;

public class BankListActivity extends BaseActivity {

	/** 标题 **/
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;

	/** 列表 **/
	@ViewInject(R.id.bank_listview)
	private ListView mBankListView;

	private GetTask task;

	private BankAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.bank_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * Sets up the adapter and click handling before starting the request, so the list exists when
	 * the data arrives.
	 */
	private void initView() {
		mNavTitle.setText("我的收款账号");
		initImageFetcher(70);
		adapter = new BankAdapter(mImageFetcher);
		mBankListView.setAdapter(adapter);
		mBankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row item is the map that the adapter received from the request, so the keys
				// read here must match the server's field names.
				Map<String, Object> bank = (Map<String, Object>) mBankListView
						.getItemAtPosition(position);
				String bankName = AppUtil.getString(bank, "bankName");
				String bankId = AppUtil.getString(bank, "id");
				mIntent.putExtra("bankName", bankName);
				mIntent.putExtra("bankId", bankId);
				// Result code 1 is the value that BankAccountActivity checks before reading the
				// extras.
				setResult(1, mIntent);
				popView();
			}
		});
		task = GetTask.getInterface();
		task.getList("http://api.example/jiaxiao/coaches/getBankName.do", null, "bankName", uiChange);
	}

	/**
	 * 结果回调
	 */
	private GetTask.GetUiChange uiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			// A null result leaves the list as it is; otherwise the banks are handed to the
			// adapter to display.
			hideDialog();
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> banks = (List<Map<String, Object>>) result;
			if (banks != null) {
				adapter.refreshUIByAddData(banks);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels the list request if this screen closes before it finishes.
		if (task != null) {
			task.cancelTask();
		}
		super.onDestroy();
	}
}
