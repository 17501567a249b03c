/*
 * Lists the coaches the student has collected, loaded once when the activity is created. The list
 * fragment is attached first with an empty adapter, and the response's coachesList then fills that
 * adapter. Tapping a coach opens CoachInfoActivity with the coach's classId and userId.
 */
package com.app.okxueche.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.adapter.SearchCoachListAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.entiy.ListLayoutParams;
import com.app.okxueche.fragment.ListViewFragment;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectionCoachListActivity extends BaseActivity {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	private FragmentManager fm;
	private FragmentTransaction transaction;
	private ListViewFragment listViewFragment;
	private SearchCoachListAdapter adapter;

	private GetTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavTitle.setText("我收藏的教练");
		initView();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.message_list_main;
	}

	private void initView() {
		// Must run before setFragmentList, which hands mImageFetcher to the adapter.
		initImageFetcher(AppUtil.convertDpToPx(75));
		fm = getFragmentManager();
		transaction = fm.beginTransaction();
		// The fragment is placed before the request starts so the response has an attached adapter
		// to fill.
		setFragmentList();
		// Sent with no parameters; the request itself identifies the collection list.
		Map<String, String> params = new HashMap<String, String>();
		task = GetTask.getInterface();
		task.getString("http://api.example/jiaxiao/studentCollectCoaches.do", params, getUiChange);
	}

	private void setFragmentList() {
		transaction = fm.beginTransaction();
		adapter = new SearchCoachListAdapter(mImageFetcher);
		ListLayoutParams lp = new ListLayoutParams();
		lp.divider = new ColorDrawable(0xff3e3a39);
		lp.dividerHeight = AppUtil.convertDpToPx(0.5f);
		lp.ListClick = new ListViewFragment.OnListClick() {
			@Override
			public void onClick(ListView listview, AdapterView<?> adapterView,
					View view, int position, long id) {
				Map<String, Object> map = (Map<String, Object>) listview
						.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putString("classId",
						AppUtil.getString(map, "classId"));
				// The item's userId is passed under the key coachesId, which CoachInfoActivity
				// reads.
				bundle.putString("coachesId",
						AppUtil.getString(map, "userId"));
				pushView(CoachInfoActivity.class, bundle);
			}
		};

		listViewFragment = new ListViewFragment(adapter, lp);
		transaction.replace(R.id.frame_layout, listViewFragment);
		transaction.commit();
	}

	private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			String data = (String) result;
			List<Map<String, Object>> list = AppUtil.getJsonList(data,
					"coachesList");
			// A missing or empty list leaves the list blank, with no empty-state view.
			if (list != null && list.size() > 0) {
				adapter.refreshUIByReplaceData(list);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cancelling keeps the response from reaching a destroyed activity.
		if (task != null) {
			task.cancelTask();
		}
		super.onDestroy();
	}
}
