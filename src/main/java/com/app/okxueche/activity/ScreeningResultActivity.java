/*
 * Lists one training ground's coaches for a class and lets the user filter them. onCreate fills
 * params with classId, fahrschuleId and isFen and then fires two requests. getScreenParams builds
 * the filter popup from the class's chips, and getCoaches loads the list. params is the single
 * search state: confirming the popup rewrites its filter keys and reloads the coaches with the
 * whole map.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.adapter.SearchCoachListAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.entiy.ListLayoutParams;
import com.app.okxueche.fragment.ListViewFragment;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.ScreeningPopWindow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The coaches of one training ground for a class: a ground's marker on the map (CoachFragment)
 * opens it with fahrschuleId, classId and title. They come from the coach search in one page, and
 * ScreeningPopWindow ("筛选") narrows them by area, age and quote, offering the values of the
 * class's filter chips. A row opens the coach's detail.
 */
public class ScreeningResultActivity extends BaseActivity {
    /** Each ScreeningPopWindow column: its key in the picked map, its list key, and the chip (search parameter) it sets. */
    private static final String[][] COLUMNS = { { "area", "areaList", "countyId" }, { "age", "ageList", "age" },
            { "quote", "quoteList", "quote" } };

    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;
    @ViewInject(R.id.nav_text)
    private TextView mNavText;
    @ViewInject(R.id.top_layout)
    private RelativeLayout mTopLayout;

    private SearchCoachListAdapter adapter;
    /**
     * The row click and both requests read this map, and filter picks add or remove countyId, age
     * and quote in it.
     */
    private Map<String, String> params = new HashMap<String, String>();
    /**
     * Assigned only in the chips callback.
     */
    private ScreeningPopWindow screeningPopWindow;
    private GetTask screenTask, coachTask;

    @Override
    protected int getLayoutId() {
        return R.layout.message_list_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavTitle.setText(mIntent.getStringExtra("title"));
        mNavText.setText("筛选");
        mNavText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screeningPopWindow.show();
            }
        });
        initImageFetcher(AppUtil.convertDpToPx(75));
        adapter = new SearchCoachListAdapter(mImageFetcher);
        ListLayoutParams lp = new ListLayoutParams();
        lp.ListClick = new ListViewFragment.OnListClick() {
            @Override
            public void onClick(ListView listView, AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> map = (Map<String, Object>) listView.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                // classId comes from params, not from the row, so the detail opens for the class
                // this screen was started with.
                bundle.putString("classId", params.get("classId"));
                bundle.putString("coachesId", AppUtil.getString(map, "coachesId"));
                pushView(CoachInfoActivity.class, bundle);
            }
        };
        getFragmentManager().beginTransaction().replace(R.id.frame_layout, new ListViewFragment(adapter, lp)).commit();
        // These are set before both requests run, since getScreenParams and getCoaches read
        // classId and fahrschuleId from params.
        params.put("classId", mIntent.getStringExtra("classId"));
        params.put("fahrschuleId", mIntent.getStringExtra("fahrschuleId"));
        // Not paged: the ground's coaches come in one answer.
        params.put("isFen", "0");
        getScreenParams();
        getCoaches();
    }

    /** The class's filter chips, turned into the popup's columns (rows show "county", the popup's text key). */
    private void getScreenParams() {
        Map<String, String> cparams = new HashMap<String, String>();
        cparams.put("regionId", MyApplication.getSelectCityId());
        cparams.put("classId", params.get("classId"));
        screenTask = GetTask.getInterface();
        screenTask.getString("http://app.example/jiaxiao/student/getClassComparisonInfoRegion.do", cparams,
                new GetTask.GetUiChange() {
                    @Override
                    public void preUiChange(String s) {
                    }

                    @Override
                    public void lateUiChange(Object value) {
                        List<Map<String, Object>> chips = AppUtil.getJsonList((String) value, "paramsMap");
                        if (chips == null)
                            return;
                        Map<String, List<Map<String, Object>>> dataMap = new HashMap<String, List<Map<String, Object>>>();
                        // A chip is matched to a column when its paramsName equals the column's
                        // third entry: "countyId" fills "areaList", "age" fills "ageList" and
                        // "quote" fills "quoteList". Chips with other names are dropped, and a
                        // repeated name keeps the last list.
                        for (Map<String, Object> chip : chips)
                            for (String[] column : COLUMNS)
                                if (column[2].equals(AppUtil.getString(chip, "paramsName"))) {
                                    List<Map<String, Object>> list = AppUtil.getList(chip, "list");
                                    // The popup shows items by their "county" key, so the items in
                                    // every column, not only the area list, get a copy of "text"
                                    // there.
                                    for (Map<String, Object> item : list)
                                        item.put("county", AppUtil.getString(item, "text"));
                                    dataMap.put(column[1], list);
                                }
                        // A column with no matching chip has no entry in dataMap.
                        screeningPopWindow = ScreeningPopWindow.getInterface(inflater, mTopLayout, dataMap);
                        screeningPopWindow.setOnComfirmClick(new ScreeningPopWindow.PopupWindowComfirmListener() {
                            @Override
                            public void onclick(Map<String, Map<String, Object>> picked) {
                                for (String[] column : COLUMNS) {
                                    // A picked item puts its "param" under the column's search
                                    // key, and a column with nothing picked removes that key.
                                    // Clearing a filter therefore widens the next search instead
                                    // of keeping the old value.
                                    if (picked.get(column[0]) != null)
                                        params.put(column[2], AppUtil.getString(picked.get(column[0]), "param"));
                                    else
                                        params.remove(column[2]);
                                }
                                screeningPopWindow.dismiss();
                                getCoaches();
                            }
                        });
                        // The filter button is made visible only here, after the popup exists. If
                        // the chips answer has no list, the method returns early and this line is
                        // not reached.
                        mNavText.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void getCoaches() {
        coachTask = GetTask.getInterface();
        // The request gets a copy of params, so later filter edits do not touch the map handed to
        // this request.
        coachTask.getString("http://app.example/jiaxiao/student/getClassCoachesInfoScreenNew.do",
                new HashMap<String, String>(params), new GetTask.GetUiChange() {
                    @Override
                    public void preUiChange(String s) {
                        showDialog();
                    }

                    @Override
                    public void lateUiChange(Object value) {
                        hideDialog();
                        List<Map<String, Object>> list = AppUtil.JsonArrayToList(
                                AppUtil.getJsonArray(AppUtil.getDataJson((String) value), "coachesClassInfo"));
                        adapter.refreshUIByReplaceData(list);
                        // The adapter gets the latest answer before the emptiness check; an empty
                        // answer only adds the notice.
                        if (list.isEmpty())
                            AppUtil.showShortMessage(mContext, "目前没有符合条件的教练");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Both requests may still be pending on exit, so each held task is cancelled separately.
        if (screenTask != null)
            screenTask.cancelTask();
        if (coachTask != null)
            coachTask.cancelTask();
        super.onDestroy();
    }
}
