/*
 * Shows the user's messages each time the screen resumes by requesting only messages newer than a
 * stored last-fetch time and merging them with messages kept in the local database. The response
 * handler saves a new fetch time, flags the fetched messages with isNow, and stores them through
 * DBManager. It then shows the fetched plus stored messages in a list fragment, or an empty-state
 * fragment when there are none. Tapping a message hands its params string to ParesePushExra.
 */
package com.app.okxueche.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.adapter.MessageAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.entiy.ListLayoutParams;
import com.app.okxueche.fragment.ListViewFragment;
import com.app.okxueche.fragment.PersonalCenterEmptyFragment;
import com.app.okxueche.sqlite.DBManager;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	private FragmentManager fm;
	private FragmentTransaction transaction;
	private ListViewFragment listFragment;
	private MessageAdapter adapter;
	private PersonalCenterEmptyFragment personalCenterEmptyFragment;
	private GetTask task;
	/**
	 * Stays true until the first response is handled, so the loading dialog appears only for the
	 * first request; later resumes refresh without it.
	 */
	private boolean isShowDialog = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavTitle.setText("我的消息");
		initView();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.message_list_main;
	}

	private void initView() {
		adapter = new MessageAdapter();
		fm = getFragmentManager();
		transaction = fm.beginTransaction();
	}

	/**
	 * Builds a new list fragment on every call and replaces whatever occupies frame_layout; the
	 * caller fills the shared adapter afterwards.
	 */
	private void setListFragment(MessageAdapter adapter) {
		transaction = fm.beginTransaction();
		ListLayoutParams layoutParams = new ListLayoutParams();
		layoutParams.divider = new ColorDrawable(0xff3e3a39);
		layoutParams.dividerHeight = AppUtil.convertDpToPx(0.5f);
		layoutParams.ListClick = new ListViewFragment.OnListClick() {
			@Override
			public void onClick(ListView listview, AdapterView<?> adapterView,
					View view, int position, long id) {
				// Items are the maps given to the adapter, so params comes from either a fetched
				// message or a stored row.
				Map<String,Object> itemMap = (Map<String,Object>)listview.getItemAtPosition(position);
                String params = AppUtil.getString(itemMap, "params");
                ParesePushExra(mContext, params, false);
			}
		};

		listFragment = new ListViewFragment(adapter, layoutParams);
		transaction.replace(R.id.frame_layout, listFragment);
		transaction.commit();
	}

	/**
	 * Used only when neither the server nor the database yields a message.
	 */
	private void setEmptyFragment() {
		transaction = fm.beginTransaction();
		personalCenterEmptyFragment = new PersonalCenterEmptyFragment(
				"好奇会收到什么消息呢？<br><big>注册了你就知道了！</big>",
				R.drawable.message_empty_img);
		transaction.replace(R.id.frame_layout,
				personalCenterEmptyFragment);
		transaction.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sends the last saved fetch time so the server can return only newer messages.
		Map<String, String> params = new HashMap<>();
		params.put("lastTime", MyApplication.getMessagelasttime());
		task = GetTask.getInterface();
		task.getString("http://api.example/jiaxiao/student/getmessage.do", params, getUiChange);
	};

	@Override
	protected void onDestroy() {
		// Cancelling keeps a late response from reaching lateUiChange after the activity is gone.
		if (task != null) {
			task.cancelTask();
		}
		super.onDestroy();
	}

	private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String requestTag) {
			if (isShowDialog) {
				showDialog();
			}
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			isShowDialog = false;
			String response = (String) result;
			JSONObject dataJson = AppUtil.getDataJson(response);
			// When the data JSON is empty, nothing changes: the fetch time is not advanced and the
			// current fragment stays.
			if (AppUtil.jsonIsNotEmpty(dataJson)) {
				SharedPreferences.Editor editor = MyApplication.config.edit();
				// Stored in whole seconds; for example 1234567 ms becomes "1234", which the next
				// onResume sends as lastTime.
				editor.putString("messagelasttime", ""
						+ System.currentTimeMillis() / 1000);
				editor.commit();
				JSONArray jsonArray = AppUtil.getJsonArray(dataJson,
						"messages");
				List<Map<String, Object>> messagelist = AppUtil
						.JsonArrayToList(jsonArray);

				List<Map<String, Object>> homeMessages = new ArrayList<Map<String, Object>>();
				if (messagelist != null && messagelist.size() > 0) {
					homeMessages.addAll(messagelist);
					// mark freshly fetched messages
					for (int i = 0; i < homeMessages.size(); i++) {
						Map<String, Object> map = homeMessages.get(i);
						// The maps are the same objects as in messagelist, so mgr.add receives
						// them with isNow already set.
						map.put("isNow", 1);
					}
				}

				DBManager mgr = new DBManager(mContext);// 数据库管理类
				// Read before the new batch is saved, so new messages are not listed twice;
				// fetched ones come first, then stored ones.
				List<Map<String, Object>> localmessages = mgr.query();
				if (messagelist != null && messagelist.size() > 0) {
					mgr.add(messagelist);// 保存更新List到数据库
				}
				homeMessages.addAll(localmessages);
				if (homeMessages!=null&&homeMessages.size()>0) {
					setListFragment(adapter);
					adapter.refreshUIByReplaceData(homeMessages);
				}else{
					setEmptyFragment();
				}

			}
		}
	};
}
