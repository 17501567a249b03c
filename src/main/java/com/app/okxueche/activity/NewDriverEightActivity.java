/*
 * Shows a fixed list of nine driving-tip articles, and tapping one opens WebViewActivity with that
 * article's URL. initView builds one map per title holding its URL, title and number, then hands
 * the list to an adapter. setList then puts a ListViewFragment showing that adapter into
 * frame_layout.
 */
package com.app.okxueche.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.adapter.NewDriverEightAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.entiy.ListLayoutParams;
import com.app.okxueche.fragment.ListViewFragment;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewDriverEightActivity extends BaseActivity {
	@ViewInject(R.id.nav_title)
	private TextView		mNavTitle;
	

	/**
	 * Set in initView and needed by setList, so initView must run first.
	 */
	private	FragmentManager	fm;
	private	FragmentTransaction	transaction;
	private ListViewFragment fragment;

	private NewDriverEightAdapter adapter;

	private String[] titles = { "开车十大注意事项", "车辆基本操作",
			"完美刹车的八个技巧", "行车出现故障如何处理", "特殊路况行车要领", "如何正确停车",
			"发生事故如何处理", "新手上路最容易犯的错", "日常维护和检查" };
	@Override
	protected int getLayoutId() {
		return R.layout.message_list_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavTitle.setText("实用驾车技巧");
		initView();
	}

	private void initView() {
		fm = getFragmentManager();
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		String firstUrl = "http://app.drivingschool.example/ExamRule/NewDriver_8_";		//条目URL的前缀
		// The count matches the nine titles; i = 0 gives ".../NewDriver_8_1.html" with titles[0]
		// and num "1".
		for (int i = 0; i < 9; i++) {
			String url = firstUrl + (i+1) + ".html";
			Map<String,Object>  map = new HashMap<String, Object>();
			map.put("url", url);
			map.put("title", titles[i]);
			map.put("num", (i+1)+"");
			list.add(map);
		}
		adapter = new NewDriverEightAdapter();
		adapter.refreshUIByReplaceData(list);
		setList();
	}

	private void setList() {       	// 设置listFragment
		ListLayoutParams layoutParams = new ListLayoutParams();
		// Height 0 and a null divider leave the list without separators.
		layoutParams.dividerHeight = 0;
		layoutParams.divider = null;
		layoutParams.ListClick = new ListViewFragment.OnListClick() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(ListView listview, AdapterView<?> parent, View v,
					int position, long id) {
				// The tapped row's map supplies the URL passed on under the key "url".
				Map<String,Object> map = (Map<String, Object>) listview.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putString("url", AppUtil.getString(map, "url"));
				pushView(WebViewActivity.class, bundle);
			}
		};
		transaction = fm.beginTransaction();
		fragment = new ListViewFragment(adapter,layoutParams);
		transaction.replace(R.id.frame_layout, fragment);
		transaction.commit();
	}

}
