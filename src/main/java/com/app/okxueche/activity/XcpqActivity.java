/*
 * Shows the student's driving-lesson schedule. When the screen is created it saves the current
 * time under "courselasttime" and starts an asynchronous request for the course list. The shared
 * getCourseListUiChange callback shows a progress dialog before the request and hides it
 * afterwards. It then parses the response and puts either a calendar fragment or an empty-state
 * fragment into frame_layout. onDestroy cancels the request held in task.
 */
package com.app.okxueche.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.fragment.CalendarFragment;
import com.app.okxueche.fragment.PersonalCenterEmptyFragment;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学车排期界面
 */
public class XcpqActivity extends BaseActivity {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	private FragmentManager fm;
	private PersonalCenterEmptyFragment emptyFragment;
	private CalendarFragment calendarFragment;
	private FragmentTransaction transaction;
	private GetTask task;

	@Override
	protected int getLayoutId() {
		return R.layout.message_list_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavTitle.setText("学车排期");
		initView();
	}

	private void initView() {
		fm = getFragmentManager();
		SharedPreferences.Editor editor=MyApplication.config.edit();
		// Saves whole seconds as a string, for example 1700000000123 ms / 1000 gives "1700000000".
		// It is written before the request starts, whether or not the request succeeds.
		editor.putString("courselasttime",System.currentTimeMillis()/1000+"");
		// commit() writes the value synchronously, so it is saved by the time the request is
		// issued.
		editor.commit();
		task=GetTask.getInterface();
		// No parameters are sent; the result arrives in getCourseListUiChange.
		task.getString("http://app.drivingschool.example/jiaxiao/studentCourseList.do", null, getCourseListUiChange);
	}

	private void setEmptyFragment() {
		transaction = fm.beginTransaction();
		emptyFragment = new PersonalCenterEmptyFragment(
				"抱歉，您的教练太忙了！<br><big>还没给您安排，别急哦！</big>", R.drawable.xcpq_empty_img);
		// replace removes whatever fragment is in frame_layout, so a repeated callback still
		// leaves only one fragment there.
		transaction.replace(R.id.frame_layout, emptyFragment);
		// Allows the swap even if the callback arrives after the activity has saved its state,
		// where a plain commit() would throw.
		transaction.commitAllowingStateLoss();
	}

	private void setCalendarFragment(List<Map<String, Object>> list) {
		transaction = fm.beginTransaction();
		calendarFragment = new CalendarFragment(list);
		transaction.replace(R.id.frame_layout, calendarFragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 查询接口回调函数
	 */
	private GetTask.GetUiChange getCourseListUiChange = new GetTask.GetUiChange() {

		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			JSONObject json;
			// Starts as an empty list so that every early exit below, including an exception,
			// falls through to the empty-state fragment.
			List<Map<String, Object>> list = new ArrayList<>();
			String resultStr = (String) result;
			try {
				if (AppUtil.isNotEmpty(resultStr)) {
					json = new JSONObject(resultStr);
					// The response must hold a non-empty top-level object, then a non-empty "data"
					// object, then a "courseList" array; a miss at any level leaves the list
					// empty.
					if (AppUtil.jsonIsNotEmpty(json)) {
						json=AppUtil.getJsonObject(json, "data");
						if(AppUtil.jsonIsNotEmpty(json)){
							JSONArray jsonArray=AppUtil.getJsonArray(json, "courseList");
							// An empty courseList keeps the empty list, so the calendar is never
							// built with zero entries.
							if(jsonArray.length()>0){
								list=AppUtil.JsonArrayToList(jsonArray);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A blank response, a parse error, a missing "data" or an empty courseList all show
			// the "coach hasn't scheduled you" fragment.
			if(list!=null&&list.size()>0){
				setCalendarFragment(list);
			}else{
				setEmptyFragment();
			}
		}
	};
	@Override
	protected void onDestroy() {
		if(task!=null){
			task.cancelTask();
		}
		super.onDestroy();
	}
}
