/*
 * Shows the bank list under the title "开户银行" with a blue title bar, and returns the tapped bank to
 * the caller. The list comes from a GetTask request and is shown through BindBankAdapter. A tap
 * puts the row's "bankName" and "id" values into the result intent under "bankName" and "bankId",
 * then finishes with result code 1. Whoever launched this screen must check for result code 1 and
 * read these two extras.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.adapter.BindBankAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;

import java.util.List;
import java.util.Map;

public class BindBankListActivity extends BaseActivity {

	/** 标题 **/
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;

	/** 列表 **/
	@ViewInject(R.id.bank_listview)
	private ListView mBankListView;

	/** 适配器 **/
	private BindBankAdapter bindBankAdapter;

	/** 网络 **/
	private GetTask task;

	@Override
	protected int getLayoutId() {
		return R.layout.bank_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title and bar color are set here rather than in initView; initView then builds the
		// list and starts the request.
		mNavTitle.setText("开户银行");
		setTitleBgColor(0xFF2DA7E0);
		initView();
	}

	/**
	 * The adapter and click listener are set before the request so the list can fill as soon as
	 * uiChange receives data.
	 */
	private void initView() {
		initImageFetcher(70);
		bindBankAdapter = new BindBankAdapter(mImageFetcher);
		mBankListView.setAdapter(bindBankAdapter);
		mBankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row item is the map taken from the request result, keyed by the server's
				// field names.
				Map<String, Object> bank = (Map<String, Object>) mBankListView
						.getItemAtPosition(position);
				String bankName = AppUtil.getString(bank, "bankName");
				String bankId = AppUtil.getString(bank, "id");
				mIntent.putExtra("bankName", bankName);
				mIntent.putExtra("bankId", bankId);
				// Result code 1 tells the caller that a bank was chosen and the extras are filled.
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
			// The adapter is updated only when the result is not null; otherwise the list stays as
			// it was.
			hideDialog();
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> banks = (List<Map<String, Object>>) result;
			if (banks != null) {
				bindBankAdapter.refreshUIByAddData(banks);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels the bank-list request if this screen closes before it finishes.
		if (task != null) {
			task.cancelTask();
		}
		super.onDestroy();
	}
}
