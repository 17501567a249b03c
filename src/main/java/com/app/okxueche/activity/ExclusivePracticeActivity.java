/*
 * Shows a practice screen with two sections: a grid of question categories read from the local
 * question database, and a list of sign categories fetched from the server. The subject comes from
 * the launching intent's "subjectType" extra. That subject picks how each grid type number is
 * named, and it is passed on when a grid cell is tapped. Server rows are reshaped before they
 * reach the list adapter, and the row's "id" decides which sign screen a tap opens. The request
 * handle is kept so onDestroy can cancel it.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.adapter.ExclusivePracticeAdapter;
import com.app.okxueche.adapter.ExclusivePracticeListAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.sqlite.QuestionDBManager;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.task.GetTask.GetUiChange;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.MyGridView;
import com.app.okxueche.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExclusivePracticeActivity extends BaseActivity{
	/**
	 * Subject code from the intent. setGridData and the grid click handler compare and forward it,
	 * so it must be set before either runs.
	 */
	private String subject;
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.exclusive_practice_grid)
	private MyGridView mExclusivePracticeGrid;
	@ViewInject(R.id.exclusive_practice_listview)
	private MyListView mExclusivePracticeListView;
	/**
	 * Local question database, used once in initView to read the category names and counts for the
	 * grid.
	 */
	private QuestionDBManager dbManager;
	private ExclusivePracticeAdapter gridAdapter;
	/**
	 * Holds the network request started by getData so onDestroy can cancel it.
	 */
	private GetTask task;
	private ExclusivePracticeListAdapter listAdapter;
	
	@Override
	protected int getLayoutId() {
		return R.layout.exclusive_practice;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mNavTitle.setText("专项练习");
		initView();
	}
	private void initView(){
			// The database manager and subject must both exist before querySpecialQuestionName is
			// called further down, because that query takes the subject.
			dbManager = new QuestionDBManager(mContext);
			subject = mIntent.getStringExtra("subjectType");
			// Runs before the list adapter is built, since that adapter is handed mImageFetcher.
			initImageFetcher(AppUtil.convertDpToPx(56));
			gridAdapter = new ExclusivePracticeAdapter();
			mExclusivePracticeGrid.setAdapter(gridAdapter);
			mExclusivePracticeGrid.setOnItemClickListener(new OnItemClickListener() {

				// Opens the question pager for the tapped category. It passes fixed examType 5 and
				// specialType 1, the cell's "type" as a string, and the current subject.
				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Map<String,Object> map = (Map<String, Object>) (mExclusivePracticeGrid.getItemAtPosition(position));
					Bundle bundle = new Bundle();
					bundle.putInt("examType",5);
					bundle.putInt("specialType",1);
					bundle.putString("specialChildType", AppUtil.getString(map,"type"));
					bundle.putString("subjectType", subject);
					pushView(QuestionsViewPageActivity.class,bundle);
				}
				
			});
			// The grid is filled synchronously from the database here, while the list below stays
			// empty until the network reply arrives.
			List<Map<String,Object>> list = dbManager.querySpecialQuestionName(subject,"1");
			setGridData(list);
			listAdapter = new ExclusivePracticeListAdapter(mImageFetcher);
			mExclusivePracticeListView.setAdapter(listAdapter);
			mExclusivePracticeListView.setOnItemClickListener(new OnItemClickListener() {

				// A row whose "id" is 1 opens TrafficsignActivity with only its title. Every other
				// row opens ProhibitionSignActivity with its "trafficIconType" passed as "type"
				// plus the title.
				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Map<String, Object> map = (Map<String, Object>) mExclusivePracticeListView.getItemAtPosition(position);
					if(AppUtil.getInteger(map, "id") == 1){
						Bundle bundle = new Bundle();
						bundle.putString("title",AppUtil.getString(map, "title"));
						pushView(TrafficsignActivity.class, bundle);
					}else{
						Bundle bundle = new Bundle();
						bundle.putString("type", AppUtil.getString(map, "trafficIconType"));
						bundle.putString("title",AppUtil.getString(map, "title"));
						pushView(ProhibitionSignActivity.class, bundle);
					}
				}
			});
			// Started last, after both adapters and click listeners are in place, so the reply
			// always finds listAdapter ready.
			getData();
	}
    //! 设置九宫格内容
    @SuppressWarnings("unchecked")
	private void setGridData(List<Map<String,Object>> list){
            // Builds one map per database row holding "type", "count" and a display "name" chosen
            // by subject and type. For example, type 4 becomes "罚款题" for subject "1" but "计分题" for
            // subject "4". A type outside a table's range keeps an empty name. A null list leaves
            // the grid untouched. Any subject other than "1" or "4" still replaces the grid data,
            // but with an empty list.
            List<Map<String,Object>> nameList = new ArrayList<Map<String,Object>>();
            if(list!=null){
                // Subject "1" covers types 1 to 15.
                if (subject.equals("1")){ //MARK: - 科目一
                    for (int i=0;i<list.size();i++){
                    	Map<String, Object> resultMap = list.get(i);
                    	int type = AppUtil.getInteger(resultMap, "type");
                        String name = "";
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("type", type);
                        map.put("count", AppUtil.getInteger(resultMap, "count"));
                        if (type == 1){
                            name = "时间题";
                        }else if(type == 2){
                            name = "速度题";
                        }else if(type == 3){
                            name = "距离题";
                        }else if(type == 4){
                            name = "罚款题";
                        }else if(type == 5){
                            name = "计分题";
                        }else if(type == 6){
                            name = "标志题";
                        }else if(type == 7){
                            name = "标线题";
                        }else if(type == 8){
                            name = "手势题";
                        }else if(type == 9){
                            name = "信号灯题";
                        }else if(type == 10){
                            name = "灯光题";
                        }else if(type == 11){
                            name = "仪表题";
                        }else if(type == 12){
                            name = "装置题";
                        }else if(type == 13){
                            name = "路况题";
                        }else if(type == 14){
                            name = "酒驾题";
                        }else if(type == 15){
                            name = "争议题";
                        }
                        map.put("name", name);
                        nameList.add(map);
                    }
                } else if (subject.equals("4")){ //MARK: - 科目四
                    for (int i=0;i<list.size();i++){
                        Map<String, Object> resultMap = list.get(i);
                        int type = AppUtil.getInteger(resultMap, "type");
                        Map<String,Object> map = new HashMap<String,Object>();
                        map.put("count", AppUtil.getInteger(resultMap, "count"));
                        map.put("type", type);
                        String name="";
                        if (type == 1){
                            name = "时间题";
                        }else if(type == 2){
                            name = "速度题";
                        }else if(type == 3){
                            name = "距离题";
                        }else if(type == 4){
                            name = "计分题";
                        }else if(type == 5){
                            name = "标志题";
                        }else if(type == 6){
                            name = "标线题";
                        }else if(type == 7){
                            name = "手势题";
                        }else if(type == 8){
                            name = "信号灯题";
                        }else if(type == 9){
                            name = "灯光题";
                        }else if(type == 10){
                            name = "仪表题";
                        }else if(type == 11){
                            name = "装置题";
                        }else if(type == 12){
                            name = "路况题";
                        }else if(type == 13){
                            name = "酒驾题";
                        }else if(type == 14){
                            name = "动画题";
                        }else if(type == 15){
                            name = "情景题";
                        }else if(type == 16){
                            name = "争议题";
                        }
                        map.put("name",name);
                        nameList.add(map);
                    }
                }
                // Runs for any non-null list, even when no branch matched.
                gridAdapter.refreshUIByReplaceData(nameList);
            }
    }
	
	/**
	 * Sends "type"="1" as the only parameter, and the reply goes to getUiChange.
	 */
	private void getData() {
		Map<String,String> params = new HashMap<String, String>();
		params.put("type", "1");
		task = GetTask.getInterface();
		task.getString("http://app.driving-school.example/jiaxiao/student/getTrafficIcon_preposition.do", params, getUiChange);
	}
	
	/**
	 * Shows a progress dialog while the request runs and hides it when the reply comes back.
	 */
	private GetUiChange getUiChange = new GetUiChange() {
		
		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}
		
		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			String json = (String) result;
			// Takes the array under "trafficIcon_preposition" from the reply.
			List<Map<String, Object>> dataList = AppUtil.getJsonList(json, "trafficIcon_preposition");
			if(dataList != null){
				for(int i = 0;i < dataList.size();i++){
					// Each row's four sample image fields are copied, in order one to four, into a
					// single "iconList" list. The original keys are then removed and "listType" is
					// set to 1, so the list adapter sees one list field per row instead of four
					// separate ones.
					List<String> data = new ArrayList<String>();
					Map<String, Object> map = dataList.get(i);
					data.add(AppUtil.getString(map,"imgSample_one"));
					data.add(AppUtil.getString(map,"imgSample_two"));
					data.add(AppUtil.getString(map,"imgSample_three"));
					data.add(AppUtil.getString(map, "imgSample_four"));
					map.put("iconList", data);
					map.remove("imgSample_one");
					map.remove("imgSample_two");
					map.remove("imgSample_three");
					map.remove("imgSample_four");
					map.put("listType", 1);
				}
			}
			// A null or empty result leaves the list showing whatever it held before.
			if(dataList != null && dataList.size() > 0)
				listAdapter.refreshUIByReplaceData(dataList);
		}
	};

	@Override
	protected void onDestroy() {
		// Only cancels a request that getData actually started.
		if (task != null) {
			task.cancelTask();
		}
		super.onDestroy();
	}
}
