/*
 * Shows a map of nearby training fields in a CoachFragment, with a top bar of three dropdowns for
 * class, age group and licence type (c1 or c2). On start it asks for the city's classes and makes
 * the first one current. It then requests that class's comparison info and stores the c1 and c2
 * age lists in ageMap. It picks the first c1 entry and has the fragment load data for its
 * coachesClassId. Each dropdown opens a ClassPopupWindow listing the choices other than the
 * current one, and a pick updates nowClassNameMap, nowAgeMap or nowTitleType and reloads. The
 * fragment must exist before any response calls getSchoolData.
 */
package com.app.okxueche.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.adapter.PopWindowAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.fragment.CoachFragment;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.ClassPopupWindow;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MyLocationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NearByTrainingFieldActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.map_class_layout)
	private LinearLayout	mMapClassLayout;			//地图页面和列表页面的顶部布局
	@ViewInject(R.id.top_layout)
	private RelativeLayout	mTopLayout;

	@ViewInject(R.id.nav_title)
	private TextView		mNavTitle;

	@ViewInject(R.id.nav_title_img)
	private RelativeLayout	mNavTitleImg;
	@ViewInject(R.id.nav_title_class)
	private TextView		mNavTitleClass;
	@ViewInject(R.id.nav_icon)
	private ImageView		mNavIcon;

	@ViewInject(R.id.nav_age_icon)
	private ImageView		mNavAgeIcon;                //第二个条目的三角图标
	@ViewInject(R.id.nav_age_layout)
	private RelativeLayout	mNavAgeLayout;              //第二个条目的布局
	@ViewInject(R.id.nav_age_class)
	private TextView		mNavAgeClass;                //第二个条目的TextView

	@ViewInject(R.id.nav_type_icon)
	private ImageView		mNavTypeIcon;            //地图条目中C1手动挡的三角图标
	@ViewInject(R.id.nav_type_layout)
	private RelativeLayout	mNavTypeLayout;            //地图条目中C1手动挡的布局
	@ViewInject(R.id.nav_type_class)
	private TextView		mNavTypeClass;            //地图条目中C1手动挡的TextView

	@ViewInject(R.id.popupwindow_bg)
	private View mPopupwindowBg;

	/**
	 * Set from the comparison response; it only decides whether the type label is reset to the C1
	 * text.
	 */
	private String                      title;
	/**
	 * Key into ageMap, "c1" or "c2"; reset to "c1" on every comparison response, so an earlier C2
	 * pick is dropped.
	 */
	private String                      nowTitleType	= "c1";
	private Map<String, Object>         nowAgeMap;                //当前年龄班的Map
	private Map<String, Object>         nowClassNameMap;          //当前班级的名字
	/**
	 * Filled by getClassesUichange; until then it is empty, so the age dropdown has nothing to
	 * list.
	 */
	private Map<String, List<Map<String, Object>>> ageMap = new HashMap<String, List<Map<String, Object>>>();
	/**
	 * Starts empty and is replaced by the list from the home page class response.
	 */
	private List<Map<String, Object>>   classNameList   = new ArrayList<Map<String,Object>>();   //班级的列表

	private CoachFragment coachFragment;
	private GetTask getClassTask;
	private GetTask getClassNameTask;   //该页面初始化时需要请求的网络地址去拿班级的ID，然后根据ID去请求数据，拿到数据去重新刷新UI

	private boolean	showOpenGps	= true;         //标识符（为true则打开GPS）
	private BDLocation			locInfo;
	private MyLocationData		locData;
	@Override
	protected int getLayoutId() {
		return R.layout.nearby_trainingfield;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		mNavTitle.setVisibility(View.GONE);
		mNavTitleImg.setVisibility(View.VISIBLE);
		mMapClassLayout.setVisibility(View.VISIBLE);
		mNavTitleImg.setOnClickListener(this);
		mNavAgeLayout.setOnClickListener(this);
		mNavTypeLayout.setOnClickListener(this);
		mNavTitleImg.setOnClickListener(this);
		// The fragment is created before the first request is sent, so coachFragment is set when
		// the responses call getSchoolData.
		setDefaultFragment();
		getClassParams();  //页面初始化时请求数据拿到classId，然后根据classId拿到数据
	}

	/**
	 * Requests the comparison info for one studentClassId; getClassesUichange handles the answer
	 * and closes the dialog opened by the first request.
	 */
	private void getClasses(String classId) {
		Map<String,String> params = new HashMap<String, String>();
		params.put("studentClassId", classId);
		getClassTask = GetTask.getInterface();
		getClassTask.getString("http://app.drivingschool.example/jiaxiao/student/getClassComparisonInfo.do", params, getClassesUichange);
	}

	//刷新网络获取到的Data数据
	private void setClassNameTitle() {
		// nowClassNameMap is null until the first class response arrives.
		if(nowClassNameMap != null){
			mNavTitleClass.setText(AppUtil.getString(nowClassNameMap, "classType"));
		}
	}

	/**
	 * Builds an HTML title with the extra info in doubly reduced size, e.g. className "A" and
	 * classNameInfo "B" give "A<small><small>（B)</small></small>"; with no classNameInfo only "A"
	 * remains.
	 */
	private void setAgeTitle() {
		String clsInfo = "";
		if(AppUtil.isNotEmpty(AppUtil.getString(nowAgeMap, "classNameInfo"))){
			clsInfo = "（"+ AppUtil.getString(nowAgeMap, "classNameInfo") +")";
		}
		String title = AppUtil.getString(nowAgeMap, "className")+"<small><small>"+clsInfo+"</small></small>";
		mNavAgeClass.setText(Html.fromHtml(title));
	}

	/**
	 * 给上面ClassName 赋值
	 */
	private void setClassTitle() {
		// A class with an empty classType is ignored; otherwise line breaks are removed for the
		// one-line title and the comparison data is reloaded, which resets the type to c1 and the
		// age to the first entry.
		if(AppUtil.isNotEmpty(AppUtil.getString(nowClassNameMap, "classType"))){
			mNavTitleClass.setText(AppUtil.getString(nowClassNameMap, "classType").replace("\n", ""));
			getClasses(AppUtil.getString(nowClassNameMap, "studentClassId"));
		}
	}

	/**
	 * Returns a one-entry map for the current type: "c1" gives the C1 label, and any other value
	 * gives the C2 label.
	 */
	private Map<String, String> setTypeTitle() {
		Map<String, String> typeMap = new HashMap<String, String>();
		if(nowTitleType.equals("c1")){
			typeMap.put("c1", "C1手动档");
		}else{
			typeMap.put("c2", "C2自动挡");
		}
		return typeMap;
	}

	//设置默认的Fragment。（地图界面）
	private void setDefaultFragment() {
		// Replaces whatever is in map_framelayout with a new CoachFragment, kept in coachFragment
		// so getSchoolData can forward to it.
		FragmentManager fm = this.getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		coachFragment = new CoachFragment();
		transaction.replace(R.id.map_framelayout, coachFragment);
		transaction.commit();
	}


	//根据班级ID请求网站数据
	private void getSchoolData(String classId) {
		coachFragment.getSchoolData(classId);
	}

	/**
	 * 请求班级的页面参数
	 */
	private void getClassParams() {
		Map<String,String> params = new HashMap<String, String>();
		// Every "市" in the city name is removed before sending, e.g. "X市" becomes "X".
		params.put("city", MyApplication.getNowCity().replace("市", ""));
		getClassNameTask = GetTask.getInterface();
		getClassNameTask.getString("http://app.drivingschool.example/jiaxiao/student/getHomePageClassInfo.do", params, getClassNameUiChange);
	}

	/**
	 * 请求班级页面参数的UI
	 */
	private GetTask.GetUiChange getClassNameUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String uri) {
			// This dialog stays open through the follow-up getClasses request. It is closed in
			// getClassesUichange, or below when the answer has no classes.
			showDialog();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void lateUiChange(Object result) {
			String resultStr = (String) result;
			JSONObject json = AppUtil.getDataJson(resultStr);
			// An empty data object just closes the dialog and leaves the bar unchanged.
			if(AppUtil.jsonIsNotEmpty(json)){
				List<Map<String, Object>> classList = AppUtil.JsonArrayToList(AppUtil.getJsonArray(json, "form"));
				if(classList != null && classList.size()>0){
					// The first class becomes current, and the chained getClasses call keeps the
					// dialog open until its own answer arrives.
					classNameList = classList;
					nowClassNameMap = classList.get(0);
					setClassNameTitle();
					getClasses(AppUtil.getString(nowClassNameMap, "studentClassId"));
				}else{
					hideDialog();
					AppUtil.showShortMessage(mContext, "您所在的城市还未开通，敬请期待！");
				}
			}else{
				hideDialog();
			}
		}

	};

	/**
	 * 请求该ClassID的数据（小TabBar下的地图页面）
	 */
	private GetTask.GetUiChange getClassesUichange = new GetTask.GetUiChange() {

		@Override
		public void preUiChange(String uri) {

		}

		@SuppressWarnings("unchecked")
		@Override
		public void lateUiChange(Object result) {
			// Closed first so the dialog goes away whatever the answer holds.
			hideDialog();
			String resultStr = (String) result;
			JSONObject json = AppUtil.getDataJson(resultStr);
			if(AppUtil.jsonIsNotEmpty(json)){
				JSONObject childJsonInfo = AppUtil.getJsonObject(json, "coachesClassInfo");
				title = AppUtil.getJsonStringValue(childJsonInfo, "title");
				if(AppUtil.isNotEmpty(title)){
					mNavTypeClass.setText("C1手动挡");
				}
				List<Map<String, Object>> listMapC1 = AppUtil.JsonArrayToList(AppUtil.getJsonArray(childJsonInfo,  "c1"));
				List<Map<String, Object>> listMapC2 = AppUtil.JsonArrayToList(AppUtil.getJsonArray(childJsonInfo,  "c2"));
				// Both lists are stored even when null, which the click handlers check for.
				ageMap.put("c1", listMapC1);
				ageMap.put("c2", listMapC2);
				nowTitleType = "c1";
				// With no c1 entries, nowAgeMap keeps its earlier value and the fragment is not
				// reloaded.
				if(listMapC1 != null && listMapC1.size()>0){
					nowAgeMap = listMapC1.get(0);   //设置默认为C1地图设置参数
					getSchoolData(AppUtil.getString(nowAgeMap, "coachesClassId"));
					// The age dropdown shows only when there are exactly three c1 entries; with
					// two, for example, it is hidden.
					if(listMapC1.size() == 3){
						setAgeTitle();
						mNavAgeLayout.setVisibility(View.VISIBLE);
					}else{
						mNavAgeLayout.setVisibility(View.GONE);
					}

				}
			}
		}
	};

	/**
	 * 所有有点击事件的布局都在这个方法中设置
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		List<Map<String, Object>> list;
		// One adapter per click, filled with the choices of whichever popup opens.
		PopWindowAdapter adapter = new PopWindowAdapter();
		switch (v.getId()) {
		case R.id.nav_type_layout:
			mNavTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.green_up_arrow));
			list = new ArrayList<Map<String,Object>>();
			Map<String, Object> otherTypeMap = new HashMap<String, Object>();
			String name;
			// The popup lists only the other type, e.g. while on c1 it holds the single entry
			// {type: c2, name: "C2自动档"}.
			if(nowTitleType.equals("c1")){
				name = "C2自动档";
				otherTypeMap.put("type", "c2");
			}else{
				name = "C1手动挡";
				otherTypeMap.put("type", "c1");
			}
			otherTypeMap.put("name", name);
			list.add(otherTypeMap);
			final ClassPopupWindow window = ClassPopupWindow.getInterface(inflater, mNavTypeLayout);
			adapter.refreshUIByReplaceData(list);
			window.setAdapter(adapter);
			window.show();
			showPopwindowBg();
			// Dismissing the popup, by a pick or otherwise, hides the dim background and turns the
			// arrow back down.
			window.getWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mPopupwindowBg.setVisibility(View.GONE);
					mNavTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.green_bottom_arrow));
				}
			});
			window.setOnItemClick(new ClassPopupWindow.PopupWindowItemClickListener() {
				@Override
				public void onclick(ListView listView, AdapterView<?> parent, View v, int position, long id) {
					Map<String, Object> itemMap = (Map<String, Object>) listView.getItemAtPosition(position);
					String type = AppUtil.getString(itemMap, "type");
					nowTitleType = type;
					mNavTypeClass.setText(AppUtil.getString(itemMap, "name"));
					// Switching type selects the first age entry of the new type (none when it has
					// no entries) and reloads the fragment with its coachesClassId.
					List<Map<String, Object>> ages = ageMap.get(nowTitleType);
					nowAgeMap = ages != null && ages.size() > 0 ? ages.get(0) : new HashMap<String, Object>();
					// Uses the same exactly-three rule as the response handler.
					mNavAgeLayout.setVisibility(ages != null && ages.size() == 3 ? View.VISIBLE : View.GONE);
					getSchoolData(AppUtil.getString(nowAgeMap, "coachesClassId"));
					setAgeTitle();
					window.dismiss();
				}
			});
			break;
		case R.id.nav_age_layout:
			mNavAgeIcon.setImageDrawable(getResources().getDrawable(R.drawable.green_up_arrow));
			// A copy of the current type's list, so removing the current entry leaves ageMap
			// untouched; with three entries and the first one current, the popup lists the other
			// two.
			List<Map<String, Object>> typeAges = ageMap.get(nowTitleType);
			List<Map<String, Object>> otherAges = new ArrayList<Map<String, Object>>();
			if(typeAges != null){
				otherAges.addAll(typeAges);
			}
			if(typeAges != null && otherAges.size()>0){
				//remove() 的原理是找到相同的值，然后删除。所以这里不应该操作真实的页面数据
				otherAges.remove(nowAgeMap);
				final ClassPopupWindow ageWindow = ClassPopupWindow.getInterface(inflater, mNavAgeLayout);
				adapter.refreshUIByReplaceData(otherAges);
				ageWindow.setAdapter(adapter);
				ageWindow.show();
				showPopwindowBg();
				ageWindow.getWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mPopupwindowBg.setVisibility(View.GONE);
						mNavAgeIcon.setImageDrawable(getResources().getDrawable(R.drawable.green_bottom_arrow));
					}
				});
				ageWindow.setOnItemClick(new ClassPopupWindow.PopupWindowItemClickListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onclick(ListView listView, AdapterView<?> parent, View v, int position, long id) {
						Map<String, Object> itemMap = (Map<String, Object>) listView.getItemAtPosition(position);
						// Changing age keeps the type and class and only reloads the fragment with
						// the new coachesClassId.
						nowAgeMap = itemMap;
						getSchoolData(AppUtil.getString(nowAgeMap, "coachesClassId"));
						setAgeTitle();
						ageWindow.dismiss();
					}
				});
			}
			break;
		case R.id.nav_title_img:
			mNavIcon.setImageDrawable(getResources().getDrawable(R.drawable.white_arrow_up));
			List<Map<String, Object>> otherClasses = new ArrayList<Map<String, Object>>();
			// Same copy-then-remove approach as for ages, listing every class except the current
			// one.
			otherClasses.addAll(classNameList);
			if(otherClasses != null && otherClasses.size()>0){
				//remove() 的原理是找到相同的值，然后删除。所以这里不应该操作真实的页面数据
				otherClasses.remove(nowClassNameMap);
				final	ClassPopupWindow classWindow =  ClassPopupWindow.getInterface(inflater, mNavTitleImg);
				adapter.refreshUIByReplaceData(otherClasses);
				classWindow.setAdapter(adapter);
				classWindow.show();
				showPopwindowBg();
				classWindow.getWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {

						mPopupwindowBg.setVisibility(View.GONE);
						mNavIcon.setImageDrawable(getResources().getDrawable(R.drawable.white_arrow_down));
					}
				});
				classWindow.setOnItemClick(new ClassPopupWindow.PopupWindowItemClickListener() {
					@Override
					public void onclick(ListView listView, AdapterView<?> parent, View v, int position, long id) {
						Map<String, Object> itemMap = (Map<String, Object>) listView.getItemAtPosition(position);
						// Choosing a class goes through setClassTitle, which sends a new
						// comparison request for it.
						nowClassNameMap = itemMap;
						setClassTitle();
						classWindow.dismiss();
					}
				});
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Fades in the dim layer behind an open popup; each popup's dismiss listener hides it again.
	 */
	private void showPopwindowBg(){
		mPopupwindowBg.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
		mPopupwindowBg.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The GPS prompt appears only on the first resume of this activity instance, since the
		// flag is then cleared.
		if(showOpenGps){
			openGps("请打开GPS精确定位，以便为您搜索到最近的练车场！");
			showOpenGps = false;
		}
	}

	@Override
	protected void onDestroy() {
		// Each task is null until its first request, so only tasks that were started are
		// cancelled.
		if(getClassTask != null){
			getClassTask.cancelTask();
		}
		if(getClassNameTask != null){
			getClassNameTask.cancelTask();
		}
		super.onDestroy();
	}


}
