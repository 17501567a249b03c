/*
 * Shows a grid of traffic icons for one type, with the title and type taken from extras on the
 * launching Intent. initView stores the fragment manager before getData starts the request,
 * because the callback needs fm later. If the response's data JSON is not empty, its trafficIcon
 * array is turned into IconInfo objects. A new GridViewFragment holding them then replaces the
 * content of frame_layout.
 */
package com.app.okxueche.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.entiy.IconInfo;
import com.app.okxueche.fragment.GridViewFragment;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProhibitionSignActivity extends BaseActivity {

	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	private GetTask task;
	private FragmentManager fm;
	private FragmentTransaction fragmentTransaction;
	private GridViewFragment gridViewFragment;
	
	
	private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {

		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			String response = (String) result;
			JSONObject json = AppUtil.getDataJson(response);
			// If the data object is empty or the icon list comes back null, nothing is shown, and
			// the dialog is already hidden in both cases.
			if(AppUtil.jsonIsNotEmpty(json)){
				JSONArray jsonArray = AppUtil.getJsonArray(json, "trafficIcon");
				List<IconInfo> iconInfos = IconInfo.constructorList(jsonArray);
				if (iconInfos != null) {
					setListLayout(iconInfos);
				}

			}
			
		}
	};


	@Override
	protected int getLayoutId() {
		return R.layout.message_list_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavTitle.setText(mIntent.getStringExtra("title"));
		initView();
	}

	private void initView() {
		fm = getFragmentManager();
		getData();
	}

	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		// The type extra is sent unchanged, and if it is absent, getStringExtra puts null into the
		// map.
		params.put("type", mIntent.getStringExtra("type"));
		task = GetTask.getInterface();
		task.getString("http://app.drivingschool.example/jiaxiao/student/getTrafficIcon.do", params, getUiChange);
		
	}
	
	private void setListLayout(List<IconInfo> iconInfos){
		// Each call opens a fresh transaction because a committed FragmentTransaction cannot be
		// reused.
		fragmentTransaction = fm.beginTransaction();
		gridViewFragment = new GridViewFragment(iconInfos);
		fragmentTransaction.replace(R.id.frame_layout, gridViewFragment);
		fragmentTransaction.commit();
	}

}
