/*
 * Shows a price table for one fixed city. onCreate sets the title and starts a GET request, and
 * the response string goes to the custom TableLayout without being parsed here. The request
 * callback shows a progress dialog before the call and hides it when the result arrives.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.view.TableLayout;

import java.util.HashMap;
import java.util.Map;

public class PriceListMainActivity extends BaseActivity {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.table)
	private TableLayout tableLayout;
	private GetTask getCityPriceTask;
	/**
	 * The result is cast straight to String, so any other result type would throw a
	 * ClassCastException at this point.
	 */
	private GetTask.GetUiChange getCityPriceUiChange = new GetTask.GetUiChange() {
		
		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}
		
		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			String pricestr = (String)result;
			Log.d("TAG", "pricestr="+pricestr);
			// The whole response text is passed to the table as is, with nothing checked or
			// extracted first.
			tableLayout.setTableContent(pricestr);
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.price_list_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mNavTitle.setText("拼团学车");
		initView();
	}

	private void initView() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", "杭州");
		getCityPriceTask = GetTask.getInterface();
		getCityPriceTask.getString("http://app.drivingschool.example/jiaxiao/student/group/getGroupCityCountyPrice.do", params, getCityPriceUiChange);
		
	}

}
