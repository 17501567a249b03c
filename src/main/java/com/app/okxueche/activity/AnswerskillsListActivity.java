/*
 * Lists the answer-tip icon groups from the server under a single header row and opens a group's
 * signs on tap. onCreate mounts a ListViewFragment around the adapter and then starts the request.
 * getUiChange shows a dialog while the request runs. When the answer arrives it turns the groups
 * into rows and replaces the adapter's data.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.adapter.AnswerskillsListAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.entiy.ListLayoutParams;
import com.app.okxueche.fragment.ListViewFragment;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.task.GetTask.GetUiChange;
import com.app.okxueche.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 答题技巧: the icon shorthand groups (sign groups with four sample icons) under their header, in
 * AnswerskillsListAdapter's rows. A group opens its signs as in the exclusive practice list.
 */
public class AnswerskillsListActivity extends BaseActivity {
    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;

    /**
     * Created in onCreate before the fragment and the request, because both the fragment and the
     * answer callback use it.
     */
    private AnswerskillsListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.message_list_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavTitle.setText("答题技巧");
        initImageFetcher(AppUtil.convertDpToPx(50));
        adapter = new AnswerskillsListAdapter(mImageFetcher);
        ListLayoutParams layoutParams = new ListLayoutParams();
        layoutParams.ListClick = new ListViewFragment.OnListClick() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(ListView listview, AdapterView<?> parent, View v, int position, long id) {
                // The row map is one built in lateUiChange, so a group row still carries the
                // server's own fields such as id and title.
                Map<String, Object> map = (Map<String, Object>) listview.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putString("title", AppUtil.getString(map, "title"));
                bundle.putString("type", AppUtil.getString(map, "trafficIconType"));
                // A group whose id is 1 opens TrafficsignActivity, and any other id opens
                // ProhibitionSignActivity; both get the group's title and its trafficIconType as
                // "type".
                pushView(AppUtil.getInteger(map, "id") == 1 ? TrafficsignActivity.class : ProhibitionSignActivity.class, bundle);
            }
        };
        getFragmentManager().beginTransaction().replace(R.id.frame_layout, new ListViewFragment(adapter, layoutParams)).commit();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "1");
        GetTask.getInterface().getString("http://app.driving-school.example/jiaxiao/student/getTrafficIcon_preposition.do", params, getUiChange);
    }

    private GetUiChange getUiChange = new GetUiChange() {
        @Override
        public void preUiChange(String requestTag) {
            showDialog();
        }

        @Override
        public void lateUiChange(Object result) {
            hideDialog();
            List<Map<String, Object>> groups = AppUtil.getJsonList((String) result, "trafficIcon_preposition");
            // On a missing or empty list the adapter keeps its current rows. The dialog is hidden
            // before this check, so it does not stay open.
            if (groups == null || groups.isEmpty())
                return;
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            // The header is a row with only a "parent" key, always at position 0 ahead of the
            // groups, so three groups give the adapter four rows.
            Map<String, Object> header = new HashMap<String, Object>();
            header.put("parent", "图标速记");
            rows.add(header);
            for (Map<String, Object> group : groups) {
                // The four sample keys are read in a fixed order, so iconList always holds four
                // entries, from sample one to sample four.
                List<String> icons = new ArrayList<String>();
                for (String key : new String[] { "imgSample_one", "imgSample_two", "imgSample_three", "imgSample_four" })
                    icons.add(AppUtil.getString(group, key));
                group.put("iconList", icons);
                // listType 1 sets group rows apart from the header row, which has no listType.
                group.put("listType", 1);
                rows.add(group);
            }
            adapter.refreshUIByReplaceData(rows);
        }
    };
}
