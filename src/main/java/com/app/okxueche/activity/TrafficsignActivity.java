/*
 * Shows a list of traffic sign categories fetched from the server and opens
 * ProhibitionSignActivity for a tapped category. initView creates the adapter, places it in a
 * ListViewFragment and only then requests data, so the response fills an adapter that is already
 * attached to the list. Tapping a row passes that row's type and title to the next screen; this
 * screen's own title comes from the title intent extra.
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
import com.app.okxueche.adapter.TrafficsignListAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.entiy.ListLayoutParams;
import com.app.okxueche.fragment.ListViewFragment;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficsignActivity extends BaseActivity {
    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;

    /**
     * Platform fragment manager from getFragmentManager, matching the android.app fragment
     * imports.
     */
    private FragmentManager fm;
    private FragmentTransaction transaction;
    private TrafficsignListAdapter adapter;
    private ListViewFragment listFragment;
    private GetTask task;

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
        // Image fetcher set up from 65 dp and handed to the adapter for the row images.
        initImageFetcher(AppUtil.convertDpToPx(65));
        fm = getFragmentManager();
        adapter = new TrafficsignListAdapter(mImageFetcher);
        setListFragment();
        getData();
    }

    private void getData() {
        Map<String, String> params = new HashMap<String, String>();
        // Sends the fixed request value 2; the list comes back under a single JSON key.
        params.put("type", "2");

        task = GetTask.getInterface();
        task.getString("http://server.example/jiaxiao/student/getTrafficIcon_preposition.do", params, getUiChange);
    }

    private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {
        @Override
        public void preUiChange(String requestTag) {
            showDialog();
        }

        @Override
        public void lateUiChange(Object result) {
            hideDialog();
            String json = (String) result;

            List<Map<String, Object>> list = AppUtil.getJsonList(json, "trafficIcon_preposition_then");
            // A null or empty list keeps the current rows, so such a response does not clear them.
            if (list != null && list.size() > 0) {
                adapter.refreshUIByReplaceData(list);
            }
        }
    };

    private void setListFragment() {
        transaction = fm.beginTransaction();
        ListLayoutParams layout = new ListLayoutParams();
        // Removes the divider lines between rows.
        layout.divider = null;
        layout.dividerHeight = 0;
        layout.ListClick = new ListViewFragment.OnListClick() {
            @Override
            public void onClick(ListView listview, AdapterView<?> parent, View view, int position, long id) {
                // The row item is the map the adapter holds for that position; its trafficIconType
                // and title fields become the next screen's type and title extras.
                Map<String, Object> map = (Map<String, Object>) listview.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putString("type",AppUtil.getString(map, "trafficIconType"));
                bundle.putString("title",AppUtil.getString(map, "title"));
                pushView(ProhibitionSignActivity.class, bundle);
            }
        };

        // The fragment is built with the adapter and these layout settings, then replaces whatever
        // the frame layout holds.
        listFragment = new ListViewFragment(adapter, layout);
        transaction.replace(R.id.frame_layout, listFragment);
        transaction.commit();
    }
}
