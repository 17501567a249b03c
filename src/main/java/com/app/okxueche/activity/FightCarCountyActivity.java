/*
 * Lets the user choose a county and returns that choice to the caller. A list fragment is
 * installed first with an empty adapter, then a request with a fixed city parameter fetches county
 * group prices and fills that same adapter. Tapping a row puts the county name and its group price
 * into the activity's intent, returns it with result code 1, and closes the screen.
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
import com.app.okxueche.adapter.ScreeningListAdpater;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.entiy.ListLayoutParams;
import com.app.okxueche.fragment.ListViewFragment;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.task.GetTask.GetUiChange;
import com.app.okxueche.util.AppUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FightCarCountyActivity extends BaseActivity{
	
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	/**
	 * The same adapter instance is handed to the list fragment and refreshed by the network
	 * callback, which is how fetched rows reach the fragment's list.
	 */
	private ScreeningListAdpater adapter;
	private FragmentManager fm;
	private FragmentTransaction transaction;
	private ListViewFragment listFragment;
	private GetTask getAreaTask;
	
	@Override
	protected int getLayoutId() {
		return R.layout.message_list_main;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mNavTitle.setText("选择区域");
		initView();
	}
	
	/** 初始化视图 */
	private void initView(){
		// The fragment is installed before the request starts, so the list is already on screen
		// when results arrive.
		fm = getFragmentManager();
		adapter = new ScreeningListAdpater();
		setListFragment(adapter);
		getAreas();
	}
	
	/** 获取区域 */
	private void getAreas(){
		// The city is sent as a fixed value, not taken from the user's selection.
		Map<String,String> params = new HashMap<String, String>();
		params.put("city", "杭州");
		getAreaTask = GetTask.getInterface();
		getAreaTask.getString("http://app.driving-school.example/jiaxiao/student/group/getGroupCityCountyPrice.do", params, getAreaUiChange);
	}

	/** 初始化列表 */
	private void setListFragment(ScreeningListAdpater adapter){
		// Replaces whatever is in frame_layout with a list that uses 0.5dp dividers in a fixed
		// dark color.
		transaction = fm.beginTransaction();
		ListLayoutParams layout = new ListLayoutParams();
		layout.divider = new ColorDrawable(0xff3e3a39);
		layout.dividerHeight = AppUtil.convertDpToPx(0.5f);
		layout.ListClick = new ListViewFragment.OnListClick() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(ListView listview, AdapterView<?> parent, View view,
					int position, long id) {
				// The caller reads the extras "countyGroupPrice" and "countyName" from the
				// returned intent, along with result code 1.
				Map<String, Object> map = (Map<String, Object>) listview.getItemAtPosition(position);
				String groupPrice = AppUtil.getString(map, "countyGroupPrice");
				mIntent.putExtra("countyGroupPrice",groupPrice);
				mIntent.putExtra("countyName",AppUtil.getString(map,"county"));
				setResult(1,mIntent);
				popView();
			}
		};
		listFragment = new ListViewFragment(adapter, layout);
		transaction.replace(R.id.frame_layout, listFragment);
		transaction.commit();
	}
	
	private GetUiChange getAreaUiChange = new GetUiChange() {
		
		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}
		
		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			String json = (String) result;
			List<Map<String, Object>> dataList = 
					AppUtil.getJsonList(json, "cityGroupPrice");
			if(dataList != null && dataList.size() > 0)
				adapter.refreshUIByReplaceData(dataList);
		}
	};
}
