/*
 * Chooses which group-purchase screen to show. Users whose selected city is not the fixed
 * supported city get a dialog that closes the screen. Otherwise a request is made, and its
 * "errorcode" and "groupType" pick what fills frame_layout. That is the main fragment, a web page
 * for the user, or a query-people fragment, and each choice also sets the title and what the nav
 * text opens. A broadcast with action "paysuccess.action" closes the screen.
 */
package com.app.okxueche.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.fragment.FightCarMainFragment;
import com.app.okxueche.fragment.FightCarQueryPeopleFragment;
import com.app.okxueche.fragment.WebViewFragment;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.task.GetTask.GetUiChange;
import com.app.okxueche.util.AppUtil;

import org.json.JSONObject;

public class FightCarMainActivity extends BaseActivity{
	
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.nav_text)
	private TextView mNavText;
	@ViewInject(R.id.nav_line)
	private View mNavLine;
	private FightCarMainFragment fightCarMainFragment;
	private FightCarQueryPeopleFragment fightCarQueryPeopleFragment;
	private WebViewFragment webViewFragment;
	/**
	 * Only assigned when the city check passes. Every fragment setter uses it, and they are
	 * reached only from the reply to the request started in that same branch.
	 */
	private FragmentManager fm;
	private FragmentTransaction transaction;
	private GetTask task;
	
	@Override
	protected int getLayoutId() {
		return R.layout.message_list_main;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
	}
	
	/** 初始化视图 */
	private void initView() {
		// For an unsupported city no request is made, and the dialog's button closes the screen.
		if ("杭州".equals(MyApplication.getSelectCity())) {
			mNavText.setText("详");
			mNavText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			mNavLine.setVisibility(View.VISIBLE);
			mNavText.setVisibility(View.VISIBLE);
			fm = getFragmentManager();
			getData();
		}else {
			AppUtil.showCancelDialog(mContext, "亲~您所在城市暂未开通！", new OnClickListener() {
				@Override
				public void onClick(View v) {
					popView();
				}
			});
		}
		// The receiver is registered for either city branch, which keeps the unregister in
		// onDestroy paired with a registration.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("paysuccess.action");
		registerReceiver(mReceiver,intentFilter);
	}

	/** 获取数据 */
	private void getData() {
		task = GetTask.getInterface();
		// Sent with no parameters.
		task.getString("http://app.driving-school.example/jiaxiao/student/groupPurchase.do", null, getUiChange);
	}
	
	/** 设置拼团学车主页fragment */
	private void setFightCarMainFragment (int groupType,String jsonData) {
		// Each setter builds a fresh fragment and replaces the content of frame_layout with it.
		transaction = fm.beginTransaction();
		fightCarMainFragment = new FightCarMainFragment(groupType, jsonData);
		transaction.replace(R.id.frame_layout, fightCarMainFragment);
		transaction.commit();
	}

	/** 设置拼团人数fragment */
	private void setQueryPeopleFragment(int groupType, String jsonData) {
		transaction = fm.beginTransaction();
		fightCarQueryPeopleFragment = new FightCarQueryPeopleFragment(groupType, jsonData);
		transaction.replace(R.id.frame_layout, fightCarQueryPeopleFragment);
		transaction.commit();
	}

	/** 设置打开webview */
	private void setWebViewFragment() {
		transaction = fm.beginTransaction();
		// The user id is appended to the page address as the "userId" query value.
		webViewFragment = new WebViewFragment("http://app.driving-school.example/groupon/startStudy.do?userId="
				+ MyApplication.getUserId());
		transaction.replace(R.id.frame_layout, webViewFragment);
		transaction.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the main fragment, which is created only for groupType 0, 7 or
		// 8.
		fightCarMainFragment.onActivityResult(requestCode, resultCode, data);
	}
	
	private GetUiChange getUiChange = new GetUiChange() {
		
		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}
		
		@Override
		public void lateUiChange(Object result) {
			// The dialog is hidden before parsing, so a parse failure still dismisses it and
			// leaves the frame empty with a message.
			hideDialog();
			String json = (String)result;
			try {
				JSONObject jsonObj = new JSONObject(json);
				int errorCode = AppUtil.getJsonIntegerValue(jsonObj, "errorcode");
				Log.d("TAG", "errorCode=" + errorCode);
				// Error code -2 shows a dialog that closes the screen, and no fragment is added.
				if (errorCode == -2) {//已报名
					AppUtil.showCancelDialog(mContext, "亲~您已报名，无法参加拼团学车活动哦！", new OnClickListener() {
						@Override
						public void onClick(View v) {
							popView();
						}
					});
				}else {
					JSONObject dataJson = AppUtil.getDataJson(json);
					int groupType = AppUtil.getJsonIntegerValue(dataJson, "groupType");
					// Types 0, 7 and 8 show the main fragment, and the nav text opens
					// PriceListMainActivity.
					if (groupType == 0 || groupType == 7 || groupType == 8) {
						setFightCarMainFragment(groupType,json);
						mNavTitle.setText("拼团学车");
						mNavLine.setVisibility(View.VISIBLE);
						mNavText.setVisibility(View.VISIBLE);
						mNavText.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								pushView(PriceListMainActivity.class, null);
							}
						});
					}else if(groupType == 5){
						// Type 5 hides the nav text and divider and loads the web page.
						mNavTitle.setText("现在就学车");
						mNavLine.setVisibility(View.GONE);
						mNavText.setVisibility(View.GONE);
						setWebViewFragment();
					}else {
						// Any other type, for example 3, shows the query-people fragment, and the
						// nav text opens FightCarMainPriceActivity.
						mNavTitle.setText("我的拼团学车");
						setQueryPeopleFragment(groupType,json);
						mNavLine.setVisibility(View.VISIBLE);
						mNavText.setVisibility(View.VISIBLE);
						mNavText.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								pushView(FightCarMainPriceActivity.class, null);
							}
						});
					}
				}
			} catch (Exception e) {
				// Any exception, including invalid JSON in the reply, only shows a short retry
				// message.
				AppUtil.showShortMessage(mContext, "连接失败，请重试!");
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver field is set at construction and registered in initView.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only "paysuccess.action" is in the filter, so in practice every broadcast delivered
			// here closes the screen.
			if (intent.getAction().equals("paysuccess.action")) {
				popView();
			}
		}
	};
}
