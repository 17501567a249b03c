/*
 * Requests recommended coaches for a city and optional county, then fills frame_layout with either
 * a coach fragment or an empty-state fragment. onCreate sets the title from the "title" extra, and
 * initView grabs the FragmentManager before getData sends the request. The anonymous GetUiChange
 * callback shows a dialog before the request and hides it afterwards, then picks the fragment from
 * the parsed JSON. onDestroy cancels the task.
 */
package com.app.okxueche.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.entiy.CollectionCoachParams;
import com.app.okxueche.fragment.CollectionCoachFragment;
import com.app.okxueche.fragment.PersonalCenterEmptyFragment;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CollectionCoachActivity extends BaseActivity {

    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;

    private GetTask task;
    private FragmentManager fm;
    private FragmentTransaction transaction;
    private CollectionCoachFragment collectionCoachFragment;
    private CollectionCoachParams collectionCoachParams;
    private PersonalCenterEmptyFragment personalCenterEmptyFragment;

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
        Map<String, String> map = new HashMap<String, String>();
        // A city the user picked manually takes priority. The county is only sent when the picked
        // city equals the current city, because the district belongs to the current location. For
        // example, picked "A" with current "A" sends city A plus the current district, while
        // picked "B" sends only city B.
        if (MyApplication.getIsSelectCity()) {
            map.put("city", MyApplication.getSelectCity());
            if (MyApplication.getSelectCity().equals(MyApplication.getNowCity())) {
                map.put("county", MyApplication.getNowDistrict());
            }
        } else {
            map.put("city", MyApplication.getNowCity());
            map.put("county", MyApplication.getNowDistrict());
        }
        task = GetTask.getInterface();
        task.getString("http://app.drivingcoach.example/jiaxiao/systemRecommandCoaches.do", map, getUiChange);
    }

    /**
     * preUiChange runs before the request starts. lateUiChange receives the response, which is
     * cast to String before parsing.
     */
    private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {

        @Override
        public void preUiChange(String requestTag) {
            showDialog();
        }

        @Override
        public void lateUiChange(Object object) {
            hideDialog();
            String result = (String) object;
            JSONObject jsonObject = AppUtil.getDataJson(result);
            // An empty JSON result and a JSON object that converts to an empty or null map both
            // fall back to the empty-state fragment.
            if (AppUtil.jsonIsNotEmpty(jsonObject)) {
                Map<String, Object> map = AppUtil.JsonToMap(jsonObject);
                if (map != null && !map.isEmpty()) {
                    setCoachInfoFragment(map);
                } else {
                    setEmptyFragment();
                }
            } else {
                setEmptyFragment();
            }
        }
    };

    /**
     * Each call starts a fresh transaction and replaces whatever fragment currently occupies
     * frame_layout. The fragment's button opens MyCollectionCoachListActivity with no extras.
     */
    private void setCoachInfoFragment(Map<String, Object> map) {
        transaction = fm.beginTransaction();
        collectionCoachParams = new CollectionCoachParams();
        collectionCoachParams.myCollectionCoachClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pushView(MyCollectionCoachListActivity.class, null);
            }
        };
        collectionCoachFragment = new CollectionCoachFragment(map, collectionCoachParams);
        transaction.replace(R.id.frame_layout, collectionCoachFragment);
        transaction.commit();
    }

    private void setEmptyFragment() {
        transaction = fm.beginTransaction();
        // The message text and drawable are the empty-state content shown when there are no
        // recommended coaches.
        personalCenterEmptyFragment = new PersonalCenterEmptyFragment("亲，您还没有教练哦！", R.drawable.no_recommend_coaches);
        transaction.replace(R.id.frame_layout, personalCenterEmptyFragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        // The task is only non-null after getData has run, hence the check before cancelling.
        if (task != null) {
            task.cancelTask();
        }
        super.onDestroy();
    }

}
