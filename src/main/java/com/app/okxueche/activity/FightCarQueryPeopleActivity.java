/*
 * Shows the user's group-purchase lessons. On create it fetches the purchase data once. It reads
 * groupType from the response and puts a FightCarQueryPeopleFragment into frame_layout, passing
 * the raw JSON and whether the screen was opened after a payment. The navigation text opens the
 * price detail screen.
 */
package com.app.okxueche.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.fragment.FightCarQueryPeopleFragment;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;

import org.json.JSONObject;

public class FightCarQueryPeopleActivity extends BaseActivity {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.nav_text)
	private TextView mNavText;
	@ViewInject(R.id.nav_line)
	private View mNavLine;

	private FragmentManager fm;
	private FragmentTransaction transaction;
	private FightCarQueryPeopleFragment fightCarQueryPeopleFragment;
	private GetTask task;
	
	private boolean isFromPay;

	@Override
	protected int getLayoutId() {
		return R.layout.message_list_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavTitle.setText("我的拼团学车");
		initView();
	}

	private void initView() {
		mNavText.setText("详");
		mNavText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		mNavLine.setVisibility(View.VISIBLE);
		mNavText.setVisibility(View.VISIBLE);
		mNavText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pushView(FightCarMainPriceActivity.class, null);
			}
		});
		fm = getFragmentManager();
		// Read before getData starts, so the value is ready when the response builds the fragment.
		this.isFromPay = mIntent.getBooleanExtra("isFromPay", false);
		getData();
	}

	private void getData() {
		task = GetTask.getInterface();
		// No parameters are sent. The response is handled by getUiChange, which shows and hides
		// the progress dialog around the request.
		task.getString("http://app.drivingapp.example/jiaxiao/student/groupPurchase.do", null, getUiChange);
	}
	
	private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String url) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object data) {
			hideDialog();
			String jsonData = (String) data;
			JSONObject json;
			// Any exception from parsing is swallowed, so a bad response leaves the frame empty
			// with the dialog already hidden.
			try {
				json = AppUtil.getDataJson(jsonData);
				int groupType = AppUtil.getJsonIntegerValue(json, "groupType");
				setQueryPeopleFragment(groupType, jsonData);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Each call builds a new fragment and replaces whatever is in frame_layout, so repeated
	 * responses never stack fragments.
	 */
	private void setQueryPeopleFragment(int groupType, String jsonData) {
		transaction = fm.beginTransaction();
		fightCarQueryPeopleFragment = new FightCarQueryPeopleFragment(groupType,
				jsonData, this.isFromPay);
		transaction.replace(R.id.frame_layout, fightCarQueryPeopleFragment);
		transaction.commit();
	}
}
