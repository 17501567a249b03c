/*
 * Loads the student's coupons each time the activity resumes and shows them in a ListViewFragment
 * backed by one shared CouponListAdapter, or shows an empty-state fragment instead. initView
 * builds the adapter once. getData, called from onResume, sends the request. The callback records
 * the fetch time in MyApplication.config under "couponlasttime" before choosing which fragment to
 * show.
 */
package com.app.okxueche.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.adapter.CouponListAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.fragment.ListViewFragment;
import com.app.okxueche.fragment.PersonalCenterEmptyFragment;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 优惠券列表
 */
public class CouponListActivity extends BaseActivity {

    private GetTask task;
    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;
    @ViewInject(R.id.frame_layout)
    private FrameLayout mFrameLayout;
    private FragmentManager fm;
    private FragmentTransaction transaction;
    private CouponListAdapter adapter;
    private ListViewFragment listFragment;
    private PersonalCenterEmptyFragment personalCenterEmptyFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.message_list_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavTitle.setText("我的券");
        initView();
    }

    private void initView() {
        // The frame gets an opaque background and a top padding of 11.5dp converted to pixels, the
        // same spacing that is passed to the list fragment.
        mFrameLayout.setBackgroundColor(0xfff9fcf6);
        mFrameLayout.setPadding(0, AppUtil.convertDpToPx(11.5f), 0, 0);
        fm = getFragmentManager();
        transaction = fm.beginTransaction();
        adapter = new CouponListAdapter(this);
    }

    /**
     * The same adapter instance is handed to a new fragment on every successful load, replacing
     * the previous fragment in frame_layout.
     */
    private void setListFragment(CouponListAdapter adapter) {
        transaction = fm.beginTransaction();
        listFragment = new ListViewFragment(adapter, null, AppUtil.convertDpToPx(11.5f));
        transaction.replace(R.id.frame_layout, listFragment);
        transaction.commit();
    }

    private void setEmptyFragment() {
        transaction = fm.beginTransaction();
        // The message contains HTML tags, so the empty fragment presumably renders it as markup.
        personalCenterEmptyFragment = new PersonalCenterEmptyFragment("目前没有优惠券哦，<br><big>不过以后会有的！</big>", R.drawable.coupon_empty_img);
        transaction.replace(R.id.frame_layout, personalCenterEmptyFragment);
        transaction.commit();
    }

    /**
     * The request is sent with an empty parameter map.
     */
    private void getData() {
        Map<String, String> params = new HashMap<String, String>();
        task = GetTask.getInterface();
        task.getString("http://app.drivingcoach.example/jiaxiao/student/getStudentRecommendCountNew.do", params, getUiChange);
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
            List<Map<String, Object>> couponList = AppUtil.getJsonList(result, "activityCoupon");
            SharedPreferences.Editor editor = MyApplication.config.edit();
            // The timestamp is stored as whole seconds in string form, for example 12345678 ms
            // becomes "12345". It is written on every response, whether or not any coupons came
            // back.
            editor.putString("couponlasttime", System.currentTimeMillis() / 1000 + "");
            editor.commit();
            // A null or empty "activityCoupon" list shows the empty fragment. Otherwise the list
            // fragment is attached first and then the adapter's data is replaced.
            if (couponList != null && couponList.size() > 0) {
                setListFragment(adapter);
                adapter.refreshUIByReplaceData(couponList);
            } else {
                setEmptyFragment();
            }
        }
    };

    @Override
    protected void onDestroy() {
        if (task != null) {
            task.cancelTask();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Because the load lives in onResume, it runs after onCreate and again each time the user
        // returns to the screen.
        super.onResume();
        getData();
    }
}
