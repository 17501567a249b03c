/*
 * Lists exam tip entries fetched from the server and opens each tapped entry's "jspUrl" in
 * WebViewActivity. initView sets up an image fetcher sized at 75dp for the adapter, wires the item
 * click, maps the intent's "type" extra to a request type and starts the request. The callback
 * fills the adapter from the "trafficIcon" list, and onDestroy cancels the task.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.adapter.ExamTipsAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考试技巧
 */
public class ExamTipsActivity extends BaseActivity {

    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;
    @ViewInject(R.id.exam_tips_list)
    private ListView mExamTipsList;

    private ExamTipsAdapter adapter;
    private int type;

    private GetTask task;

    @Override
    protected int getLayoutId() {
        return R.layout.exam_tips_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavTitle.setText("考试秘笈");
        initView();
    }

    private void initView() {
        initImageFetcher(AppUtil.convertDpToPx(75));
        adapter = new ExamTipsAdapter(mImageFetcher);
        mExamTipsList.setAdapter(adapter);
        mExamTipsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row item is the map supplied to the adapter from the "trafficIcon" list, so
                // "jspUrl" is read straight from the server data.
                Map<String, Object> map = (Map<String, Object>) mExamTipsList.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putString("url", AppUtil.getString(map, "jspUrl"));
                pushView(WebViewActivity.class, bundle);
            }
        });
        // A missing extra defaults to 1. Type 1 requests "25" and any other value requests "26",
        // so passing 2 sends "26".
        type = mIntent.getIntExtra("type", 1);
        Map<String, String> map = new HashMap<String, String>();
        if (type == 1){
            map.put("type", "25");
        } else {
            map.put("type", "26");
        }
        task = GetTask.getInterface();
        task.getString("http://app.drivingcoach.example/jiaxiao/student/getTrafficIcon.do", map, getUiChange);
    }

    private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {
        @Override
        public void preUiChange(String requestTag) {
            showDialog();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void lateUiChange(Object object) {
            hideDialog();
            String result = (String) object;
            List<Map<String, Object>> dataList = AppUtil.getJsonList(result, "trafficIcon");
            // A null list leaves the previous contents in place. An empty list is still passed on
            // to the adapter.
            if (dataList != null) {
                adapter.refreshUIByReplaceData(dataList);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The task is cancelled before the activity's own teardown runs.
        if (task != null) {
            task.cancelTask();
        }
        super.onDestroy();
    }
}
