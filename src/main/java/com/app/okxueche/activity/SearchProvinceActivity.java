/*
 * Lets the user pick a city from a fixed resource list and resolves it to a service region. A tap
 * sends the city name to the server. Only when the answer carries a regionId are the picks saved
 * and the screen closed. Otherwise a not-yet-served notice appears and the user can tap another
 * city.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择城市: a tapped city is looked up with locationRegion.do; its region id and name are stored as
 * selectCityId, selectCity and newSelectCity, which the home screen reads when it comes back.
 */
public class SearchProvinceActivity extends BaseActivity {

	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.province_listview)
	private ListView mListView;

	private GetTask task;

	@Override
	protected int getLayoutId() {
		return R.layout.search_province;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavTitle.setText("选择城市");
		final String[] cities = getResources().getStringArray(R.array.main_cities);
		mListView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, cities));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same array the adapter displays, so the name sent
				// matches the row's text.
				findRegion(cities[position]);
			}
		});
	}

	private void findRegion(final String city) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", city);
		// county is sent empty, so the lookup goes by city alone.
		params.put("county", "");
		// Each tap replaces task, so onDestroy cancels only the latest lookup.
		task = GetTask.getInterface();
		task.getString("http://app.drivingapp.example/jiaxiao/student/locationRegion.do", params,
				new GetTask.GetUiChange() {
					@Override
					public void preUiChange(String requestTag) {
						showDialog();
					}

					@Override
					public void lateUiChange(Object result) {
						hideDialog();
						JSONObject data = AppUtil.getDataJson((String) result);
						String regionId = AppUtil.getJsonStringValue(data, "regionId");
						// Without a regionId, nothing is written and the screen stays open.
						if (AppUtil.isEmpty(regionId)) {
							AppUtil.showShortMessage(mContext, "您所在的城市还未开通，敬请期待！");
							return;
						}
						// The same name goes into both selectCity and newSelectCity, and
						// isSelectCity records that a city was chosen by hand. commit writes
						// synchronously, so the values are stored before popView returns to the
						// previous screen.
						MyApplication.config.edit().putString("selectCity", city).putString("newSelectCity", city)
								.putString("selectCityId", regionId).putBoolean("isSelectCity", true).commit();
						popView();
					}
				});
	}

	@Override
	protected void onDestroy() {
		if (task != null) {
			task.cancelTask();
		}
		super.onDestroy();
	}
}
