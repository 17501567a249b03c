/*
 * Shows recommendation rankings in two lists, one for the selected city and one nationwide, inside
 * a ViewFlipper that two buttons toggle. initView builds both lists from the same
 * recommendstudent_pm_listview layout and adds them to the flipper as children 0 and 1. It then
 * starts one GET request, and the callback fills both adapters from that single response. Each
 * list has an empty view that replaces the list when its part of the response is missing or empty.
 * The request task is kept in a field so onDestroy can cancel it.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.adapter.RecommendStudentPmAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendStudentPmActivity extends BaseActivity {

	private ListView cityListView;
	private ListView wholeCountryListView;
	private RecommendStudentPmAdapter cityAdapter;
	private RelativeLayout cityEmptyView, wholeCountryEmptyView;
	private RecommendStudentPmAdapter wholeCountryAdapter;
	private View cityView, wholeCountryView;
	
	private GetTask task;

	@ViewInject(R.id.recommendstudent_pm_viewflipper)
	private ViewFlipper mViewFlipper;
	
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;

	@ViewInject(R.id.tuijian_now_btn)
	private Button mTuijianNowBtn;
	
	@ViewInject(R.id.tuijian_left_btn)
	private Button mTuijianLeftBtn;
	
	@ViewInject(R.id.tuijian_right_btn)
	private Button mTuijianRightBtn;

	@Override
	protected int getLayoutId() {
		return R.layout.recommendstudent_pm_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		

		// mImageFetcher has to exist before either adapter is constructed, since both take it as
		// their first argument.
		initImageFetcher(AppUtil.convertDpToPx(77.0f));
		
		mNavTitle.setText("推荐排名");

		// The two adapters differ only in their second argument: 0 for the city list and 1 for the
		// nationwide list.
		cityAdapter = new RecommendStudentPmAdapter(mImageFetcher, 0);

		wholeCountryAdapter = new RecommendStudentPmAdapter(mImageFetcher, 1);

		cityView = inflater.inflate(R.layout.recommendstudent_pm_listview, null);
		cityListView = (ListView) cityView.findViewById(R.id.recommendstudent_pm_listview);
		cityEmptyView = (RelativeLayout) cityView.findViewById(R.id.recommendstudent_pm_empty);
		cityListView.setAdapter(cityAdapter);

		wholeCountryView = inflater.inflate(R.layout.recommendstudent_pm_listview, null);
		wholeCountryListView = (ListView) wholeCountryView.findViewById(R.id.recommendstudent_pm_listview);
		wholeCountryEmptyView = (RelativeLayout) wholeCountryView.findViewById(R.id.recommendstudent_pm_empty);
		wholeCountryListView.setAdapter(wholeCountryAdapter);

		// The order of these calls sets the flipper indices, with cityView as child 0 and
		// wholeCountryView as child 1. setDisplayedChild in the button handlers relies on those
		// indices.
		mViewFlipper.addView(cityView);
		mViewFlipper.addView(wholeCountryView);
		
		// The callback writes to both list views and both empty views, so the request starts only
		// after all of them are assigned.
		getData();
		
		// The left button shows the selected city's name and starts selected, which matches the
		// flipper's initial child 0.
		mTuijianLeftBtn.setText(MyApplication.getSelectCity());
		mTuijianLeftBtn.setSelected(true);
		
		mTuijianNowBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (MyApplication.getUserId()>0) {
					//分享界面
					Bundle myBundle = new Bundle();
					myBundle.putString("type", "3");
					pushView(ShareActivity.class, myBundle);
				}else {
					pushView(RegistActivity.class, null);
				}
			}
		});
		
		mTuijianLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Tapping a button that is already selected does nothing. Otherwise the selection
				// swaps between the two buttons and the flipper shows the matching list.
				if (!mTuijianLeftBtn.isSelected()) {
					mTuijianLeftBtn.setSelected(true);
					mTuijianRightBtn.setSelected(false);
					mViewFlipper.setDisplayedChild(0);
				}
				
			}
		});
		
		mTuijianRightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (!mTuijianRightBtn.isSelected()) {
					mTuijianLeftBtn.setSelected(false);
					mTuijianRightBtn.setSelected(true);
					mViewFlipper.setDisplayedChild(1);
				}
				
			}
		});
	}

	private boolean isShowDialog = true;
	private boolean isCity=true;
	private void getData() {
		Map<String, String> params=new HashMap<String, String>();
		// Only the selected city goes in the request; the response carries both the city and the
		// nationwide rankings.
		params.put("city", MyApplication.getSelectCity());
		
		task=GetTask.getInterface();
		task.getString("http://app.service.example/jiaxiao/student/getStudentRecommendRanking.do", params, getUiChange);
	}

	private GetTask.GetUiChange getUiChange=new  GetTask.GetUiChange() {
		@Override
		public void preUiChange(String requestTag) {
			// isShowDialog is private and never reassigned, so a dialog is shown before each
			// request and hidden again in lateUiChange.
			if(isShowDialog){
				showDialog();
			}
		}
		@Override
		public void lateUiChange(Object result) {
			if(isShowDialog)	 hideDialog();
			
			List<Map<String, Object>> cityList=null;
			List<Map<String, Object>> countryList=null;
			// The result is cast to String, and the "ranking" and "countryRanking" keys are each
			// parsed into a list of maps.
			String response=(String) result;
			Log.d("TAG","ranking="+response);
			cityList=AppUtil.getJsonList(response,"ranking");
			countryList=AppUtil.getJsonList(response,"countryRanking");
			// A null or empty list hides its ListView and shows its empty view. A non-empty list
			// replaces the adapter data and reverses that visibility, so each tab reflects only
			// the latest response.
			if (cityList!=null&&cityList.size()>0) {
				cityAdapter.refreshUIByReplaceData(cityList);
				cityListView.setVisibility(View.VISIBLE);
				cityEmptyView.setVisibility(View.GONE);
			}else {
				cityListView.setVisibility(View.GONE);
				cityEmptyView.setVisibility(View.VISIBLE);
			}
			if (countryList!=null&&countryList.size()>0) {
				wholeCountryAdapter.refreshUIByReplaceData(countryList);
				wholeCountryListView.setVisibility(View.VISIBLE);
				wholeCountryEmptyView.setVisibility(View.GONE);
			}else {
				wholeCountryEmptyView.setVisibility(View.VISIBLE);
				wholeCountryListView.setVisibility(View.GONE);
			}
			
		}
	};
	
	@Override
	protected void onDestroy() {
		// task is assigned only in getData, so the null check covers a destroy that happens before
		// any request was made.
		if (task != null) {
			task.cancelTask();
		}
		super.onDestroy();
	}
}
